package com.sytalin.core.api.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.internal.view.CustomViewFactoryRegistry;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * An instance implementing IView is an object which can
 * reside in a custom view of a document.
 */

public interface IView 	extends IPluginReferencable, IAdaptable, IXMLable, SubxPublicCloneable
{
	/**
	 * Factory registry for views, from the internal CustomViewFactoryRegistry singleton.
	 */
	IFactoryRegistry<IView> cRegistry = CustomViewFactoryRegistry.instance();
	
	/**
	 * Marker interface with no members.
	 */
	public interface IPrintable
	{
	}

/** passed to the view when it gets set up */

	public interface QViewContext extends IHasAnonymousProperties
	{
		QModelDocument getModelDocument();
		QCustomView getDocumentView();
	}

	/**
	 * Pairs with tearDown.
	 */
	void setup(QViewContext inContext);
	void tearDown();

	String getNamePrefix();

	IView clone();
}
