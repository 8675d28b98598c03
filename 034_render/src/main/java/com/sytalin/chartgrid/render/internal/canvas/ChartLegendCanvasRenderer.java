/*
 * Paints a chart legend placed on a canvas, sized to the legend object's bounds. The data comes
 * from the chart grid of the chart object that owns the legend. A new dynamic-layout legend
 * renderer is built on every paint and gets the current selection. It also receives an owner that
 * builds the dataset and chart context on demand.
 */
package com.sytalin.chartgrid.render.internal.canvas;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.iapi.QChartLegendRenderer;
import com.sytalin.chart.render.internal.ChartLegendRenderer;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.api.QChartLegendCanvasObject;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QChartGridDataset;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Graphics2D;

public class ChartLegendCanvasRenderer extends BasicComponentWrapperRenderer {

	@Override
	public void defaultRenderComponent(Graphics2D g, XComponentModelCanvasObject component) {
		QChartLegendCanvasObject legendCanvasObject = (QChartLegendCanvasObject) component;
		SubxRectangle rectangle = component.getObjectBounds();
		QChartLegendRenderer legendRenderer = QChartLegendRenderer.cRendererFactory.create(QChartLegendRenderer.LegendComponentLayout.Dynamic);

		// The legend is laid out to the canvas object's own size.
		legendRenderer.setSize(rectangle.getSize().getDimension());

		final QChartGridCanvasObject chartObject = legendCanvasObject.getChartOwner();
		final QInternalChartGrid chartGrid = (QInternalChartGrid) chartObject.getChartGrid();

		// pass the current selection on to the legend
		((ChartLegendRenderer)legendRenderer).setSelection(this.selection);
		
		
		legendRenderer.setChartOwner(new QChartLegendRenderer.IChartLegendOwner() {
			@Override
			public IChartData getChartData() {
				// Creates a new dataset on every call; nothing is cached between calls.
				return QChartGridDataset.Factory.create(chartGrid);
			}

			@Override
			public QChartContext getChartContext() {
				// Uses the whole-grid series and point maps, not those of any single cell.
				return QChartContext.cFactory.create(chartGrid.getChartDefinition(),chartGrid.getSeriesMap(),chartGrid.getPointMap());
			}
		});

		legendRenderer.render(g);
	}

	@Override
	public boolean canRenderComponent() {
		// Always reports that it can render, whatever the component.
		return true;
	}


}
