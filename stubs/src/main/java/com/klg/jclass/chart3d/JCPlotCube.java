// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Color;

import javax.vecmath.Matrix4d;

/** The box the data is plotted in: its colours, floor and ceiling, and the scale of each axis. */
public class JCPlotCube
{
	private Color foreground = Color.black;
	private Color background = Color.white;
	private double floor;
	private double ceiling;
	private double xScale = 1;
	private double yScale = 1;
	private double zScale = 1;

	public Color getForeground()
	{
		return foreground;
	}

	public void setForeground( final Color foreground )
	{
		this.foreground = foreground;
	}

	public Color getBackground()
	{
		return background;
	}

	public void setBackground( final Color background )
	{
		this.background = background;
	}

	public double getFloor()
	{
		return floor;
	}

	public void setFloor( final double floor )
	{
		this.floor = floor;
	}

	public double getCeiling()
	{
		return ceiling;
	}

	public void setCeiling( final double ceiling )
	{
		this.ceiling = ceiling;
	}

	public double getXScale()
	{
		return xScale;
	}

	public void setXScale( final double xScale )
	{
		this.xScale = xScale;
	}

	public double getYScale()
	{
		return yScale;
	}

	public void setYScale( final double yScale )
	{
		this.yScale = yScale;
	}

	public double getZScale()
	{
		return zScale;
	}

	public void setZScale( final double zScale )
	{
		this.zScale = zScale;
	}

	/** Places corner i at (x, y, z) through ctm while the cube is drawn; this stand-in draws no cube. */
	protected void setPoint( final int i, final Matrix4d ctm, final double x, final double y, final double z )
	{
	}
}
