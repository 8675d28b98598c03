/*
 * Grants viewer rights on model documents through a role named "qloud_viewer" that is kept on each
 * document in an anonymous property. getQloudRole returns that role, discarding one with too few
 * grants and building a new one on request. The new role can open the published views, or every
 * view if none is marked, and can also move tiles, use the model browser and interact with
 * presentations. While a document is active, a shared listener revokes a removed view's open grant
 * from an existing role.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QModel;
import com.sytalin.presentation.core.api.PresentationGrants;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.role.XInternalRole;

public class RoleInjector extends IGlobalLifecycleObject.ListenerAdapter
{
	/**
	 * One stateless listener is shared by all documents; adding a view grants nothing.
	 */
	private final static QModelDocument.ListenerAdapter documentListener = new QModelDocument.ListenerAdapter()
	{
		public void documentViewDidAdd( final QModelDocument sender, final QDocumentView view )
		{
		}

		public void documentViewWillRemove( final QModelDocument sender, final QDocumentView view )
		{
			// create is false, so removing a view never builds a role; the grant to revoke is
			// matched by model and by the root descendant named after the view.
			final XRole role = RoleInjector.getQloudRole( sender, false );
			if (role != null)
				role.revoke( SytalinCoreGrants.cOpenComponents.create( sender.getModel(), sender.getRoot().getDescendantNamed( view.getName() ) ) );
		}
	};


	public static XRole getQloudRole( final QModelDocument document, final boolean create )
	{
		XRole role = document.get( qloudViewerRole );
		// A role built by createQloudRole always carries the three fixed grants, so a stored role
		// with fewer is dropped from the document and, when create is true, rebuilt.
		if ((role != null) && (role.getGrants().size() < 3))
		{
			role = null;
			document.set( qloudViewerRole, null );
		}
		if (role != null)
			((XInternalRole)role).initializeContext( document.getModel() );
		else if (create)
			role = createQloudRole( document );
		return role;
	}

	private static XRole createQloudRole( final QModelDocument document )
	{
		final XRole qloudRole = XRole.cFactory.create( document.getModel(), "qloud_viewer" );

		final QModel model = document.getModel();
		boolean published = false;
		for (QDocumentView view : document.getViews())
		{
			if (Boolean.TRUE.equals( view.get( Publisher.cPublishedViewProperty ) ))
			{
				published = true;
				qloudRole.grant( SytalinCoreGrants.cOpenComponents.create( model, document.getRoot().getDescendantNamed( view.getName() ) ) );
			}
			// The published mark is cleared on every view once read, so the marks are used only by
			// the first role build.
			view.set( Publisher.cPublishedViewProperty, null );
		}
		// For example, with views A (marked) and B (unmarked) only A gets an open grant; with
		// neither marked, both do.
		if (!published)
		{
			for (QDocumentView view : document.getViews())
				qloudRole.grant( SytalinCoreGrants.cOpenComponents.create( model, document.getRoot().getDescendantNamed( view.getName() ) ) );
		}
		qloudRole.grant( SytalinCoreGrants.cMoveTiles.create( model, null ) );
		qloudRole.grant( SytalinCoreGrants.cModelBrowser.create( model ) );
		qloudRole.grant( PresentationGrants.cPresentationInteraction.create( model ) );

		// Stored so that later getQloudRole calls reuse this role instead of rebuilding it.
		document.set( qloudViewerRole, qloudRole );
		return qloudRole;
	}

	private final static XAnonymousProperty<XRole> qloudViewerRole = XAnonymousProperty.cFactory.get( "com.sytalin.defaultModelServerRole", XRole.class );


	@Override
	public void objectDidActivate( final ILifecycleObject sender )
	{
		// The sender must be a QInternalModelDocument; any other sender makes the cast throw
		// ClassCastException.
		final QInternalModelDocument document = (QInternalModelDocument) sender;
		document.addListener( documentListener );
	}

	@Override
	public void objectDidDeactivate( final ILifecycleObject sender )
	{
		// Removes the same shared listener that objectDidActivate added.
		sender.removeListener( documentListener );
	}
}
