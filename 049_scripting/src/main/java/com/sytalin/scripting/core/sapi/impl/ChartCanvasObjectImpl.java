/*
 * Script wrapper for a chart canvas object that hands out views of its chart grid: series and
 * point tray categories, legend items, y-axes, and the legend as a canvas object of its own. Every
 * getter builds a new wrapper around the underlying object on each call instead of caching one, so
 * results reflect the grid at the time of the call.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.ChartAxis;
import com.sytalin.scripting.core.sapi.ChartCanvasObject;
import com.sytalin.scripting.core.sapi.ChartLegendCanvasObject;
import com.sytalin.scripting.core.sapi.LegendItem;
import com.sytalin.scripting.core.sapi.SNamedAddList;
import com.sytalin.scripting.core.sapi.SNamedList;

public class ChartCanvasObjectImpl extends AbstractProjectedCanvasObjectImpl<QInternalChartGridCanvasObject> implements ChartCanvasObject {

    public ChartCanvasObjectImpl(QPresentationView view, QInternalChartGridCanvasObject obj) {
        super(view, obj);
    }

    @Override
    public QInternalFullProjection getFullProjection() {
        return getObject().getDataProjection();
    }

    @Override
    public SNamedAddList<Category> getSeriesTrayCategories() {
        return new ProjectionAxisList(getObject().getChartGrid().getSeriesAxis());
    }

    @Override
    public SNamedAddList<Category> getPointTrayCategories() {
        return new ProjectionAxisList(getObject().getChartGrid().getPointAxis());
    }

    @Override
    public SNamedList<LegendItem> getLegendItems() {
        return new LegendItemList(getObject().getChartGrid());
    }

    @Override
    public SNamedList<ChartAxis> getChartAxes() {
        return new ChartAxisList(getObject().getChartGrid());
    }

    @Override
    public ChartLegendCanvasObject getLegend() {
        // The legend shares this wrapper's presentation view, and
        // ChartLegendCanvasObjectImpl.getChart leads back to a wrapper of its chart owner.
        return new ChartLegendCanvasObjectImpl(getView(), getObject().getLegendObject());
    }

}
