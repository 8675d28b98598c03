/*
 * Paints chart grid canvas objects and keeps their bounds in line with the chart's natural size.
 * Each paint and each matrix grid request builds a new ChartGridRenderer sized to the object's
 * current bounds. Bounds syncing builds one without a size so the matrix grid can report its own.
 * Both paths add one pixel to width and height.
 */
package com.sytalin.chartgrid.render.internal.canvas;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.render.iapi.QMatrixCanvasObjectRenderer;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.render.internal.ChartGridRenderer;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Optional;

public class ChartGridCanvasRenderer extends BasicComponentWrapperRenderer implements QMatrixCanvasObjectRenderer<QPartialProjection> {
	@Override
	public void defaultRenderComponent(Graphics2D g, XComponentModelCanvasObject component) {
		// A new renderer is built on every paint, so no layout state is carried between paints.
		Rectangle r = component.getObjectBounds().getBounds();

		ChartGridRenderer renderer = createChartRenderer((QChartGridCanvasObject) component);

		// The copy moves the origin to the object's top-left corner and clips to its bounds,
		// extended by one pixel on the right and bottom.
		Graphics2D g2 = (Graphics2D) g.create(
				r.x,
				r.y,
				r.width + 1,
				r.height + 1);
		try {
			renderer.render(g2);
		} finally {
			g2.dispose();
		}
	}

	public void synchronizeObjectBounds(QInternalChartGridCanvasObject qInternalChartGridCanvasObject) {
		// Resizable objects keep their bounds unchanged.
		if(!qInternalChartGridCanvasObject.isResizable()) {
			ChartGridRenderer renderer = new ChartGridRenderer(qInternalChartGridCanvasObject.getChartGrid(), Optional.empty(),true);

			SubxRectangle rectangle = qInternalChartGridCanvasObject.getObjectBounds();
			Dimension originalSize =  renderer.getMatrixGrid().getSize();
			// The extra pixel matches the +1 clip in defaultRenderComponent. A 400x200 grid
			// becomes 401x201.
			originalSize.height++;
			originalSize.width++;

			// A stretch flag keeps the object's current extent on that axis instead. With vertical
			// stretch and a bounds height of 300, the 401x201 result becomes 401x300.
			if(qInternalChartGridCanvasObject.isStretchVertically()) {
				originalSize.height = (int) rectangle.height;
			}
			if(qInternalChartGridCanvasObject.isStretchHorizontally()) {
				originalSize.width = (int) rectangle.width;
			}
			// The origin stays where it was; only the size changes.
			rectangle.setFrame(new SubxPoint(rectangle.x, rectangle.y), SubxDimension.convert(originalSize));
			qInternalChartGridCanvasObject.setObjectBounds(rectangle,true);
		}
	}

	protected ChartGridRenderer createChartRenderer(QChartGridCanvasObject component) {
		Rectangle rectangle = component.getObjectBounds().getBounds();
		return new ChartGridRenderer(component.getChartGrid(), Optional.of(rectangle.getSize()), true);	
	}

	@Override
	public QMatrixGridRenderer<QPartialProjection> createMatrixGridRenderer(QMatrixCanvasObject mediaCanvasObject) {
		return createChartRenderer((QChartGridCanvasObject) mediaCanvasObject).getMatrixGrid();
	}

}
