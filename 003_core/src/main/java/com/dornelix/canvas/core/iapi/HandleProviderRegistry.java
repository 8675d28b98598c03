/*
 * A single shared registry of handle providers. Providers are read from the "provider" elements of
 * the handleProviders extension point and grouped by the interface class each element names. The
 * private constructor loads the extensions, and each element arrives through
 * initializeExtensionElement, which fills providerMap. For a given object, every interface group
 * is tried: the object is adapted to that interface, and only if this succeeds does each provider
 * in the group add its handles.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHandleProvider;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.framework.Element;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandleProviderRegistry extends AbstractExtensionRegistry<IHandleProvider<?>> {
	private Map<Class<?>, List<IHandleProvider<?>>> providerMap = new HashMap<Class<?>, List<IHandleProvider<?>>>();
	private static final HandleProviderRegistry sInstance = new HandleProviderRegistry();

	public static final HandleProviderRegistry instance() {
		return sInstance;
	}
		
	private HandleProviderRegistry() {
		initializeExtensions();
	}
	
	/**
	 * The list is rebuilt on each call. Handles come out in HashMap iteration order across
	 * interfaces, and in registration order within one interface.
	 */
	public List<? extends IHandle> getAllRegisteredHandles(XCanvasObject object) {
		List<IHandle> list = CollectionUtilities.createArrayList();
		
		for (Map.Entry<Class<?>, List<IHandleProvider<?>>> entry : providerMap.entrySet()) {
			utilizeProvider(object, entry.getKey(), entry.getValue(), list);
		}
		
		return list;
	}

	@SuppressWarnings("unchecked")
	private <T> void utilizeProvider(XCanvasObject object, Class<?> clazz, List<IHandleProvider<?>> providers, List<IHandle> handles) {
		Class<T> objClass = ObjectUtilities.castClass(clazz);
		Class<IHandleProvider<T>> providerClass = ObjectUtilities.castClass(IHandleProvider.class);
		List<IHandleProvider<T>> p = CollectionUtilities.cast(providers, providerClass);
		T adaptation = AdaptableUtilities.getInterface(object, objClass);
	
		if (adaptation != null) {
			SubxRectangle bounds = object.getObjectBounds();
			for (IHandleProvider<T> provider: p) {
				handles.addAll(provider.getHandlesFor(object, adaptation, bounds));
			}
		}
	}

	protected String getNamespace() {
		return "com.dornelix.canvas.core"; //$NON-NLS-1$
	}

	protected String getExtensionPoint() {
		return "handleProviders"; //$NON-NLS-1$
	}

	protected String getElementName() {
		return "provider"; //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initializeExtensionElement(Element element, IHandleProvider<?> provider) {
		// Providers naming the same interface are appended to a single list in the order they are
		// processed.
		Class<?> clazz = lookupClass(element, "interface"); //$NON-NLS-1$
		if (!providerMap.containsKey(clazz))
			providerMap.put(clazz, CollectionUtilities.<IHandleProvider<?>>createArrayList());
		providerMap.get(clazz).add(provider);
	}

}
