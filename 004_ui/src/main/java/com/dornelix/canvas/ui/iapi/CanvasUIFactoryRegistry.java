/*
 * Singleton registry of UI factories for canvas objects, loaded by the base extension registry
 * under the namespace, extension point and element name given here. createUI asks each factory in
 * turn until one returns a UI, remembers that factory per concrete model class, and otherwise
 * falls back to an UnknownCanvasObjectUI. Registering or unregistering a factory clears that
 * cache, so later lookups are redone against the current set.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.internal.UnknownCanvasObjectUI;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Iterator;
import java.util.Map;

public class CanvasUIFactoryRegistry extends AbstractExtensionRegistry<ICanvasObjectUIFactory<?>> {

    /**
     * Created eagerly when the class loads; instance returns this one object.
     */
    private static final CanvasUIFactoryRegistry sInstance = new CanvasUIFactoryRegistry();

    public static final CanvasUIFactoryRegistry instance() {
        return sInstance;
    }

    /**
     * Hide ctor.
     */
    private CanvasUIFactoryRegistry() {
        super();
    }

    /**
     * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getElementName()
     */
    @Override
	protected String getElementName() {
        return "ui-factory"; //$NON-NLS-1$
    }

    /**
     * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getExtensionPoint()
     */
    @Override
	protected String getExtensionPoint() {
        return "uiFactories"; //$NON-NLS-1$
    }

    /**
     * @see com.dornelix.general.core.iapi.AbstractExtensionRegistry#getNamespace()
     */
    @Override
	protected String getNamespace() {
        return "com.dornelix.canvas.ui"; //$NON-NLS-1$
    }

    /**
     * Map from the concrete model class to the factory that created its UI.
     * This is used to cache the lookups.
     */
    protected Map<Class<? extends XCanvasObject>, ICanvasObjectUIFactory<?>> factoriesByModel;

    /**
     * Built lazily, because register and unregister reset the map to null.
     */
    private Map<Class<? extends XCanvasObject>, ICanvasObjectUIFactory<?>> getFactoryMap() {
        if (factoriesByModel == null) {
            factoriesByModel = CollectionUtilities.createHashMap();
        }
        return factoriesByModel;
    }

    public XCanvasObjectUI createUI(XCanvasObject model) {
        if (model == null) {
            // Null is rejected up front, since the cache is keyed by model.getClass().
            throw new NullPointerException("Cannot display a null object in the canvas"); //$NON-NLS-1$
        }

        // The key is the exact runtime class, so a subclass gets its own entry even when its
        // superclass is already cached.
        ICanvasObjectUIFactory<?> factory = getFactoryMap().get(model.getClass());
        if (factory != null) {
            // A cached factory is called directly, and its result is returned without trying the
            // other factories.
            return factory.createUIFor(model);
        } else {
            // Factories are tried in getAllEntries order; the first non-null UI wins, so earlier
            // entries take priority.
            Iterator<ICanvasObjectUIFactory<?>> iterator = getAllEntries().iterator();

            while (iterator.hasNext()) {
                factory = iterator.next();
                XCanvasObjectUI obect = factory.createUIFor(model);
                if (obect != null) {

                    // Only a factory that produced a UI is cached, so a class no factory handles
                    // is searched again on every call.
                    getFactoryMap().put(model.getClass(), factory);
                    return obect;
                }
            }
        }

        /*
         * returns default display object
         */
        return new UnknownCanvasObjectUI();
    }

    /**
     * @see com.dornelix.general.core.iapi.registry.IExtensionRegistry#register(java.lang.String,
     *      java.lang.Object)
     */
    @Override
    public void register(String id, ICanvasObjectUIFactory<?> entry) {
        // The cache is cleared after registering, since a new factory may claim classes already
        // mapped to another one.
        super.register(id, entry);
        /*
         * reset the class map to null...
         */
        factoriesByModel = null;
    }

    /**
     * @see com.dornelix.general.core.iapi.registry.IExtensionRegistry#unregister(java.lang.String)
     */
    @Override
    public ICanvasObjectUIFactory<?> unregister(String id) {
        // Cleared before removal, so no cached mapping can still point at the removed factory.
        factoriesByModel = null;
        return super.unregister(id);
    }
}
