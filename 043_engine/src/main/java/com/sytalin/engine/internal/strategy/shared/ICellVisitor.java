/*
 * Receives each cell of a calculation walk; in the shown walks, dirty is true only for single-cell
 * regions.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;

public interface ICellVisitor
{
	void visit(Matrix table, XCoordinate location, boolean dirty);
}
