/*
 * Chart view, which adds two add-only category lists, one for each tray, to the projected-view
 * contract. The type-level doc is what scripts see for the current chart.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ScriptVisible(
        doc = "The currently selected view if it is a chart, or null otherwise."
)
public interface Chart extends ProjectedView
{
    @ScriptVisible( doc = "The list of categories in the series tray." )
    SNamedAddList<Category> getSeriesTrayCategories();

    @ScriptVisible( doc = "The list of categories in the point tray." )
    SNamedAddList<Category> getPointTrayCategories();
}
