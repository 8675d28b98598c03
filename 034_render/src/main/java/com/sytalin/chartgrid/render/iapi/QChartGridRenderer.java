/*
 * Draws a chart grid into an AWT graphics context and exposes the matrix grid renderer it uses.
 */
package com.sytalin.chartgrid.render.iapi;

import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;

import java.awt.Graphics2D;

public interface QChartGridRenderer {
	public void render(Graphics2D componentGC);

	public QMatrixGridRenderer<QPartialProjection> getMatrixGrid();
}
