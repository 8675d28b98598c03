/*
 * Script wrapper for a chart's legend canvas object that can navigate back to the owning chart and
 * list the legend items. Both getters create new wrappers on each call, and the items are built by
 * LegendItemList just as in ChartCanvasObjectImpl.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.ChartCanvasObject;
import com.sytalin.scripting.core.sapi.ChartLegendCanvasObject;
import com.sytalin.scripting.core.sapi.LegendItem;
import com.sytalin.scripting.core.sapi.SNamedList;

public class ChartLegendCanvasObjectImpl extends CanvasObjectImpl<QInternalChartLegendCanvasObject> implements ChartLegendCanvasObject {

    public ChartLegendCanvasObjectImpl(QPresentationView view, QInternalChartLegendCanvasObject obj) {
        super(view, obj);
    }

    @Override
    public ChartCanvasObject getChart() {
        return new ChartCanvasObjectImpl(getView(), getObject().getChartOwner());
    }

    @Override
    public SNamedList<LegendItem> getLegendItems() {
        return new LegendItemList(getObject().getChartGrid());
    }

}
