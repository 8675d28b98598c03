/*
 * Checks role permissions on a new document. A role's login(null).performOperation runs a lambda
 * under that role, so the test switches between viewer and user on the same view object. Within
 * each viewer operation, the can-check must be false and the action must throw
 * PermissionException. The second test gives the user an open-components grant on a node and moves
 * that node.
 */
package com.sytalin.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;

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
		// A new document has three roles.
		assertEquals( 3, doc.getRoles().size() );
		// The view is built straight on the first matrix and is not yet part of the document.
		final QDocumentView view = new MatrixDocumentView( (QInternalMatrix) doc.getModel().getMatrices().get( 0 ) );

		// If addDocumentView returns without throwing PermissionException, fail ends the test. The
		// catch accepts only a refusal.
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
		// After the refusal the document still has only its first view.
		assertEquals( 1, doc.getViews().size() );

		// The user adds the view built above under its own role, and the view count goes to 2.
		doc.getUserRole().login( null ).performOperation( (VoidOperation) () -> doc.addDocumentView( view ) );
		assertEquals( 2, doc.getViews().size() );

		doc.getViewerRole().login( null ).performOperation( (VoidOperation) () -> {
			// Once the view belongs to the document, the viewer may not rename it, and both the
			// check and the call must refuse.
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
		// The check only needs the name to end with the text that was set, and on failure the
		// message shows the full name.
		assertTrue( view.getName(), view.getName().endsWith( "Renamed" ) );
	}

	/** Moving a node keeps the role's own grant to open it. */
	@Test
	public void movingANodeKeepsTheGrantToOpenIt() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		// The tree node is found for the document's first view, and its parent is kept so the node
		// can be put back.
		final TreeNode node = (TreeNode) doc.findDocumentViewNode( doc.getViews().get( 0 ) ), parent = node.getParent();
		// The grant is made for this model and this one node.
		final XGrant<?,?> grant = SytalinCoreGrants.cOpenComponents.create( doc.getModel(), node );
		final XRole user = doc.getUserRole();
		user.grant( grant );
		user.login( null ).performOperation( (VoidOperation) () -> {
			// The node is removed and added back to the same parent under the user's role. The
			// grant must still be in the user's list afterwards.
			parent.removeChild( node );
			parent.addChild( node );
		} );
		assertTrue( user.getGrants().contains( grant ) );
	}
}
