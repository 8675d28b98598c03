/*
 * A canvas object for a chart's legend, linked back to its chart and listing the items that style
 * each series.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface ChartLegendCanvasObject extends CanvasObject {

    @ScriptVisible(doc = "The canvas object representing the chart this legend is associated with")
    ChartCanvasObject getChart();

    @ScriptVisible(doc = "The list of the items (a.k.a series selections) in this legend")
    SNamedList<LegendItem> getLegendItems();

}
