/*
 * Builds a stacked bar chart on a JFreeChart category plot and keeps its renderers in step with
 * the chart type. createChart creates the domain axis and plot, then one range axis per y axis of
 * the chart type. When the definition is stale, synchronizeWithChartDefinition sets the row and
 * column rendering order from the orientation before the superclass syncs. updateRenderer derives
 * 3D offsets from rotation, elevation and depth, replaces the renderer when they change, then sets
 * centred item labels and a format provider. getRangeAxisBounds computes stacked bounds from a
 * dataset copy.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.core.iapi.StackedBarChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.RendererUtilities;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.ui.TextAnchor;
import org.jfree.util.SortOrder;

public class StackedBarChartRenderer extends AbstractCategoryPlotRenderer {
	@Override
    protected JFreeChart createChart() {
        CategoryAxis axis = createDomainAxis();
        SytalinOffsetAxisCategoryPlot plot = new SytalinOffsetAxisCategoryPlot(null, axis, null, null);
        plot.setDrawAxisOverDataItems(true);
        JFreeChart localChart = new JFreeChart(plot);
        localChart.setBackgroundPaint(Color.white);
        localChart.removeLegend();
        // The first half of the y axes (by integer division) go top or left and the rest bottom or
        // right; e.g. 3 axes put axis 0 on one side and axes 1 and 2 on the other, and 1 axis goes
        // bottom or right.
        int cnt = AxisIdentifier.count(getChartType().getAxes(), AxisIdentifier.Axis.yAxis);
        for(int i = 0; i < cnt; ++i)
            createRangeAxis(plot, i, i < cnt / 2 ? AxisLocation.TOP_OR_LEFT :AxisLocation.BOTTOM_OR_RIGHT);

        return localChart;
    }

    protected CategoryItemRenderer createRenderer() {
        // A flat renderer with zero offsets; updateRenderer replaces it when the chart type asks
        // for rotation or elevation with depth.
        return createBarRenderer(0, 0);
    }

    /** @return a stacked bar renderer with the given 3D offsets */
    protected SytalinStackedBarRenderer createBarRenderer(double xOffset, double yOffset) {
        return new SytalinStackedBarRenderer(xOffset, yOffset);
    }

    /** @return the category axis of a new chart */
    protected CategoryAxis createDomainAxis() {
        return AxisFactory.createCategoryAxis();
    }

    protected void synchronizeWithChartDefinition() {
        if(stale) {
            CategoryPlot plot = localChart.getCategoryPlot();
            // Horizontal charts render rows and columns in descending order, and vertical ones in
            // ascending order.
            if (getChartType().getOrientation() == I2dChartType.Orientation.Horizontal) {
                plot.setRowRenderingOrder(SortOrder.DESCENDING);
                plot.setColumnRenderingOrder(SortOrder.DESCENDING);
            }
            else {
                plot.setRowRenderingOrder(SortOrder.ASCENDING);
                plot.setColumnRenderingOrder(SortOrder.ASCENDING);
            }
        }
        super.synchronizeWithChartDefinition();
    }

    protected void updateRenderer(CategoryPlot plot, int axis, CategoryItemRenderer renderer, QChartDataSource subxData) {

        StackedBarChartType stackedBar = getChartType().getInterface(StackedBarChartType.class);
        if (stackedBar != null) {
            // Offset equals sin(angle) × depth × 4; e.g. rotation 30 and depth 10 give 0.5 × 10 ×
            // 4 = 20.
            double rotation = Math.sin((stackedBar.getRotation() * Math.PI) / 180) * stackedBar.getDepth() * 4;
            double elevation = Math.sin((stackedBar.getElevation() * Math.PI) / 180) * stackedBar.getDepth() * 4;
        
	    	StackedBarRenderer3D bar3DRenderer = (StackedBarRenderer3D)renderer;
	    	// Offsets are passed only through the constructor here, so a change needs a new
	    	// renderer installed at this axis index.
	    	if (rotation != bar3DRenderer.getXOffset() || elevation != bar3DRenderer.getYOffset()) {
	    		bar3DRenderer = createBarRenderer(rotation, elevation);
	            plot.setRenderer(axis, bar3DRenderer);
	    	}
	
	        bar3DRenderer.setRenderAsPercentages(stackedBar.isPercentageStacking());
            
	        // Later label and format steps must act on the renderer now installed on the plot.
	        renderer = bar3DRenderer;
	    }
	
        super.updateRenderer(plot, axis, renderer, subxData);
        // Labels for both positive and negative values are centred on the bar segment.
        ItemLabelPosition p = new ItemLabelPosition(ItemLabelAnchor.CENTER,
                TextAnchor.CENTER);
        renderer.setBasePositiveItemLabelPosition(p);
        
        ItemLabelPosition n = new ItemLabelPosition(ItemLabelAnchor.CENTER,
                TextAnchor.CENTER);
        renderer.setBaseNegativeItemLabelPosition(n);
        
        ((SytalinStackedBarRenderer) renderer).setFormatProvider(
        		new GeneralItemFormatProvider(this.chart, 
        		(SytalinCategoryDataset) plot.getDataset(axis),
        		this.getSelection()));        
    }	

    @Override
    public IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource subxData, AxisIdentifier yAxis) {
         // Bounds come from a fresh copy of this y axis's dataset filled from subxData, so the
         // plot's own dataset is not touched.
         return RendererUtilities.getStackedBarRangeBounds(
        		 createDataset(yAxis.getIndex(), true).createCopyWith(subxData));
    }    
    
}
