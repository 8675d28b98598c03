/*
 * Renders a single cell of a chart grid into a new ARGB image of the given size for off-screen
 * use. It builds a fresh chart renderer from that cell's series and point maps. It points the
 * grid's expression manager at the cell and takes the axis bounds computer from the bounds cache
 * kept for the grid. Then it draws with antialiasing into the full image area.
 */
package com.sytalin.chartgrid.render.internal;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QAxisBoundsComputer;
import com.sytalin.chartgrid.render.api.QChartGridBoundsCache;
import com.sytalin.chartgrid.render.api.QChartGridDataset;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;

public class ChartRenderUtilities {
	
	private static final Logger logger = StaticLoggerFactory.getLogger(ChartRenderUtilities.class);
	
	/**
	 * Returns null instead of throwing when any step fails, including a zero or negative width or
	 * height that the image constructor rejects.
	 */
	public static BufferedImage createImage(
		QInternalChartGrid grid,
		int rowStartIndex,
		int colStartIndex,
		int width,
		int height) {

		try {
			
			QChartDefinition definition = grid.getChartDefinition();
			QChartRenderer renderer = QChartRenderer.cFactory.create(
					definition, 
					grid.getSeriesMap(rowStartIndex,colStartIndex), 
					grid.getPointMap(rowStartIndex,colStartIndex));

			// The row and column are stored on the grid itself, so they stay set to this cell
			// after the method returns.
			grid.getExpressionManager().setRow(rowStartIndex);
			grid.getExpressionManager().setColumn(colStartIndex);
			
			// Takes the bounds computer from the per-grid cache, so axis bounds can match other
			// cells of the same grid.
			QChartGridBoundsCache cache = QChartGridBoundsCache.cFactory.get(grid);
			QAxisBoundsComputer computer = cache.getBoundsComputer();
			
			Rectangle bounds = new Rectangle(0,0,width,height);
			BufferedImage buffer = new BufferedImage(
				bounds.width,
				bounds.height,
				BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D graphics = buffer.createGraphics();
			try {
				graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				
				renderer.render(graphics, bounds, 
					QChartGridDataset.Factory.createWithBoundsInfo(
						grid,rowStartIndex,colStartIndex,computer), null);
			} finally {
				// Disposed in finally so the graphics context is released even if rendering
				// throws.
				graphics.dispose();
			}
			return buffer;

		} catch(Exception e) {
			// The exception is logged as a warning with its stack trace and then swallowed.
			logger.warn(e.getMessage(),e);
			return null;
		} 
	}
}
