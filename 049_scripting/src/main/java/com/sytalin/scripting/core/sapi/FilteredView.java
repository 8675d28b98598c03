/*
 * View with a filter tray. Reading and writing the filter are keyed differently: reading takes a
 * category, while writing takes an item and infers the category from it.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface FilteredView extends View
{
    @ScriptVisible( doc = "The list of filter tray categories." )
    SNamedAddList<Category> getFilterTrayCategories();

    @ScriptVisible(
            args = "forCategory",
            doc = "If 'forCategory' is in the filter tray, returns its currently selected filter item."
    )
    Item getFilterItem( Category forCategory );

    /**
     * There is no category argument because the target category comes from the item itself.
     */
    @ScriptVisible(
            args = "item",
            doc = "If 'item' belongs to a category that is in the filter tray, sets the filter item for that category " +
                  "to 'item'."
    )
    void setFilterItem( Item item );
}
