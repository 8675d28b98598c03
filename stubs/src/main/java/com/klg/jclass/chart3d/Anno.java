// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;
import java.awt.Graphics;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point4d;

/**
 * Draws a chart area's axis annotations (labels and titles). This stand-in draws no 3-D axes, so
 * it draws no annotations; subclasses may still hook the drawing steps.
 */
public class Anno
{
	/** Corners of the label being placed, in label space. */
	protected final Point4d[] u = { new Point4d(), new Point4d(), new Point4d(), new Point4d() };
	/** Maps label space to the screen for the label being placed. */
	protected Matrix4d matrix = new Matrix4d();
	/** True during a picking pass, which looks for hits instead of drawing. */
	protected boolean doPicking;
	JCChart3dArea area;

	public JCChart3dArea getChart3dArea()
	{
		return area;
	}

	public void draw3dAnno( final Graphics gc )
	{
	}

	protected void drawAnnotation( final Graphics gc, final JCAxis axis, final Matrix4d ctm, final JCValueLabel vLabel,
		final Justify justify, final double height, final double width )
	{
	}

	protected void cubeDrawString( final Graphics gc, final JCAxis axis, final Matrix4d m, final String text,
		final Color foreground, final boolean isTitle )
	{
	}
}
