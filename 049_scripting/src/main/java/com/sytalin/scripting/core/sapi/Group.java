/*
 * A group plays both roles: it holds children like a category, and it is itself a child like an
 * item.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface Group extends CategoryOrGroup, GroupOrItem
{
    @ScriptVisible( doc = "Gets only the cells from this group (excludes items)." )
    Group getCellsOnly();

    @ScriptVisible( doc = "Ungroups the items in this group." )
    void ungroup();
}
