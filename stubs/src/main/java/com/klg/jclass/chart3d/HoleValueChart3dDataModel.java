// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

/** Data in which one value marks a missing value (a hole). */
public interface HoleValueChart3dDataModel
{
	double getHoleValue();
}
