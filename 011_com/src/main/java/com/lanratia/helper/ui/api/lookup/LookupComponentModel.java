/*
 * Contract behind a lookup component: it holds the selected value and the editor's text, gives a
 * formatted form of the value, runs a filtered query bounded by maxResults, and registers
 * listeners for query results and value changes.
 */
package com.lanratia.helper.ui.api.lookup;

public interface LookupComponentModel<ITEM_TYPE>
{
   public ITEM_TYPE getValue();

   public void setValue(ITEM_TYPE value);
   
   public String getEditorValue();

   public void setEditorValue(String editorValue);

   public String getFormattedValue();
   /**
    * 
    * @param maxResults 
    *    maximum expected number of matches.
    */
   public void runQuery(String filter, int maxResults);
   
   public void addLookupComponentModelListener(LookupComponentModelListener<ITEM_TYPE> lookupComponentModelListener);
   public void removeLookupComponentModelListener(LookupComponentModelListener<ITEM_TYPE> lookupComponentModelListener);
}
