/*
 * An item is a group-or-item whose getCellsOnly result is narrowed to Item.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface Item extends GroupOrItem
{
    @ScriptVisible( doc = "The index of this item within its parent's child list." )
    int getItemIndex();

    @ScriptVisible( doc = "Gets the cells for this item, excluding the item itself." )
    Item getCellsOnly();
}
