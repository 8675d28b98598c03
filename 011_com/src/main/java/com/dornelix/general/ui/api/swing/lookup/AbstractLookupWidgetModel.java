/*
 * Base lookup model that keeps the option list and the return-all-results flag, which subclasses
 * read when they run a query. Replacing the options notifies the model's listeners, but changing
 * the flag does not. The flag starts false.
 */
package com.dornelix.general.ui.api.swing.lookup;

import com.lanratia.helper.ui.api.lookup.AbstractLookupComponentModel;

import java.util.List;

public abstract class AbstractLookupWidgetModel<ITEM_TYPE> extends AbstractLookupComponentModel<ITEM_TYPE> implements ILookupWidgetModel<ITEM_TYPE> {

   protected List<ITEM_TYPE> options;

   private boolean returnAllResults = false;

   @Override
   public void setOptions(List<ITEM_TYPE> options) {
      this.options = options;
      fireValuesChanged();
   }

   @Override
   public List<ITEM_TYPE> getAllOptions() {
      return options;
   }

   @Override
   public boolean isReturnAllResults() {
      return returnAllResults;
   }

   @Override
   public void setReturnAllResults(boolean returnAllResults) {
      this.returnAllResults = returnAllResults;
   }
}
