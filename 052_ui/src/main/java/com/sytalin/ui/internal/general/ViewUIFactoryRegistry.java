/*
 * Singleton registry of view UI factories, read from the "viewUIFactories" extension point in the
 * "com.sytalin.ui" namespace; createUI asks each factory in turn whether it handles a view.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.api.view.IViewUIFactory;
import com.sytalin.ui.api.view.QViewUIFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

public class ViewUIFactoryRegistry extends AbstractFactoryExtensionRegistry<IViewUI> 
	implements QViewUIFactoryRegistry 
{
	private static final ViewUIFactoryRegistry sInstance =
		new ViewUIFactoryRegistry();
	
	public final static ViewUIFactoryRegistry instance() {
		return sInstance;
	}

	@Override
	protected String getExtensionPoint() {
		return "viewUIFactories";
	}

	@Override
	protected String getNamespace() {
		return "com.sytalin.ui";
	}

	@Override
	public Class<IViewUI> getProducedType() {
		return IViewUI.class;
	}

	/**
	 * The first entry, in getAllEntries order, whose isFactoryForView accepts the view builds the
	 * UI. Null means no factory matched. Every entry is cast to IViewUIFactory.
	 */
	public IViewUI createUI(QDocumentView model) {
		IViewUIFactory<?> factory = null;
		for (IFactory<?> f : this.getAllEntries()) {
			factory = (IViewUIFactory<?>) f;
			if (factory.isFactoryForView(model)) {
				return factory.createUIForView(model);
			}
		}
		return null;
	}
}
