package com.sytalin.ui.internal;

import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QMatrixView;

import java.util.List;

import org.junit.Test;

/**
 * J14 Insert | Matrix View: a second view of the matrix in the grid joins the model browser,
 * selected, named after the matrix and its own default name, with no new matrix.
 */
public class InsertMatrixViewJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsAViewOfTheMatrix() throws Exception
	{
		openGrid();
		fire( frame, "ViewInsertMatrixView" );
		await( "the view", () -> frame.getModelDocument().getRoot().getChildCount() == 2 );

		final QMatrixView view = (QMatrixView) ( (QViewNode) frame.getModelDocument().getRoot().getChildAt( 1 ) ).getViewModel();
		assertSame( matrix(), view.getProjection().getMatrix() );
		assertEquals( 1, frame.getModel().getMatrices().size() );
		// the view's own default name after the matrix's
		assertEquals( "Matrix1 - " + com.sytalin.core.internal.view.spreadsheet.Messages.getString( "SpreadsheetDocumentView0" ) + "1", view.getName() );
		assertShows( List.of( "Matrix1", view.getName() + "*" ), this::browserRows );
	}
}
