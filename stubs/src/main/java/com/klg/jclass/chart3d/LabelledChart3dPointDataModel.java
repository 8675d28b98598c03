// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Point data with a label for each series. */
public interface LabelledChart3dPointDataModel
{
	String[] getSeriesLabels();
}
