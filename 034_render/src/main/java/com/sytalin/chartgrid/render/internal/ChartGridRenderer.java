/*
 * Draws a chart grid through a matrix grid renderer, with each cell of the grid painted as its own
 * chart. The constructor builds the inner cell renderer and passes it to the matrix grid factory
 * with the optional size. It then creates one axis bounds computer from that renderer's chart
 * renderer, and every cell's dataset shares it. render hands drawing to the matrix grid, which
 * calls renderCell for each cell. Each call points the grid's expression manager at that row and
 * column and resets the one shared chart renderer with the cell's series and point maps before
 * drawing.
 */
package com.sytalin.chartgrid.render.internal;

import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.iapi.QChartGridRenderer;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.render.iapi.grid.QInternalMatrixGridRenderer;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.dornelix.general.core.api.region.XCoordinate;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Optional;

public class ChartGridRenderer implements QChartGridRenderer {

	protected QChartContext chartContext;
	protected RChartGridRenderer renderer;
	protected QInternalMatrixGridRenderer<QPartialProjection> matrixGridRenderer;

	protected QInternalChartGrid chartGrid;

	/**
	 * Built once per renderer from the inner chart renderer and passed into every cell's dataset.
	 */
	private ChartGridAxisBoundsComputer boundsComputer;

	public ChartGridRenderer(QChartGrid chartGrid, Optional<Dimension> nullableDimension, boolean isContainerResizable) {
	    this.chartGrid = (QInternalChartGrid) chartGrid;
		// The true flag turns on the scale handling in _renderCell for scales below 1.
		this.renderer = new RChartGridRenderer(this.chartGrid,true);

		// With an empty dimension the matrix grid works out its own size, which
		// synchronizeObjectBounds depends on.
		matrixGridRenderer = (QInternalMatrixGridRenderer<QPartialProjection>) QMatrixGridRenderer.cFactory.create(renderer, nullableDimension);
		matrixGridRenderer.getBody().setStretchModeOn(true);
		// Every print format gets the same one-pixel inset on all sides.
		matrixGridRenderer.setPrintInsetsProvider(format -> new Insets(1,1,1,1));

		// Has to run after the inner renderer exists, because it reads that renderer's chart
		// renderer.
		this.boundsComputer = new ChartGridAxisBoundsComputer(this.chartGrid,renderer.renderer);

		chartContext = QChartContext.cFactory.create(
				this.chartGrid.getChartDefinition(), 
				this.chartGrid.getSeriesMap(),
				this.chartGrid.getPointMap());
	}

	@Override
	public QInternalMatrixGridRenderer<QPartialProjection> getMatrixGrid() {
		return matrixGridRenderer;
	}



	@Override
	public void render(Graphics2D g) {
		matrixGridRenderer.render(g);
	}


	private static class RRenderResult {
		public RRenderResult(BufferedImage image, QChartReporter reporter) {
			this.image = image;
			this.reporter = reporter;
		}

		BufferedImage image;

		QChartReporter reporter;
	}

	/**
	 * Non-static, so each cell render reads the outer boundsComputer when it draws, not when it is
	 * built.
	 */
	class RChartGridRenderer implements QMatrixGridRenderer.Renderer<QPartialProjection>  {

		QChartRenderer renderer;
		QInternalChartGrid grid;
		boolean useScale = false;

		public RChartGridRenderer(QInternalChartGrid mediaCanvasObject,boolean useScale) {
			this.grid = mediaCanvasObject;

			this.useScale = useScale;

			// Built with the whole-grid series and point maps; _renderCell replaces them for each
			// cell through reset.
			this.renderer = QChartRenderer.cFactory.create(
					grid.getChartDefinition(),
					grid.getSeriesMap(),
					grid.getPointMap());
		}

		@Override
		public String getToolTipText(int rowIndex, int colIndex, Point p) {
			// Cells have no tooltips.
			return null;
		}

		@Override
		public void renderCell(Graphics2D g, Rectangle r, int rowStartIndex, int colStartIndex,
				boolean printing, boolean pressed) {
			_renderCell(g, r, rowStartIndex, colStartIndex);
		}

		/**
		 * Returns the chart reporter, but renderCell discards it.
		 */
		private QChartReporter _renderCell(Graphics2D boardGraphics, Rectangle cellBounds, int rowStartIndex, int colStartIndex) {

			RRenderResult info = null;
			BufferedImage image = null;

			// The rectangle is cloned and the graphics copied so scaling and hints do not leak
			// into the caller's state; the copy is disposed in finally even if rendering throws.
			Rectangle r = (Rectangle) cellBounds.clone();
			Graphics2D g = (Graphics2D) boardGraphics.create();

			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				double scale = grid.getProjection().getScale();
				// Only scales below 1 are applied. With scale 0.5, a cell at 10,20 sized 100x80
				// becomes 20,40 sized 200x160, and g.scale(0.5) maps it back onto the original
				// pixels. The chart is laid out at full size and drawn shrunk.
				if(useScale && scale < 1) {
					g.scale(scale,scale);

					// The int casts truncate, so a result can be up to one unit smaller than the
					// exact quotient.
					r.x = (int)(r.x / scale);
					r.y = (int)(r.y / scale);
					r.width = (int)(r.width / scale);
					r.height = (int)(r.height / scale);
				}

				// The row and column live on the shared grid object, so they hold the last cell
				// drawn and must be set before the dataset is built and the chart rendered.
				grid.getExpressionManager().setRow(rowStartIndex);
				grid.getExpressionManager().setColumn(colStartIndex);

				renderer.reset(grid.getChartDefinition(), grid.getSeriesMap(rowStartIndex, colStartIndex), grid.getPointMap(rowStartIndex, colStartIndex));
				QChartReporter reporter = renderer.render(g, r, 
					new ChartGridComponentDataset(grid,rowStartIndex,colStartIndex,boundsComputer),
					null);
				
				info = new RRenderResult(image, reporter);

			} finally {
				g.dispose();
			}
			
			if(info.image != null) {
				boardGraphics.drawImage(info.image,
						cellBounds.x,
						cellBounds.y,
						cellBounds.x + cellBounds.width,
						cellBounds.y + cellBounds.height,
						0,0,
						info.image.getWidth(), info.image.getHeight(), null);
			}
			return info.reporter;
		}

		@Override
		public int getCellPreferredHeight(Graphics2D g, int rowStartIndex, int colStartIndex, int width) {
			// Every preferred height and width is a fixed 200, whatever the cell index or given
			// size.
			return 200;
		}

		@Override
		public int getCellPreferredHeight(Graphics2D g, XCoordinate xCoordinate) {
			return 200;
		}

		@Override
		public int getCellPreferredWidth(Graphics2D g, int rowStartIndex, int colStartIndex, int height) {
			return 200;
		}

		@Override
		public String getName(int row, int col) {
			return MessageFormat.format("Chart(Row: {0}, Column: {1}", row, col);
		}

		@Override
		public Object getValue(int row, int col) {
			return null;
		}

		@Override
		public QPartialProjection getProjection() {
			// Uses the grid's own projection, which also supplies the scale read in _renderCell.
			return this.grid.getProjection();
		}
	}

}
