/*
 * Common contract for the two container kinds, category and group; the @ConcreteTypes annotation
 * names exactly those two as its script-level types.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ConcreteTypes({ Category.class, Group.class })
public interface CategoryOrGroup extends CategoryOrGroupOrItem
{
    @ScriptVisible( doc = "True if this object is a category." )
    boolean isCategory();

    // Flattens the subtree to items only, while getChildren returns one level that includes
    // groups.
    @ScriptVisible( doc = "The list of all items beneath this object. Does not include groups." )
    SNamedList<Item> getItems();

    @ScriptVisible( doc = "The list of this object's immediate children (not recursive)." )
    GroupOrItemCreateList getChildren();
}
