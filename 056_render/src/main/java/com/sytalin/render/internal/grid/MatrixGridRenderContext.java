/*
 * Wraps a list of header node painters in a render context whose scale is read from a projection
 * on each call. createPainterRenderContext makes a new context over the same painters, projection
 * and graphics, and carries over the header axis and component.
 */
package com.sytalin.render.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.internal.spreadsheet.RenderContext;

import java.awt.Graphics;
import java.util.List;

/**
 * The chain of painters of header nodes, scaled like the projection.
 */
public class MatrixGridRenderContext extends RenderContext<QNodeContext>
{
	protected QProjection projection;

	public MatrixGridRenderContext( final List<? extends ICellPainter<QNodeContext>> painters, final QProjection projection )
	{
		// Builds the context without graphics.
		this( painters, projection, null );
	}

	public MatrixGridRenderContext( final List<? extends ICellPainter<QNodeContext>> painters, final QProjection projection, final Graphics graphics )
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
	public QRenderContext<QNodeContext> createPainterRenderContext()
	{
		// The header axis and component are copied after construction because neither constructor
		// accepts them.
		final MatrixGridRenderContext painters = new MatrixGridRenderContext( contextRenderers, projection, getGraphics() );
		painters.setHeaderAxis( headerAxis );
		painters.component = component;
		return painters;
	}
}
