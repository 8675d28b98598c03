/*
 * Keys a CellHashtable on matrix A, switches it to matrix B inside an undoable step, and undoes
 * that step. After createChildItems on A's first category, the entry stored at cell (0, 0) must be
 * found at (1, 0). This shows the map follows A's cells again.
 */
package com.sytalin.engine.internal.general;

import static org.junit.Assert.assertEquals;

import com.sytalin.engine.iapi.QInternalEngine;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.iapi.change.UndoManager;

import org.junit.Test;

public class CellHashtableTest
{
	@Test
	public void anUndoneSwitchOfMatrixFollowsTheRestoredMatrix()
	{
		final QInternalModel model = QInternalEngine.cFactory.create().createModel();
		final Matrix a = (Matrix) model.createMatrix( "A" );
		final Matrix b = (Matrix) model.createMatrix( "B" );
		final CellHashtable<String> map = new CellHashtable<String>( a );
		map.put( a.getCell( 0, 0 ), "x" );
		final UndoManager undo = new UndoManager();
		undo.perform( "switch", () -> {
			map.setTable( b );
			return null;
		} );
		undo.undo();
		a.getCategoryAt( 0 ).createChildItems( 0, 1 );
		assertEquals( "x", map.get( a.getCell( 1, 0 ) ) );
	}
}
