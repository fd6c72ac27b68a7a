package com.google.b.b.a;

import com.google.b.c.a;
import com.google.b.t;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class m<T> extends t<T> {
   private final com.google.b.e a_3;
   private final t<T> b;
   private final Type c;

   m(com.google.b.e gson, t<T> delegate, Type declaredType) {
      this.a_3 = gson;
      this.b = delegate;
      this.c = declaredType;
   }

   @Override
   public T b(com.google.b.d.a reader) {
      return this.b.b(reader);
   }

   @Override
   public void a(com.google.b.d.c writer, T value) throws IOException {
      t chosen = this.b;
      Type runtimeType = this.a(this.c, value);
      if(runtimeType != this.c) {
         chosen = this.a_3.a(a.a(runtimeType));
         if(chosen instanceof i.a && !(this.b instanceof i.a)) {
            chosen = this.b;
         }
      }

      chosen.a(writer, value);
   }

   // Uses the runtime class of the value when the declared type is not specific enough
   private Type a(Type type, Object value) {
      return value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)?value.getClass():type;
   }
}
