/*
 * A window over indices from (inclusive) to to (exclusive) of another value list, where every read
 * is shifted by the start offset.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValueList;

public class BackedValueList extends ValueList {
   ValueList source;
   int from;
   int to;

   public BackedValueList(QValueList source, int from, int to) {
      this.source = (ValueList) source;
      this.from = from;
      this.to = to;
      // Empty windows are rejected because from must be below to. For example, from 2 and to 5 on
      // a list of six gives size 3, and get(0) reads source index 2.
      if (from < to && from >= 0 && to <= source.size()) {
         return;
      }
      throw new RuntimeException("Can't make a backed value list with offsets " + from + " and " + to + " on a list of size " + source.size());
   }

   @Override
   public int size() {
      return to - from;
   }

   @Override
   public int getCapacity() {
      return size();
   }

   @Override
   public boolean isSingleton() {
      return from + 1 == to;
   }

   @Override
   public Value get(int index) {
      return source.get(from + index);
   }

   @Override
   @Deprecated
   public void clear() {
      super.clear();
      source = null;
      // Setting both ends to -1 leaves size() at zero after a clear.
      to = -1;
      from = -1;
   }

   @Override
   public ValueList duplicate() {
      return new BackedValueList(source.duplicate(), from, to);
   }

   @Override
   public boolean canSort() {
      return false;
   }
}
