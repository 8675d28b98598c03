/*
 * Wraps a matrix grid in an outer Swing component and maps between cell addresses and points
 * within it.
 */
package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.QProjection;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public interface QMatrixGridContainer<P extends QProjection> {
	public QMatrixGridComponent<P> getMatrixGrid();
	public JComponent getComponent();

	public Rectangle getCellBounds(Object address);
	public Object getCellAtLocation(Point p);
}
