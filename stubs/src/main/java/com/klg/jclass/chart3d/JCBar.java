// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Settings of bar charts. */
public class JCBar
{
	private double xSpacing;
	private double ySpacing;

	public void setXSpacing( final double xSpacing )
	{
		this.xSpacing = xSpacing;
	}

	public void setYSpacing( final double ySpacing )
	{
		this.ySpacing = ySpacing;
	}
}
