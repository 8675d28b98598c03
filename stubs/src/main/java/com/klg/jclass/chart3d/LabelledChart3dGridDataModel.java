// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Grid data with labels for the x and y grid values. */
public interface LabelledChart3dGridDataModel
{
	String[] getXLabels();

	String[] getYLabels();
}
