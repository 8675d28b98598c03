/*
 * Receives one Cell per call, and implementations act on that cell.
 */
package com.sytalin.engine.internal.matrix;

public interface CellVisitor {
	public void visit(Cell iCell);
}
