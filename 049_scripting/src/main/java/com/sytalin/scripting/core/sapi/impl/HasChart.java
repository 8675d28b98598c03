/*
 * Declares the chart accessors that scripts see, each with the documentation text that
 * ScriptVisible attaches; ChartCanvasObjectImpl provides methods with these signatures by wrapping
 * its chart grid.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.ChartAxis;
import com.sytalin.scripting.core.sapi.LegendItem;
import com.sytalin.scripting.core.sapi.SNamedAddList;
import com.sytalin.scripting.core.sapi.SNamedList;
import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasChart {
    //chart methods
    @ScriptVisible(doc = "The list of categories in the series tray.")
    SNamedAddList<Category> getSeriesTrayCategories();

    @ScriptVisible(doc = "The list of categories in the point tray.")
    SNamedAddList<Category> getPointTrayCategories();

    @ScriptVisible(doc = "The list of the legend items (a.k.a series selections) in the chart legend")
    SNamedList<LegendItem> getLegendItems();

    /**
     * The doc string embeds HTML break and bold tags alongside its plain text.
     */
    @ScriptVisible(doc = "All the y-axis options in the chart (\"Left 1\", \"Left 2\", ..., "
            + "\"Right 1\" ...)" + "<br><br><strong>Applies To</strong><br>"
                + "2D Area, Bar, Bridge, Box/Whisker, Combination, Line, Mekko, Plot, Scatter, Stacked Area, Stacked Bar, "
                + "and Statistical Charts")
    SNamedList<ChartAxis> getChartAxes();
}
