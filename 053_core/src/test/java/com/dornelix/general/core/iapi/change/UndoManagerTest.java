/*
 * Tests that a value change posted inside an operation run by UndoManager.perform is recorded
 * under the operation's name and can then be undone and redone.
 */
package com.dornelix.general.core.iapi.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.operation.IOperation;

public class UndoManagerTest
{
	private String value = "old";

	@Test
	public void changeIsUndoneAndRedone()
	{
		final UndoManager undoManager = new UndoManager();
		undoManager.perform( "Rename", (IOperation<Void>) () -> {
			// post applies the new value at once through the setter and records the old one for
			// undo.
			ValueChange.post( value, "new", v -> value = v );
			return null;
		} );
		assertEquals( "new", value );
		assertEquals( "Undo Rename", undoManager.getUndoName() );

		undoManager.undo();
		assertEquals( "old", value );
		// Only one change was made, so after the undo there is nothing left to undo.
		assertFalse( undoManager.canUndo() );
		assertTrue( undoManager.canRedo() );

		undoManager.redo();
		assertEquals( "new", value );
		assertTrue( undoManager.canUndo() );
	}
}
