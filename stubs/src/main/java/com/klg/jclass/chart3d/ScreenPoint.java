// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** A point in pixels. */
public class ScreenPoint
{
	private int xPixel;
	private int yPixel;

	public int getXPixel()
	{
		return xPixel;
	}

	public void setXPixel( final int xPixel )
	{
		this.xPixel = xPixel;
	}

	public int getYPixel()
	{
		return yPixel;
	}

	public void setYPixel( final int yPixel )
	{
		this.yPixel = yPixel;
	}
}
