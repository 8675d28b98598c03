/*
 * A canvas object that shows a chart, joining canvas placement with chart view behaviour and a
 * link to its legend object.
 */
package com.sytalin.scripting.core.sapi;

import com.sytalin.scripting.core.sapi.impl.HasChart;
import com.dornelix.scripting.core.api.ScriptVisible;

public interface ChartCanvasObject extends CanvasObject, MatrixChartOrTableView, HasChart {

    @ScriptVisible(doc = "The canvas object representing the legend of this chart")
    ChartLegendCanvasObject getLegend();

}
