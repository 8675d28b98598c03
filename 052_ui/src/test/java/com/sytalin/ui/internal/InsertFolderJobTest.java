package com.sytalin.ui.internal;

import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.core.iapi.view.browser.TreeNodeTransferData;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;

import java.awt.Color;
import java.util.List;

import org.junit.Test;

/**
 * J14 Insert | Folder: the model browser gets a new folder after the selected matrix, selected;
 * a matrix inserted then goes into that folder; a copy of the folder carries and formats itself.
 */
public class InsertFolderJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsAFolder() throws Exception
	{
		openGrid();
		clickBrowser( 0 );
		fire( frame, "DocInsertFolder" );
		await( "the folder", () -> frame.getModelDocument().getRoot().getChildCount() == 2 );

		final QModelDocumentNode folder = frame.getModelDocument().getRoot().getChildAt( 1 );
		assertTrue( folder instanceof QFolderNode );
		assertShows( List.of( "Matrix1", "Folder1*" ), this::browserRows );

		fire( frame, "DocInsertMatrix" );
		await( "the matrix in the folder", () -> folder.getChildCount() == 1 );
		assertEquals( "Matrix2", folder.getChildAt( 0 ).getName() );
		assertShows( List.of( "Matrix1", "Folder1", "Matrix2*" ), this::browserRows );

		// a copy of the folder transfers and formats itself, not the folder
		final TreeNode node = (TreeNode) folder;
		assertSame( node, transferred( node ) );
		final TreeNode copy = node.clone();
		assertSame( copy, transferred( copy ) );
		build( () -> copy.getFormat().setForegroundColor( Color.red ) );
		assertEquals( Color.red, copy.getFormat().getForegroundColor() );
		assertFalse( Color.red.equals( node.getFormat().getForegroundColor() ) );
	}

	private static Object transferred( final TreeNode node ) throws Exception
	{
		final SubxTransferableCollection transfer = new SubxTransferableCollection();
		node.contributeTransferables( transfer );
		return ( (TreeNodeTransferData) transfer.getTransferData( TreeNode.cNodeFlavor ) ).getSourceNode();
	}
}
