// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Grid data: z values over an x by y grid. */
public interface Chart3dGridDataModel
{
	double[] getXGrid();

	double[] getYGrid();

	/** One row per x grid value, one column per y grid value. */
	double[][] getZValues();
}
