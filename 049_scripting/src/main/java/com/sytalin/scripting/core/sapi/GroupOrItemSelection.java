/*
 * Selection of groups and items in a projected view, with collapse, number format and row or
 * column sizing. It can also group or delete what is selected.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface GroupOrItemSelection extends ProjectedViewSelection, HasCollapsed, HasNumberFormat, HasRowColumnSize
{
    @ScriptVisible( doc = "Gets only the cells from the selection (excludes groups & items)." )
    GroupOrItemSelection getCellsOnly();

    /**
     * Returns the new group, so a script can name or style it right away.
     */
    @ScriptVisible( doc = "Groups the groups/items in this selection, and returns the newly created group." )
    Group group();

    @ScriptVisible( doc = "Remove all groups/items in the current selection.  You cannot delete a selection which spans " +
                          "multiple categories or all the items in a category." )
    void delete();

}
