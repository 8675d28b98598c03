/*
 * Lookup model for any item type. A caller-supplied matcher decides which options fit the typed
 * text, and a formatter turns the selected value into display text. runQuery filters all the
 * options, caps the list unless all results are requested, and passes the result to each
 * registered listener instead of returning it. The selected value and the editor text are stored
 * separately, and only setting the value notifies listeners.
 */
package com.dornelix.general.ui.api.swing.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GenericLookupWidgetModel<E> extends AbstractLookupWidgetModel<E> {

   @FunctionalInterface
   public interface Matcher<V> {

      /**
       * Checks if the given value matches the lookup text.
       * 
       * @param lookupText
       *           the text to use to check
       * @param value
       *           the value to check
       * @return true if it matches, false otherwise
       */
      boolean matches(String lookupText, V value);
   }

   private String editorValue;

   private E value;

   protected Matcher<E> matcher;

   protected Function<E, String> formatter;

   public GenericLookupWidgetModel(Matcher<E> matcher, Function<E, String> formatter) {
      this(matcher, formatter, new ArrayList<>());
   }

   public GenericLookupWidgetModel(Matcher<E> matcher, Function<E, String> formatter, List<E> values) {
      this.matcher = matcher;
      this.formatter = formatter;
      this.options = values;
   }

   @Override
   public E getValue() {
      return value;
   }

   @Override
   public void setValue(E value) {
      this.value = value;
      fireValuesChanged();
   }

   @Override
   public String getEditorValue() {
      return editorValue;
   }

   @Override
   public void setEditorValue(String value) {
      editorValue = value;
   }

   @Override
   public String getFormattedValue() {
      // The formatter is also called with null when no value has been set.
      return formatter.apply(this.value);
   }

   @Override
   public void runQuery(String lookupText, int maxItems) {

      List<E> list = getAllOptions().stream().filter(v -> matcher.matches(lookupText, v)).collect(Collectors.toList());

      // Example: 12 matches with maxItems 10 gives hasMore true and sends the first 9 matches.
      // With return-all set, all 12 are sent and hasMore is false.
      boolean hasMore = !isReturnAllResults() && list.size() > maxItems;
      List<E> results;
      if ( hasMore && !isReturnAllResults() ) {
         results = list.subList(0, maxItems - 1);
      } else {
         results = list;
      }
      this.listeners.stream().forEach(l -> l.queryCompleted(this, results, hasMore));
   }
}
