/*
 * Render context for painting the node cells of a matrix grid header. It reads the projection
 * scale through the header's spreadsheet. Painters get a fresh header paint context from the
 * component. The shorter constructors default the header axis to 0 and the graphics to null.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.internal.spreadsheet.RenderContext;

import java.awt.Graphics;
import java.util.List;

public class MatrixGridRenderContext extends RenderContext<QNodeContext> {
	private MatrixGridComponent<?> spreadsheet;

	public MatrixGridRenderContext(List<? extends ICellPainter<QNodeContext>> renderers, MatrixGridHeaderComponent component) {
		this(renderers, component, 0, null);
	}
	
	public MatrixGridRenderContext(List<? extends ICellPainter<QNodeContext>> renderers, MatrixGridHeaderComponent component, int headerAxis) {
		this(renderers, component, headerAxis, null);
	}
	
	public MatrixGridRenderContext(List<? extends ICellPainter<QNodeContext>> renderers, MatrixGridHeaderComponent component, int headerAxis, Graphics graphics) {
		super(renderers, component, headerAxis, graphics);
		this.spreadsheet = component.getSpreadsheet();
	}
	
	/**
	 * Narrows the return type to the header component type that every constructor takes.
	 */
	@Override
	public MatrixGridHeaderComponent getComponent() {
		return (MatrixGridHeaderComponent) super.getComponent();
	}

	/**
	 * Read on each call from the spreadsheet captured at construction, not cached here.
	 */
	public double getScale() {
		return ((QProjection)spreadsheet.getProjection()).getScale();
	}
	
	/**
	 * Returns a new header paint context on every call, bound to this context's Graphics.
	 */
	public QRenderContext<QNodeContext> createPainterRenderContext() {
		return getComponent().getNewHeaderPaintRenderContext(getGraphics());
	}
}
