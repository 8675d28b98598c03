package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.DocumentsJobTest.shown;
import static com.sytalin.ui.internal.DocumentsJobTest.type;
import static com.sytalin.ui.internal.DocumentsJobTest.value;

import com.sytalin.ui.internal.general.ModelFrame;

import org.junit.Test;

/**
 * J10: a value typed into a cell is undone and redone from the Edit menu, in the model and the
 * grid, and the menu items follow what there is to undo and redo.
 */
public class UndoJobTest extends AbstractProgramWindowTest
{
	@Test
	public void undoesAndRedoesAnEdit() throws Exception
	{
		final ModelFrame frame = openNewModel();
		assertFalse( menuItem( frame, "DocUndo" ).isEnabled() );
		type( frame, "42" );
		assertEquals( "42", shown( frame ) );

		enabled( frame, "DocUndo" );
		assertFalse( menuItem( frame, "DocRedoRepeat" ).isEnabled() );
		fire( frame, "DocUndo" );
		enabled( frame, "DocRedoRepeat" );
		assertEquals( "", shown( frame ) );
		assertFalse( frame.isDirty() );

		fire( frame, "DocRedoRepeat" );
		enabled( frame, "DocUndo" );
		assertEquals( 42, value( frame ), 0 );
		assertEquals( "42", shown( frame ) );
		assertFalse( menuItem( frame, "DocRedoRepeat" ).isEnabled() );
	}

	/** Waits until the menu item is enabled, as the window updates its menus later */
	private static void enabled( final ModelFrame frame, final String actionId ) throws Exception
	{
		for( int ct = 0; ct < 100 && !menuItem( frame, actionId ).isEnabled(); ct++ )
			Thread.sleep( 100 );
	}
}
