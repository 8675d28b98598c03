/*
 * Lookup model for plain strings, where the selected string is also its own display text. A query
 * keeps the options that start with the typed text, ignoring case, and sends them to each
 * registered listener, capped as in the generic model.
 */
package com.dornelix.general.ui.api.swing.lookup;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StringLookupWidgetModel extends AbstractLookupWidgetModel<String> {

   private String value;

   private String editorValue;
   
   public StringLookupWidgetModel() {
      this(new ArrayList<String>());
   }

   public StringLookupWidgetModel(List<String> values) {
      this.options = values;

   }

   @Override
   public String getValue() {
      return value;
   }

   @Override
   public void setValue(String value) {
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
      return getValue();
   }

   @Override
   public void runQuery(String lookupText, int maxItems) {
      // Both sides are lowercased for each option, so "Ab" matches "abc", and an empty lookup text
      // matches every option.
      List<String> list = getAllOptions().stream().filter(v -> v.toLowerCase().startsWith(lookupText.toLowerCase())).collect(Collectors.toList());
      boolean hasMore = !isReturnAllResults() && list.size() > maxItems;
      List<String> results;
      if ( hasMore && !isReturnAllResults() ) {
         results = list.subList(0, maxItems - 1);
      } else {
         results = list;
      }
      this.listeners.stream().forEach(l -> l.queryCompleted(this, results, hasMore));
   }

}
