/*
 * Anchors a connector line end to the label shape of one point-axis or series-axis item in a chart
 * grid, and hides, shows or removes the line as that axis changes. getLinePointObjectOutline maps
 * the endpoint's point index, or failing that its series index, to a chart index and asks the UI
 * for the label shape at the endpoint's row and column. getAnchorPoint takes that shape's center.
 * axisDidChange handles the point and series axes itself, then passes every axis to the base class
 * for rows, columns and cache clearing.
 */
package com.sytalin.chartgrid.ui.internal.canvas.points;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxShape;

import java.awt.Shape;

public class AxisLabelLineEndPoint extends ChartComponentLineEndPoint {

    public boolean hasValidLocation() {
        return getLinePointObjectOutline() != null;
    }

    @Override
	protected void axisDidChange(QHasCategories axis){
		// Axes are matched by identity against the grid's current series and point axes.
		if (axis == chartGridUI.getChartGrid().getSeriesAxis()) {
			// An index of -1 means the endpoint is not tied to a series, so the series axis leaves
			// its line alone.
			if (endpoint.getSeriesIndex() != -1) {
				QChartGridAxis seriesAxis = chartGridUI.getChartGrid().getSeriesAxis();
				// Past the end removes the line, collapsed hides it, anything else shows it; for
				// example, series index 3 with 3 leaf items is out of range and removes the line.
				if (endpoint.getSeriesIndex() >= seriesAxis.getLeafItemCount()) {
					endpoint.removeLine();
				} else if (seriesAxis.isOffsetCollapsed(endpoint.getSeriesIndex())) {
					endpoint.hideLine();
				} else {
					endpoint.showLine();
				}
			}
		} else if (axis == chartGridUI.getChartGrid().getPointAxis()) {
			if (endpoint.getPointIndex() != -1) {
				QChartGridAxis pointAxis = chartGridUI.getChartGrid().getPointAxis();
				if (endpoint.getPointIndex() >= pointAxis.getLeafItemCount()) {
					endpoint.removeLine();
				} else if (pointAxis.isOffsetCollapsed(endpoint.getPointIndex())) {
					endpoint.hideLine();
				} else {
					endpoint.showLine();
				}
			}
		}
		// The base class handles row and column axes and then clears the cached center.
		super.axisDidChange(axis);
	}
    
	/* (non-Javadoc)
	 * @see com.sytalin.chartgrid.ui.internal.canvas.points.ChartComponentLineEndPoint#getAnchorPoint()
	 */
	protected SubxPoint getAnchorPoint(){
    	// When the UI is not ready this returns null; if the outline is null, the previously
    	// stored center, possibly null, is returned unchanged.
    	if(chartGridUI!=null && chartGridUI.safeToUseEndPoints() && getChart()!=null){
    		
        	ISubxShape shape=getLinePointObjectOutline();
        	if(shape!=null) {
        		center=shape.getCenter();
            }
        	return center;
    	}
    	return null;
    }
    
    /* (non-Javadoc)
     * @see com.sytalin.chartgrid.ui.internal.canvas.points.ChartComponentLineEndPoint#getLinePointObjectOutline()
     */
    @Override
	public ISubxShape getLinePointObjectOutline(){
        if(endpoint==null || chartGridUI==null || !chartGridUI.safeToUseEndPoints())return null;

    	int point=endpoint.getPointIndex();
    	int series=endpoint.getSeriesIndex();
    	int row=endpoint.getRowIndex();
    	int column=endpoint.getColumnIndex();
        QChartGrid chartGrid=getChart().getChartGrid();
    	
        // The point index takes precedence, and the series index is used only when the point index
        // is -1; each is converted through its map into the chart index the label lookup expects.
        if(point!=-1){
            Shape pointLabelShape = chartGridUI.getAxisLabelShape(chartGrid.getPointAxis(), row, column, chartGrid.getChartDefinition().getPointMap().mapDataOffsetToChartIndex(point));
            if(pointLabelShape!=null) return SubxShape.convert(pointLabelShape);
        }
        else if(series!=-1){
            Shape pointLabelShape = chartGridUI.getAxisLabelShape(chartGrid.getSeriesAxis(), row, column, chartGrid.getChartDefinition().getSeriesMap().mapDataOffsetToChartIndex(series));
            if(pointLabelShape!=null) return SubxShape.convert(pointLabelShape);
        }
        return null;
	}
}
