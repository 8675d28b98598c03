// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Settings of scatter charts. */
public class JCScatter
{
	private boolean dropLines;

	public void setDropLines( final boolean dropLines )
	{
		this.dropLines = dropLines;
	}
}
