// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** What a pick found. */
public class JCData3dIndex
{
	/** From the picked point to what was found, in pixels. */
	protected double distance;

	public double getDistance()
	{
		return distance;
	}
}
