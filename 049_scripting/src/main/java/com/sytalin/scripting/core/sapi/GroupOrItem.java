/*
 * Contract for nodes that live under a parent, groups and items. It adds position, insertion after
 * itself, collapse, number format and row or column sizing.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.util.Collection;
import java.util.List;

@ConcreteTypes({ Group.class, Item.class })
public interface GroupOrItem extends CategoryOrGroupOrItem, HasCollapsed, HasNumberFormat, HasRowColumnSize
{
    @ScriptVisible( doc = "The parent of this object." )
    CategoryOrGroup getParent();

    @ScriptVisible( doc = "The index of this object within its parent's child list." )
    int getChildIndex();

    // Java overload note: a single Collection argument picks the Collection overload below,
    // because Java tries the fixed-arity methods before varargs.
    @ScriptVisible(
            doc = "Inserts the specified items immediately after this one in the current child list. Returns a list of " +
                  "the added items.",
            args = "item ..."
    )
    List<Item> addAfter( Object... items );

    @ScriptVisible(
            doc = "Inserts the contents of 'items' immediately after this one in the current child list. Returns a list " +
                  "of the added items.",
            args = "items"
    )
    List<Item> addAfter( Collection<? extends Object> items );

    @ScriptVisible( doc = "Gets only the cells from this object (excludes items)." )
    GroupOrItem getCellsOnly();
}
