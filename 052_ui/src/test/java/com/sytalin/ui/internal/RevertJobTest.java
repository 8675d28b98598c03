package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.DocumentsJobTest.choose;
import static com.sytalin.ui.internal.DocumentsJobTest.shown;
import static com.sytalin.ui.internal.DocumentsJobTest.type;
import static com.sytalin.ui.internal.DocumentsJobTest.value;

import com.sytalin.ui.internal.general.ModelFrame;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * J9 File | Revert to Saved: a model saved with 5 and then changed to 9 shows 5 again, unchanged,
 * with nothing to undo.
 */
public class RevertJobTest extends AbstractProgramWindowTest
{
	@Test
	public void revertsToTheSavedModel() throws Exception
	{
		final File file = new File( DocumentsJobTest.folder(), "reverted.model" );
		final ModelFrame frame = openNewModel();
		type( frame, "5" );
		fire( frame, "DocSaveAs" );
		choose( find( c -> c instanceof JFileChooser ), file );
		find( c -> c == frame && file.equals( frame.getFile() ) && !frame.isDirty() );
		type( frame, "9" );
		assertTrue( frame.isDirty() );
		assertEquals( "9", shown( frame ) );

		// a window of its own shows the model read again, in place of the one that showed the change
		fire( frame, "DocRevertToSaved" );
		final ModelFrame reverted = find( c -> c instanceof ModelFrame && c != frame && file.equals( ( (ModelFrame) c ).getFile() ) );
		assertFalse( frame.isShowing() );
		assertFalse( reverted.isDirty() );
		assertEquals( 5, value( reverted ), 0 );
		assertEquals( "5", shown( reverted ) );
		assertFalse( onEventThread( reverted::canUndo ) );
	}
}
