package com.dornelix.canvas.ui.internal.handler;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.ui.api.IHandleUI;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.AbstractHandleUI;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Map;

/**
 * The Class HandleRegistry.
 * <p/>
 * Use HandleRegistry.instance().register(..., ...) to register a new IHandleUI factory, where the
 * first argument is the Handle type, and the second argument is the UI factory.
 */
public class HandleRegistry {

    /**
     * The Class HandleUIFactory.
     */
    private class HandleUIFactory extends GenericFactory<IHandleUI> {

        /**
         * Instantiates a new handle u i factory.
         *
         * @param clazz
         *            the clazz
         */
        public HandleUIFactory(Class<? extends IHandleUI> clazz) {
            // Raw cast bridges Class<? extends IHandleUI> to the Class<IHandleUI> that
            // GenericFactory takes.
            super((Class) clazz);
        }

        /**
         * Creates the.
         *
         * @param handle
         *            the handle
         * @param objectUI
         *            the object ui
         * @return the i handle ui
         */
        public IHandleUI create(IHandle handle, XCanvasObjectUI objectUI) {
            // Each call builds a new UI instance and binds it to the given handle and object UI.
            // Nothing is cached.
            IHandleUI ui;
            ui = create();
            ui.setHandle(handle);
            ui.setObjectUI(objectUI);
            return ui;
        }

    }

    /** The Constant sInstance. */
    private static final HandleRegistry sInstance = new HandleRegistry();

    /**
     * Instance.
     *
     * @return the handle registry
     */
    public static HandleRegistry instance() {
        // One shared registry, created when the class is initialized, so extension loading runs
        // once.
        return sInstance;
    }

    /**
     * Instantiates a new handle registry.
     */
    private HandleRegistry() {
        // Instance fields such as map are initialized before this body runs, so register works
        // here even though map is declared below.
        initializeExtension();
    }

    /** Map between handle type and handle UIFactory. */
    private final Map<Class<? extends IHandle>, HandleUIFactory> map = CollectionUtilities
            .createHashMap();

    /**
     * Registers a Handle as being a specific handle type.
     *
     * @param clazz
     *            the clazz
     * @param factory
     *            the factory
     */
    public void register(Class<? extends IHandle> clazz, HandleUIFactory factory) {
        // A later registration for the same handle type replaces the earlier factory.
        map.put(clazz, factory);
    }

    /**
     * Unregister.
     *
     * @param clazz
     *            the clazz
     */
    public void unregister(Class<? extends IHandle> clazz) {
        map.remove(clazz);
    }

    /**
     * Gets the handle ui.
     *
     * @param handle
     *            the handle
     * @param objectUI
     *            the object ui
     * @return the handle ui
     */
    public IHandleUI getHandleUI(IHandle handle, XCanvasObjectUI objectUI) {
        HandleUIFactory factory;
        // An exact class match wins first. Otherwise any registered supertype is used. If several
        // supertypes match, the last one met in HashMap iteration wins, so registration order does
        // not decide among them.
        factory = map.get(handle.getClass());
        if (factory == null) {
            for (Map.Entry<Class<? extends IHandle>, HandleUIFactory> entry : map.entrySet()) {
                if (entry.getKey().isAssignableFrom(handle.getClass())) {
                    factory = entry.getValue();
                }
            }
        }
        // With no factory, a plain AbstractHandleUI is returned, so the result is never null.
        return factory == null ? new AbstractHandleUI(handle, objectUI) : factory.create(handle,
                objectUI);
    }

    /**
     * Gets the element name.
     * 
     * @return the element name
     */
    protected String getElementName() {
        return "handle";
    }

    /**
     * Gets the extension point.
     * 
     * @return the extension point
     */
    protected String getExtensionPoint() {
        return "handles";
    }

    /**
     * Gets the namespace.
     * 
     * @return the namespace
     */
    protected String getNamespace() {
        return "com.dornelix.canvas.ui";
    }

    /**
     * Initialize extension.
     */
    protected void initializeExtension() {
        String ns, ep, eleName;
        ns = getNamespace();
        ep = getExtensionPoint();
        eleName = getElementName();
        // Only elements named "handle" under the "handles" extension point of "com.dornelix.canvas.ui"
        // register a mapping. Each maps a handleType class to a handleUIType class.
        Extension[] extensions = Extension.getExtensions(ns, ep);

        for (Extension extension : extensions) {
            Element[] elements = extension.getElements();
            for (Element element : elements) {
                if (element.getName().equals(eleName)) {
                    try {
                        Element e = element;
                        // Class attributes are resolved inside doPrivileged, under this code's own
                        // permissions rather than those of its callers.
                        AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {

                            public Void run() throws Exception {
                                Class<? extends IHandle> handleType;
                                handleType = ObjectUtilities
                                        .castClass(e.getClassAttribute("handleType"));
                                Class<? extends IHandleUI> handleUIType;
                                handleUIType = ObjectUtilities.castClass(e
                                        .getClassAttribute("handleUIType"));
                                HandleUIFactory factory = new HandleUIFactory(handleUIType);
                                HandleRegistry.this.register(handleType, factory);
                                return null;
                            }
                        });
                    } catch (Exception e) {
                        // A failing element is reported and skipped. The remaining elements and
                        // extensions still load.
                        SoftException.raise("com.dornelix.general.ui.PropertyEditorRegistry",
                                "While loading Property Editors", e);
                    }
                }
            }
        }
    }

    /**
     * Gets the all entries.
     *
     * @return the all entries
     */
    public Collection<HandleUIFactory> getAllEntries() {
        // This is the map's live value view, so later register or unregister calls show through
        // it.
        return map.values();
    }
}
