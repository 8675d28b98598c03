// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** The chart's box, with twelve edges. */
public class Cube
{
	private final boolean[] annotateEdge = new boolean[12];

	/** For each of the twelve edges, whether it carries axis annotation (live array). */
	public boolean[] getAnnotateEdge()
	{
		return annotateEdge;
	}
}
