package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.permission.PermissionException;

import org.junit.Test;

/**
 * J22: the roles of a new model (modeler, user, viewer) with their default grants: a viewer is
 * refused adding a view and renaming one, which the user may do.
 */
public class RolesJobTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void viewerIsRefusedChangesTheUserMayMake() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		assertEquals( 3, doc.getRoles().size() );
		final QDocumentView view = new MatrixDocumentView( (QInternalMatrix) doc.getModel().getMatrices().get( 0 ) );

		doc.getViewerRole().login( null ).performOperation( (VoidOperation) () -> {
			assertFalse( doc.canAddDocumentView() );
			try
			{
				doc.addDocumentView( view );
				fail( "a viewer added a view" );
			}
			catch( final PermissionException e )
			{
				// refused
			}
		} );
		assertEquals( 1, doc.getViews().size() );

		doc.getUserRole().login( null ).performOperation( (VoidOperation) () -> doc.addDocumentView( view ) );
		assertEquals( 2, doc.getViews().size() );

		doc.getViewerRole().login( null ).performOperation( (VoidOperation) () -> {
			assertFalse( view.canSetName() );
			try
			{
				view.setName( "Renamed" );
				fail( "a viewer renamed a view" );
			}
			catch( final PermissionException e )
			{
				// refused
			}
		} );
		doc.getUserRole().login( null ).performOperation( (VoidOperation) () -> view.setName( "Renamed" ) );
		assertTrue( view.getName(), view.getName().endsWith( "Renamed" ) );
	}
}
