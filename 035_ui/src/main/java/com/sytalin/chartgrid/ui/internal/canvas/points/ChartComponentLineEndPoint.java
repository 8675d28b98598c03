/*
 * Base for line end points attached to chart-grid canvas objects, linking a QChartLineEndPoint to
 * its ChartGridCanvasObjectUI and caching an anchor center. wire must come first: it sets both
 * links, registers listeners on the format source, chart component and axes, and pushes an initial
 * outline to the endpoint. unwire removes them and drops the endpoint. Axis changes and
 * collapse-format changes go through axisDidChange, which hides, shows or removes the line and
 * then clears the cache. Chart changes clear the cache, and repaints push a fresh outline only
 * while the cache is empty. Subclasses supply getAnchorPoint.
 */
package com.sytalin.chartgrid.ui.internal.canvas.points;

import com.sytalin.chart.core.iapi.canvas.IChartLinePoint;
import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.ui.iapi.QChartGridComponent;
import com.sytalin.chartgrid.ui.internal.canvas.ChartGridCanvasObjectUI;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QColumnAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.engine.api.QNode;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.IComponentLinePointUI;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.ListenerChange;

public abstract class ChartComponentLineEndPoint implements IChartLinePoint, IComponentLinePointUI {
    ChartGridCanvasObjectUI chartGridUI;
    QChartLineEndPoint endpoint;
    /**
     * Cached anchor; null means it must be recomputed on the next getObjectAnchorPoint call.
     */
    SubxPoint  center=null;
	
	protected QFormatSource.Listener formatListener;
	protected QHasCategories.Listener axisListener;
	protected QChartGridComponent.Listener chartListener;
    
	/**
	 * Both casts throw ClassCastException if the holder or end point is of another type.
	 */
	public void wire(XCanvasObjectUI holder, IComponentLinePoint endPoint){
		this.endpoint = (QChartLineEndPoint)endPoint;
		chartGridUI=(ChartGridCanvasObjectUI)holder;
		listen();
		// Runs after both fields are set because computing the outline reads the endpoint and the
		// UI.
		endpoint.setObjectOutline(getLinePointObjectOutline());
	}
	/**
	 * unlisten reads the endpoint's indices, so it must run before the endpoint is cleared.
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
		
		chartListener=new QChartGridComponent.ListenerAdapter(){
        	@Override
			public void chartChanged(QChartGridComponent sender){
            	update();
        	}
        	@Override
			public void chartRepainted(QChartGridComponent sender){
        		updateBounds();
        	}
        };
        
        formatListener=new QFormatSource.ListenerAdapter() {
        	@Override
        	public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context, XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue){
        		// Only collapse changes matter; getAxisOf returns null for a node on no axis,
        		// which is then ignored.
        		if(property==QNodeFormat.collapsed){
        			QCategoryAxis axis = chartGridUI.getChartGrid().getProjection().getAxisOf(node);
        			if(axis!=null){
        				axisDidChange(axis);
        			}
        		}
        	}
        };
		
        
        // ListenerChange with true registers the listener; unlisten posts the same pairs with
        // false.
        new ListenerChange(chartGridUI.getChartGrid().getProjection().getFormatSource(), formatListener, true).post();
        new ListenerChange(chartGridUI.getChartGridComponent(), chartListener, true).post();
        // Point and series axes are watched only when the endpoint references them, while rows and
        // columns always are; unlisten repeats these tests with the indices it sees at that time.
        if(endpoint.getPointIndex()!=-1)    
            new ListenerChange(chartGridUI.getChartGrid().getPointAxis(), axisListener, true).post();
        if(endpoint.getSeriesIndex()!=-1) 
            new ListenerChange(chartGridUI.getChartGrid().getSeriesAxis(), axisListener, true).post();
        new ListenerChange(chartGridUI.getChartGrid().getRowAxis(), axisListener, true).post();
        new ListenerChange(chartGridUI.getChartGrid().getColumnAxis(), axisListener, true).post();
  	}
	
	private void unlisten(){
		
		new ListenerChange(chartGridUI.getChartGridComponent(), chartListener, false).post();
		if(endpoint.getPointIndex()!=-1)
			new ListenerChange(chartGridUI.getChartGrid().getPointAxis(), axisListener, false).post();
		if(endpoint.getSeriesIndex()!=-1) 
			new ListenerChange(chartGridUI.getChartGrid().getSeriesAxis(), axisListener, false).post();
		new ListenerChange(chartGridUI.getChartGrid().getRowAxis(), axisListener, false).post();
		new ListenerChange(chartGridUI.getChartGrid().getColumnAxis(), axisListener, false).post();
        
		new ListenerChange(chartGridUI.getChartGrid().getProjection().getFormatSource(), formatListener, false).post();
	}

    protected void axisDidChange(QHasCategories axis){
    	
    	// Out-of-range rows, including -1, remove the line; for example, row 5 with 5 leaf rows is
    	// removed, and collapsed rows are hidden.
    	if(axis==chartGridUI.getChartGrid().getRowAxis()){
            QRowAxis rowAxis=chartGridUI.getChartGrid().getRowAxis();
            int row=endpoint.getRowIndex();
            if(row>=0 && row<rowAxis.getLeafItemCount()){
                if(rowAxis.isOffsetCollapsed(row))endpoint.hideLine();
                else endpoint.showLine();
            }
            else endpoint.removeLine();
        }
        else if(axis==chartGridUI.getChartGrid().getColumnAxis()){
            QColumnAxis columnAxis=chartGridUI.getChartGrid().getColumnAxis();
            int column=endpoint.getColumnIndex();
            if(column>=0 && column<columnAxis.getLeafItemCount()){
                if(columnAxis.isOffsetCollapsed(column))endpoint.hideLine();
                else endpoint.showLine();
            }
            else endpoint.removeLine();
        }
    	
        // Runs for every axis notification, matched or not, so the cached center is always
        // dropped.
        update();
    }
    
    protected void clearCache(){
    	// The reset is posted as a NotifyChange rather than assigned directly.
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
    
    /**
     * Acts only while the cache is empty and the endpoint is active and showing its line, so
     * repaints stop pushing outlines once a center is cached until the next update.
     */
    protected void updateBounds(){
    	if(center==null && endpoint!=null){
    		if(endpoint.isActive() && endpoint.isShowingLine()) endpoint.setObjectOutline(getLinePointObjectOutline());
    	}
    }
    
    /**
     * Lazily fills the cache from the subclass; a null result is recomputed on the next call.
     */
    public final SubxPoint getObjectAnchorPoint(){
    	if(center==null) center=getAnchorPoint();
    	return center;
    }
    
    protected abstract SubxPoint getAnchorPoint();
    
    public ChartGridCanvasObjectUI getChart() {
        return chartGridUI;
    }
    public XLinePoint getLinePoint() {
        return endpoint;
    }
    
    /**
     * The copy has no UI or endpoint link, so it must be wired before use;
     * CloneNotSupportedException is rethrown unchecked.
     */
    public ChartComponentLineEndPoint clone() {
    	try {
			ChartComponentLineEndPoint ret=(ChartComponentLineEndPoint)super.clone();
			ret.chartGridUI=null;
			ret.endpoint=null;
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
    }
}
