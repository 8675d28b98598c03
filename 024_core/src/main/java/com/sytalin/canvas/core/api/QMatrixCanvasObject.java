/*
 * Declares the contract for matrix-based canvas objects. It covers naming, the projection they
 * show, and mapping a canvas point to a row and column or to a coordinate. It also covers snapping
 * to other matrix objects along the horizontal or vertical axis.
 */
package com.sytalin.canvas.core.api;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * Interface that represent for all Matrix based objects on the Sytalin Canvas.
 * 
 */
public interface QMatrixCanvasObject extends XComponentModelCanvasObject,
		QMatrixCanvasObjectProperties.SingleMutable, IHasVisibility.SingleMutable {
	String getFullName();

	QProjection getProjection();

	RowColumn getRowColumnForPoint(SubxPoint inPoint);

	XCoordinate getCoordinateForPoint(SubxPoint inPoint);

	String getNamePrefix();

	/**
	 * Snapping is set and queried per axis: snapTo takes both axis flags, while unsnap and the
	 * queries take one.
	 */
	void snapTo(QMatrixCanvasObject inOther, boolean inHSnap, boolean inVSnap);

	void unsnap(boolean inHSnap);

	boolean isSnapped(boolean inHSnap);

	boolean isSnappedWith(QMatrixCanvasObject inOther, boolean inHSnapped);
}
