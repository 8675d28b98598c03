/*
 * Contract for a sheet in a model document. A sheet has a short and full name, a UUID, a hidden
 * flag and a prefix. It can create a copy of itself and reports name and hidden-status changes to
 * listeners. Static members supply the shared factory registry, permission keys for editing
 * comments and for hiding or showing views, and the property names used for the view name and
 * comments.
 */
package com.sytalin.core.api.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.view.ViewFactoryRegistry;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.IHasUUID;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.notification.IGlobalLifecycleObject;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLable;

public interface QDocumentView extends IPluginReferencable, IAdaptable, 
									   IGlobalLifecycleObject, IHasAnonymousProperties, 
									   IXMLable, IHasName.PropositionalSingle, 
									   IHasUUID, IFormatable 
{
	/**
	 * Factory registry shared by every view type, fetched from the registry singleton when the
	 * interface initializes.
	 */
	IFactoryRegistry<QDocumentView> cRegistry = ViewFactoryRegistry.instance();
	
	/**
	 * Permission keys checked against a view with no extra argument, hence Void.
	 */
	XPermission<QDocumentView, Void> cCanSetViewComments = XPermission.cFactory.create(QDocumentView.class, Void.class, "CanSetViewComments");
	XPermission<QDocumentView, Void> cCanHideShowView    = XPermission.cFactory.create(QDocumentView.class, Void.class, "CanHideShowView");
	
	public static final String cViewNameVariable = "ViewName";
	public static final String cCommentsVariable = "ViewComments";


	QModelDocument getModelDocument();

	String getShortName();
	String getFullName();
	
	boolean isHidden();
	void setHidden(boolean hidden);

	String getNamePrefix();
	
	QDocumentView createCopy();

	public interface Listener extends IPropertyObject.Mutable.Listener
	{
		void nameChanged(QDocumentView sender);
		void hiddenStatusChanged(QDocumentView sender);
	}
	
	/**
	 * No-op adapter, so listeners override only the callbacks they need.
	 */
	public static class ListenerAdapter extends IPropertyObject.Mutable.ListenerAdapter implements QDocumentView.Listener 
	{
		public void hiddenStatusChanged(QDocumentView sender) {
		}

		public void nameChanged(QDocumentView sender) {
		}
	}
}
