package com.dornelix.general.ui.api.swing.lookup;

import com.lanratia.helper.ui.api.lookup.LookupComponentModel;

import java.util.List;

public interface ILookupWidgetModel<ITEM_TYPE> extends LookupComponentModel<ITEM_TYPE> {

   /**
    * Replaces the list that runQuery filters. The abstract base keeps the given list and fires
    * valuesChanged.
    */
   void setOptions(List<ITEM_TYPE> options);

   /**
    * @return Returns all the options (not taking the maximum size of the popup into account).
    */
   List<ITEM_TYPE> getAllOptions();

   /**
    * @return true if all results must be returned by {@link #runQuery(String, int)}, false otherwise.
    *         <p/>
    */
   boolean isReturnAllResults();

   /**
    * Sets whether or not all results should be returned by {@link #runQuery(String, int)}. If this is set to false (the default) the query
    * results will be limited to "numberOfResults - 1" to allow "there are more results available" to be supported.
    */
   void setReturnAllResults(boolean all);

}
