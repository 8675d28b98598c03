/*
 * Callbacks from a lookup model: one delivers a query's matches with a further flag, the other
 * reports changed values.
 */
package com.lanratia.helper.ui.api.lookup;

import java.util.List;

public interface LookupComponentModelListener<ITEM_TYPE>
{
   public void queryCompleted(LookupComponentModel<ITEM_TYPE> model, List<? extends ITEM_TYPE> values, boolean further);
   public void valuesChanged(LookupComponentModel<ITEM_TYPE> model);
}
