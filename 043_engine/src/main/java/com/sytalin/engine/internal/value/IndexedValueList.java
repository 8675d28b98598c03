/*
 * getIndices builds the map from values to positions on its first call, with one scan of the
 * wrapped list, and answers later lookups from the map. set clears the map so the next lookup
 * builds it again. Cells are unwrapped to their values both when indexing and when looking up, so
 * a cell matches the same positions as its value.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.iapi.value.DateTime;
import com.dornelix.general.core.iapi.value.DateTimeConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  IndexedValueList wraps a given ValueList and lazily keeps an index from each value
 *  to its positions in the wrapped ValueList.
 */
public class IndexedValueList extends ValueList {

   public static IndexedValueList create(ValueList source) {
      return new IndexedValueList(source);
   }

   private final ValueList source;

   /**
    * null means uninitialized
    */
   private Map<QValue, List<Integer>> index = null;

   private IndexedValueList(ValueList source) {
      this.source = source;
   }

   /**
    * Returns positions in ascending order, or an empty list when the key is absent. For example, a
    * source of 5, 7, 5 gives [0, 2] for 5 and [1] for 7.
    */
   public List<Integer> getIndices(QValue key) {
      key = asKey(key);

      if (this.index == null) {
         Map<QValue, List<Integer>> map = new HashMap<>();
         for (int ct = 0; ct < source.size(); ct++) {
            QValue value = asKey(source.get(ct));
            List<Integer> list = map.computeIfAbsent(value, k -> new ArrayList<>());

            // if the value is a number, a date should be a valid search key as well, and vice versa.
            if (list.isEmpty() && DateTimeConfiguration.isUseLegacyDateCompare() && value.isNumber()) {
               // Runs only on the first occurrence of a value, and only with the legacy date
               // setting on. The counterpart key (a number for a date, a date otherwise) maps to
               // the same list object, so positions added later appear under both keys.
               QValue other = value.isDate() ?
                     QValue.cFactory.createNumberValue(value.getDateValue().getNumberValue()) :
                     QValue.cFactory.createDateValue(DateTime.createDateTimeFrom(value.getNumberValue()));
               map.put(other, list);
            }

            list.add(ct);
         }
         index = map;
      }
      return index.getOrDefault(key, Collections.emptyList());
   }

   private QValue asKey(QValue value) {
      return value instanceof QCell ? ((QCell) value).getValue() : value;
   }

   @Override
   public int size() {
      return source.size();
   }

   @Override
   public int getCapacity() {
      return source.size();
   }

   @Override
   public boolean isSingleton() {
      return source.isSingleton();
   }

   @Override
   public ValueList duplicate() {
      return new IndexedValueList(source.duplicate());
   }

   @Override
   public Value get(int index) {
      return source.get(index);
   }

   @Override
   public QValue set(int index, QValue element) {
      this.index = null;
      return source.set(index, element);
   }

   @Override
   public int hashCode() {
      return source.hashCode();
   }

   @Override
   public boolean equals(Object obj) {
      return source.equals(obj);
   }
}
