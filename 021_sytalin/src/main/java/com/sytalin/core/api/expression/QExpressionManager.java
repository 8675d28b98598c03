/*
 * Bundles the context an expression works in: a coordinate, a matrix, a category slicer and an
 * environment, each exposed through a getter.
 */
package com.sytalin.core.api.expression;

import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.region.XCoordinate;

public interface QExpressionManager {
	
	public XCoordinate getCoordinate();
	public QMatrix getMatrix();
	public QCategorySlicer getCategorySlicer();
	public QEnvironment getEnvironment();
	
}
