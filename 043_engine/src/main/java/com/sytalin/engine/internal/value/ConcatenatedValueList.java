/*
 * Joins several value lists end to end into one list. The total size is summed once in the
 * constructor and fixed from then on.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValueList;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConcatenatedValueList extends ValueList {

   public static ConcatenatedValueList create(List<? extends QValueList> sources) {
      return new ConcatenatedValueList(sources);
   }

   protected ConcatenatedValueList(List<? extends QValueList> sources) {
      this.sources = new ArrayList<ValueList>((Collection<ValueList>) ObjectUtilities.cast(sources));
      size = this.sources.stream().mapToInt(List::size).sum();
   }

   private List<ValueList> sources;

   private final int size;

   @Override
   public int size() {
      return size;
   }

   @Override
   public int getCapacity() {
      return size();
   }

   @Override
   public boolean isSingleton() {
      return size() == 1;
   }

   @Override
   public Value get(int index) {
      // Walks the sources, subtracting each one's size until index falls inside a source. For
      // example, sources of sizes 3 and 4 with index 5 skip the first (5-3=2) and return element 2
      // of the second. index must be below size().
      int currentList = 0;

      while (index >= sources.get(currentList).size()) {
         index -= sources.get(currentList++).size();
      }

      return sources.get(currentList).get(index);
   }



   @Deprecated
   @Override
   public void clear() {
      super.clear();
      sources = null;

   }

   @Override
   public ValueList duplicate() {
      return new ConcatenatedValueList(sources);
   }

   @Override
   public boolean canSort() {
      return false;
   }
}
