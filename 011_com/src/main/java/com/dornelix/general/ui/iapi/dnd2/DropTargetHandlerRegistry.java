/*
 * Gathers IDropTargetHandler factories from the "dropTargetHandlers" extension point and indexes
 * them by each element's "target-class". getHandlers resolves the factories for a class through
 * getAllFactories, which merges those declared for the class itself, then for its interfaces, then
 * for its superclass chain. It creates one handler per factory and binds it to the target. Both
 * maps are static and shared by all callers, and loading the entries must happen before any
 * lookup.
 */
package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.framework.Element;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;
import com.dornelix.general.ui.api.dnd.IDropTargetHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A <code>DropTargetHandlerRegistry</code> provides class based lookup
 * for objects which implement the <code>IDropTargetHandler</code> interface.
 * This is a singleton implementation.
 */
public class DropTargetHandlerRegistry
extends AbstractFactoryExtensionRegistry<IDropTargetHandler> {
    
    /**
     * Static initializers run in textual order, so the instance is built before the two maps below
     * are assigned.
     */
    private static DropTargetHandlerRegistry sInstance;
    static {
        sInstance = new DropTargetHandlerRegistry();
    }
    /**
     * Holds only direct registrations, in the order the extension elements were initialized.
     */
    private static Map<Class<?>, List<IFactory<IDropTargetHandler>>> classToFactories = 
        CollectionUtilities.createHashMap();
    /**
     * Caches the merged result per class the first time it is asked for; nothing shown here clears
     * it.
     */
    private static Map<Class<?>, List<IFactory<IDropTargetHandler>>> resolvedClassToFactories = 
        CollectionUtilities.createHashMap();
    
    /**
     * An instance of a drop target handler registry.
     */
    public static DropTargetHandlerRegistry instance() { return sInstance; }
    
    protected String getExtensionPoint() { return "dropTargetHandlers"; }
    
    protected String getNamespace() { return "com.dornelix.general.ui"; }
    
    @Override
    protected void initializeExtensionElement(Element element, IFactory<IDropTargetHandler> factory) {
        super.initializeExtensionElement(element, factory);
        
        // Elements without a target class stay registered with the base registry but are not found
        // by getHandlers.
        Class<?> targetClass = lookupClass(element, "target-class");
        if (targetClass != null) {
            List<IFactory<IDropTargetHandler>> factories = classToFactories.get(targetClass);
            if (factories == null) {
                factories = CollectionUtilities.createArrayList();
                classToFactories.put(targetClass, factories);
            }
            factories.add(factory);
        }
    }
    
    /**
     * Returns a list of the handlers registered for this class.
     */
    public <T> List<IDropTargetHandler<? super T>> getHandlers(T target, Class<T> targetClass) {       
        // ensure that the entries are loaded
        getAllEntries();
        List<IDropTargetHandler<? super T>> list = CollectionUtilities.createArrayList();
        List<IFactory<IDropTargetHandler>> factories = getAllFactories(targetClass);
        if (factories != null) {
            for (IFactory<IDropTargetHandler> factory : factories) {
                // A fresh handler is created per factory on each call, so handlers are never
                // shared between targets.
                IDropTargetHandler<? super T> handler = factory.create();
                handler.setTarget(target);
                list.add(handler);
            }
        }
        return list;
    }
    
    /**
     * Gets the set of factories which are bound to this class type.
     */
    private List<IFactory<IDropTargetHandler>> getAllFactories(Class<?> targetClass) {
        List<IFactory<IDropTargetHandler>> list = resolvedClassToFactories.get(targetClass);
        
        if (list == null) {
            list = CollectionUtilities.createArrayList();
            Set<IFactory<IDropTargetHandler>> set = CollectionUtilities.createHashSet();
        
            // add factories for this class
            List<IFactory<IDropTargetHandler>> thisClass =
                classToFactories.get(targetClass);
            
            if (thisClass != null) {
                list.addAll(thisClass);
                set.addAll(thisClass);
            }
        
            // add factories from any interfaces
            for (Class<?> iface : targetClass.getInterfaces()) {
                List<IFactory<IDropTargetHandler>> parentFactories =
                    CollectionUtilities.createArrayList(getAllFactories(iface));
                parentFactories.removeAll(set);
                list.addAll(parentFactories);
                set.addAll(parentFactories);
            }
        
            // add factories from superclass
            if (targetClass.getSuperclass() != null) {
                List<IFactory<IDropTargetHandler>> parentFactories =
                    CollectionUtilities.createArrayList(getAllFactories(targetClass.getSuperclass()));
                parentFactories.removeAll(set);
                list.addAll(parentFactories);
                set.addAll(parentFactories);
            }
            
            // The cached list itself is returned to callers, so changing it would change later
            // lookups for this class.
            resolvedClassToFactories.put(targetClass, list);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public Class<IDropTargetHandler> getProducedType() {
        return IDropTargetHandler.class;
    }
    
}
