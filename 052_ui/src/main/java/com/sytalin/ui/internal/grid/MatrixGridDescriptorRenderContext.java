/*
 * Render context for painting the descriptor cells of a matrix grid header. It keeps the header's
 * spreadsheet so it can read the projection scale. When painters need their own context, it asks
 * the header component for a new descriptor paint context. The shorter constructors chain to the
 * full one, passing header axis 0 and null graphics when those are omitted.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.internal.spreadsheet.RenderContext;

import java.awt.Graphics;
import java.util.List;

public class MatrixGridDescriptorRenderContext extends RenderContext<QItemDescriptorContext> {
	private MatrixGridComponent<?> spreadsheet;

	public MatrixGridDescriptorRenderContext(List<? extends ICellPainter<QItemDescriptorContext>> renderers, MatrixGridHeaderComponent component) {
		this(renderers, component, 0, null);
	}
	
	public MatrixGridDescriptorRenderContext(List<? extends ICellPainter<QItemDescriptorContext>> renderers, MatrixGridHeaderComponent component, int headerAxis) {
		this(renderers, component, headerAxis, null);
	}
	
	public MatrixGridDescriptorRenderContext(List<? extends ICellPainter<QItemDescriptorContext>> renderers, MatrixGridHeaderComponent component, int headerAxis, Graphics graphics) {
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
	 * Reads the scale from the projection on each call, so zoom changes show up without rebuilding
	 * the context.
	 */
	public double getScale() {
		return ((QProjection)spreadsheet.getProjection()).getScale();
	}
	
	/**
	 * Each call builds a new context that shares this context's Graphics.
	 */
	public QRenderContext<QItemDescriptorContext> createPainterRenderContext() {
		return getComponent().getNewDescriptorPaintRenderContext(getGraphics());
	}
}
