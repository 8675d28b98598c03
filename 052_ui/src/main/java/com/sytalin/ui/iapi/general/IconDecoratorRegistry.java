/*
 * Singleton registry, built eagerly, of icon decorators contributed through an extension point;
 * the element name, extension point and namespace below identify the contributions, and the base
 * registry reads them. getIconDecorators filters the registered decorators for one target and
 * returns clones, so each icon receives decorator instances of its own.
 */
package com.sytalin.ui.iapi.general;

import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collection;
import java.util.List;

/**
 * Singleton registry of decorators contributed as iconDecorator elements under the iconDecorators
 * extension point of com.sytalin.ui.
 */
public class IconDecoratorRegistry extends AbstractExtensionRegistry<IIconDecorator> {
private static IconDecoratorRegistry sInstance = new IconDecoratorRegistry();
public static IconDecoratorRegistry instance() {
	return sInstance;
}
private IconDecoratorRegistry() {
	
}
@Override
protected String getElementName() {
	return "iconDecorator" ;//$NON-NLS-1$
}

@Override
protected String getExtensionPoint() {
	return "iconDecorators";//$NON-NLS-1$
}

@Override
protected String getNamespace() {
	return "com.sytalin.ui";//$NON-NLS-1$
}
public Collection<IIconDecorator> getIconContributors() {
	return getAllEntries();
}

@Override
public void register(String mnemonic, IIconDecorator factory) {
	super.register(mnemonic, factory);
}
@Override
public IIconDecorator unregister(String mnemonic) {
	return super.unregister(mnemonic);
}
/**
 * Returns a new list each call: for every registered decorator whose canDecorate accepts the
 * target, its clone is added in the base registry's order; with no matches the list is empty.
 */
public List<IIconDecorator> getIconDecorators(IHasDecoratedIcon target) {
	List<IIconDecorator> decorators = CollectionUtilities.createArrayList();
	for (IIconDecorator decorator : getAllEntries()) {
		if (decorator.canDecorate(target)) 
			decorators.add(decorator.clone());
	}
	return decorators;
}
}
