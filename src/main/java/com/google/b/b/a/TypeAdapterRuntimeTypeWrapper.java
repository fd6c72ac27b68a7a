/*
 * Writes a value with the adapter for its runtime class whenever the declared type is a plain
 * class or a type variable, and always reads through the declared adapter. write asks
 * getRuntimeTypeIfMoreSpecific for a type and fetches that type's adapter from the Gson instance.
 * It keeps the declared adapter when the runtime one is only reflective and the declared one is
 * not, so a registered custom adapter is not bypassed.
 */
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

final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
   private final Gson gson;
   private final TypeAdapter<T> delegate;
   private final Type declaredType;

   TypeAdapterRuntimeTypeWrapper(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
      this.gson = gson;
      this.delegate = delegate;
      this.declaredType = declaredType;
   }

   @Override
   public T read(JsonReader reader) throws IOException {
      return this.delegate.read(reader);
   }

   @Override
   public void write(JsonWriter writer, T value) throws IOException {
      TypeAdapter chosen = this.delegate;
      Type runtimeType = this.getRuntimeTypeIfMoreSpecific(this.declaredType, value);
      // Class objects are unique per class, so a value whose class equals the declared class
      // yields the same reference and skips the lookup; a null value keeps the declared type and
      // goes to the delegate.
      if(runtimeType != this.declaredType) {
         chosen = this.gson.getAdapter(TypeToken.get(runtimeType));
         if(chosen instanceof ReflectiveTypeAdapterFactory.Adapter && !(this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
            chosen = this.delegate;
         }
      }

      chosen.write(writer, value);
   }

   // Uses the runtime class of the value when the declared type is not specific enough
   private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
      return value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)?value.getClass():type;
   }
}
