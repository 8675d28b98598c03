package com.sytalin.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.util.List;

import org.junit.Test;

/**
 * J14 Insert | Matrix, with the first matrix selected in the model browser: a second matrix with two categories of one item each (C on the columns, D on the rows) joins the model, and
 * the model browser lists it, selected, and shows its grid.
 */
public class InsertMatrixJobTest extends AbstractStructureJobTest
{
	@Test
	public void insertsAMatrix() throws Exception
	{
		openGrid();
		clickBrowser( 0 );
		fire( frame, "DocInsertMatrix" );
		await( "a second matrix", () -> frame.getModel().getMatrices().size() == 2 );

		final QMatrix added = frame.getModel().getMatrices().get( 1 );
		assertEquals( "Matrix2", added.getName() );
		assertEquals( List.of( "C", "D" ), names( added.getCategories() ) );
		assertEquals( List.of( "D1" ), items( added.getCategoryNamed( "D" ) ) );
		assertShows( List.of( "Matrix1", "Matrix2*" ), this::browserRows );
		final MatrixGridComponent<?> shown = find( c -> c instanceof MatrixGridComponent && ( (MatrixGridComponent<?>) c ).getProjection().getMatrix() == added );
		assertShows( List.of( "D1" ), () -> shown( shown.getRowHeader() ) );
	}
}
