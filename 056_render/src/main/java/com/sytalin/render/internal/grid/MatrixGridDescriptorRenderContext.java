/*
 * Wraps a list of painters for item descriptor cells in a render context whose scale is read from
 * a projection on each call. createPainterRenderContext builds a fresh context over the same
 * painter list, projection and current graphics, and copies over the header axis and component so
 * nested painters see the same header.
 */
package com.sytalin.render.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.internal.spreadsheet.RenderContext;

import java.awt.Graphics;
import java.util.List;

/**
 * The chain of painters of item descriptor cells in a header, scaled like the projection.
 */
public class MatrixGridDescriptorRenderContext extends RenderContext<QItemDescriptorContext>
{
	protected QProjection projection;

	public MatrixGridDescriptorRenderContext( final List<? extends ICellPainter<QItemDescriptorContext>> painters, final QProjection projection )
	{
		// Builds the context without graphics.
		this( painters, projection, null );
	}

	public MatrixGridDescriptorRenderContext( final List<? extends ICellPainter<QItemDescriptorContext>> painters, final QProjection projection, final Graphics graphics )
	{
		super( painters, null, 0, graphics );
		this.projection = projection;
	}

	@Override
	public double getScale()
	{
		return projection.getScale();
	}

	@Override
	public QRenderContext<QItemDescriptorContext> createPainterRenderContext()
	{
		// The header axis and component are assigned after construction because neither
		// constructor takes them; leaving them out would give nested painters a different header.
		final MatrixGridDescriptorRenderContext painters = new MatrixGridDescriptorRenderContext( contextRenderers, projection, getGraphics() );
		painters.setHeaderAxis( headerAxis );
		painters.component = component;
		return painters;
	}
}
