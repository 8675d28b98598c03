package com.sytalin.engine.internal.value;

public class EmptyValueList extends ValueList {

   @Override
   public int size() {
      return 0;
   }

   @Override
   public int getCapacity() {
      return 0;
   }

   /**
    * Any index throws this exception rather than an index-out-of-bounds error.
    */
   @Override
   public Value get(int index) {
      throw new EmptyValueListException();
   }

   @Override
   public boolean isSingleton() {
      return false;
   }

   @Override
   public ValueList duplicate() {
      // do not create a new empty list every time this object represents an empty list
      return this;
   }
}
