package com.google.b.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class m<T> extends TypeAdapter<T> {
   private final Gson a_3;
   private final TypeAdapter<T> b;
   private final Type c;

   m(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
      this.a_3 = gson;
      this.b = delegate;
      this.c = declaredType;
   }

   @Override
   public T read(JsonReader reader) throws IOException {
      return this.b.read(reader);
   }

   @Override
   public void write(JsonWriter writer, T value) throws IOException {
      TypeAdapter chosen = this.b;
      Type runtimeType = this.a(this.c, value);
      if(runtimeType != this.c) {
         chosen = this.a_3.getAdapter(TypeToken.get(runtimeType));
         if(chosen instanceof ReflectiveTypeAdapterFactory.Adapter && !(this.b instanceof ReflectiveTypeAdapterFactory.Adapter)) {
            chosen = this.b;
         }
      }

      chosen.write(writer, value);
   }

   // Uses the runtime class of the value when the declared type is not specific enough
   private Type a(Type type, Object value) {
      return value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)?value.getClass():type;
   }
}
