/*
 * Attaches a line end to one series entry in a chart legend, following the same wire, listen and
 * cache pattern as the chart-grid end point but on its own. wire registers on the grid's format
 * source, the chart definition and the legend, and also on the series axis when the endpoint has a
 * series index. unwire removes these registrations and drops the endpoint. The outline is the
 * legend's bounds for the endpoint's series, after that series is mapped to a chart index.
 * Definition, chart-type and legend-layout changes clear the cached center, and layout changes
 * also push a new outline to the endpoint.
 */
package com.sytalin.chartgrid.ui.internal.canvas.points;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chart.core.iapi.canvas.IChartLinePoint;
import com.sytalin.chart.ui.iapi.QChartLegendComponent;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.ui.internal.canvas.ChartLegendCanvasObjectUI;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.engine.api.QNode;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.IComponentLinePointUI;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.ListenerChange;

import java.awt.Shape;

public class ChartLegendLineEndPoint implements IChartLinePoint, IComponentLinePointUI {
    ChartLegendCanvasObjectUI chartLegendUI;
    QChartLineEndPoint endpoint;
    /**
     * Cached anchor center; null means it is recomputed on the next getObjectAnchorPoint call.
     */
    SubxPoint  center=null;
	
	protected QFormatSource.Listener formatListener;
	protected QHasCategories.Listener axisListener;
	protected QChartDefinition.Listener chartListener;
	protected QChartLegendComponent.Listener legendListener;

    /**
     * Fields are set before listen and the outline call because both read them; wrong holder or
     * end point types fail the casts.
     */
    public void wire(XCanvasObjectUI holder, IComponentLinePoint endPoint){
		this.endpoint = (QChartLineEndPoint)endPoint;
		chartLegendUI=(ChartLegendCanvasObjectUI)holder;
		listen();
		endpoint.setObjectOutline(getLinePointObjectOutline());
	}
	/**
	 * unlisten reads the series index and the legend UI, so it runs before the endpoint is
	 * cleared.
	 */
	public void unwire(){
		unlisten();
		endpoint=null;
	}
	
	private void listen(){
		axisListener=new QHasCategories.ListenerAdapter() {
        	@Override
        	public void didChange(QHasCategories axis){
        		axisDidChange(axis);
        	}
        };
		
		// Listens to the chart definition, not a chart component, so both content and chart-type
		// changes drop the cached center.
		chartListener=new QChartDefinition.ListenerAdapter(){
        	@Override
			public void chartDefinitionChanged(QChartDefinition definition){
            	update();
        	}
        	@Override
			public void chartTypeChanged(QChartDefinition definition){
        		update();
        	}
        };
        
        formatListener=new QFormatSource.ListenerAdapter() {
        	@Override
        	public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue){
        		// Only collapse changes are relevant; nodes whose axis is not found are ignored.
        		if(property==QNodeFormat.collapsed){
        			QCategoryAxis axis = chartLegendUI.getModel().getChartGrid().getProjection().getAxisOf(node);
        			if(axis!=null){
        				axisDidChange(axis);
        			}
        		}
        	}
        };
        
        // update runs first because updateBounds does nothing while a cached center is still set.
        legendListener=new QChartLegendComponent.ListenerAdapter(){
        	@Override
        	public void seriesLayoutChanged(QChartLegendComponent sender){
        		update();
        		updateBounds();
        	}
        };
		
