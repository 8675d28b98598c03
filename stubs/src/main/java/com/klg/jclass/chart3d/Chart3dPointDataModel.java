// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import javax.vecmath.Point3d;

/** Point data: for each series, its points in space. */
public interface Chart3dPointDataModel
{
	Point3d[][] getPoints();
}
