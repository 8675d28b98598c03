package com.sytalin.ui.internal;

import java.util.List;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J14 Edit | Rename: the model browser opens an editor on the selected matrix; the name typed
 * there, with Enter, renames the matrix, and the browser shows it.
 */
public class BrowserRenameJobTest extends AbstractStructureJobTest
{
	@Test
	public void renamesAMatrix() throws Exception
	{
		openGrid();
		final JTree tree = clickBrowser( 0 );
		fire( frame, "BrowserRename" );
		final JTextField editor = find( c -> c instanceof JTextField && SwingUtilities.isDescendingFrom( c, tree ) );
		assertEquals( "Matrix1", onEventThread( editor::getText ) );
		onEventThread( () -> {
			editor.setText( "Sales" );
			editor.postActionEvent();
			return null;
		} );
		await( "the new name", () -> "Sales".equals( matrix().getName() ) );
		assertShows( List.of( "Sales*" ), this::browserRows );
	}
}