        new ListenerChange(chartLegendUI.getModel().getChartGrid().getProjection().getFormatSource(), formatListener, true).post();
        new ListenerChange(chartLegendUI.getModel().getChartGrid().getChartDefinition(), chartListener, true).post();
        new ListenerChange(chartLegendUI.getLegend(), legendListener, true).post();
        // The series axis is watched only for endpoints with a series index; unlisten applies the
        // same test.
        if(endpoint.getSeriesIndex()!=-1) new ListenerChange(chartLegendUI.getModel().getChartGrid().getSeriesAxis(), axisListener, true).post();  
  	}

	private void unlisten(){
		new ListenerChange(chartLegendUI.getLegend(), legendListener, false).post();
		new ListenerChange(chartLegendUI.getModel().getChartGrid().getChartDefinition(), chartListener, false).post();
		if(endpoint.getSeriesIndex()!=-1) new ListenerChange(chartLegendUI.getModel().getChartGrid().getSeriesAxis(), axisListener, false).post();
		new ListenerChange(chartLegendUI.getModel().getChartGrid().getProjection().getFormatSource(), formatListener, false).post();
	}

    protected void clearCache(){
    	new NotifyChange(){
    		@Override
			protected void change(){
    			center=null;
    		}
    	}.post();
    }
    
    public void update() {
    	clearCache();
    }
    
    protected void updateBounds(){
    	if(center==null && endpoint!=null){
    		if(endpoint.isActive() && endpoint.isShowingLine()) endpoint.setObjectOutline(getLinePointObjectOutline());
    	}
    }
    
    /**
     * Lazily fills the cache; a null result leaves it empty so the next call retries.
     */
    public final SubxPoint getObjectAnchorPoint(){
    	if(center==null) center=getAnchorPoint();
    	return center;
    }
    
    public XLinePoint getLinePoint() {
        return endpoint;
    }
    
    /**
     * Also stores the center directly; when the outline is null, the previous center is returned.
     */
    protected SubxPoint getAnchorPoint() {
        ISubxShape shape = getLinePointObjectOutline();
        if(shape != null) {
            center = shape.getCenter();
        }
        return center;
    }
    public ISubxShape getLinePointObjectOutline(){
        // Without an endpoint, a legend UI, or a UI ready for end points there is no outline.
        if(endpoint==null || chartLegendUI==null || !chartLegendUI.safeToUseEndPoints())return null;
        
        int series=endpoint.getSeriesIndex();
        
        // Map the data offset to the chart index; the special series marker is also accepted.
        series = chartLegendUI.getModel().getChartGrid().getChartDefinition().getSeriesMap().mapDataOffsetToChartIndex(series);
        IChartType chartType = chartLegendUI.getModel().getChartGrid().getChartDefinition().getChartType();
        // && binds tighter than ||, so a series passes when its chart index is non-negative, or
        // when the chart type offers IHasSpecialSeries and the index equals its marker; for
        // example, a mapped -1 with no special series yields null.
        if (series >= 0 || chartType.getInterface(IHasSpecialSeries.class) != null && series == chartType.getInterface(IHasSpecialSeries.class).getSpecialSeriesMarker()) {
            Shape seriesShape = chartLegendUI.getBoundsForLegendSeries(series);
            if(seriesShape!=null)return SubxShape.convert(seriesShape);
        }
        return null;
    }
    
    /**
     * Only the series axis changes the line's visibility here; every other axis merely clears the
     * cache.
     */
    protected void axisDidChange(QHasCategories axis){
    	
    	if(axis==chartLegendUI.getModel().getChartGrid().getSeriesAxis()){
            QChartGridAxis seriesAxis = chartLegendUI.getModel().getChartGrid().getSeriesAxis();
            // An index at or beyond the leaf count removes the line, a collapsed one hides it, and
            // otherwise it is shown.
            if (endpoint.getSeriesIndex() >= seriesAxis.getLeafItemCount()) {
                endpoint.removeLine();
            } else if (seriesAxis.isOffsetCollapsed(endpoint.getSeriesIndex())) {
                endpoint.hideLine();
            } else {
                endpoint.showLine();
            }
        }
    	
        update();
    }
	/**
	 * A location is valid exactly when an outline can be resolved now.
	 */
	public boolean hasValidLocation() {
        if (getLinePointObjectOutline() != null) return true;
        return false;
    }
    /**
     * The clone has no legend UI or endpoint and must be wired before use.
     */
    public ChartLegendLineEndPoint clone() {
		try {
			ChartLegendLineEndPoint ret = (ChartLegendLineEndPoint)super.clone();
			ret.chartLegendUI = null;
			ret.endpoint = null;
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
