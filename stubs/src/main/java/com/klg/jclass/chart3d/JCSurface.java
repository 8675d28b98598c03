// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Settings of surface charts. */
public class JCSurface
{
	private boolean solid;

	public void setSolid( final boolean solid )
	{
		this.solid = solid;
	}
}
