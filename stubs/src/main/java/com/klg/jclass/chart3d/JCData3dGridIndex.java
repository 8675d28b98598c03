// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** A grid cell, by x and y grid index. */
public class JCData3dGridIndex extends JCData3dIndex
{
	private final int x;
	private final int y;

	public JCData3dGridIndex( final int x, final int y )
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
