// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** A point of a series. */
public class JCData3dPointIndex extends JCData3dIndex
{
	private final int series;
	private final int point;

	public JCData3dPointIndex( final int series, final int point )
	{
		this.series = series;
		this.point = point;
	}

	public int getSeries()
	{
		return series;
	}

	public int getPoint()
	{
		return point;
	}
}
