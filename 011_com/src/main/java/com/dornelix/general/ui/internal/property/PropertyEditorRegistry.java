/*
 * Keeps one shared registry that maps properties, or property value types, to factories that build
 * editors, and also maps properties to Swing context actions. When the class is first used, the
 * constructor scans the "propertyEditors" extension point in the "com.dornelix.general.ui"
 * namespace and registers a factory for each matching element. Code can add or remove entries
 * later. getPropertyEditor tries a property-specific factory first. It then falls back to an enum
 * editor, a factory registered for the exact value class, or a NullPropertyEditor.
 */
package com.dornelix.general.ui.internal.property;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.property.IPropertyEditor;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.property.EnumEditor;
import com.dornelix.general.ui.iapi.property.PropertyEditorFactory;
import com.dornelix.general.ui.iapi.property.XPropertyEditorRegistry;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is the implementation class for the property editors extension point. Specifically,
 * it's responsible for loading ALL of the property editor extensions that are installed
 * on the runtime classpath, and making them available to plug-ins that choose to use the
 * extension.<br>
 */
public class PropertyEditorRegistry implements XPropertyEditorRegistry {
    
    /**
     * Built eagerly during class initialisation, so the extension scan runs once, on first access
     * to the class.
     */
    private final static XPropertyEditorRegistry sInstance = new PropertyEditorRegistry();
    
    public static XPropertyEditorRegistry instance() { return sInstance; }
    /**
     * Instance field initialisers run before this body, so the maps declared below already exist
     * when initializeExtension fills them.
     */
    private PropertyEditorRegistry() {

        // cycle through the framework extension point and initialize any that match us...
        initializeExtension();
    }
    
    /**
     * Per-property factories, consulted before anything else; keys are XProperty objects from
     * XPropertyIntrospector, so lookups rely on their equals and hashCode.
     */
    private final HashMap<XProperty<?,?>, PropertyEditorFactory> editorsByProperty = new HashMap<XProperty<?, ?>, PropertyEditorFactory>();
	/**
	 * Fallback factories keyed by a property's value class; matching is by exact class, so a
	 * factory for a supertype is not used for its subclasses.
	 */
	private final HashMap<Class<?>, PropertyEditorFactory> editorsByType = new HashMap<Class<?>, PropertyEditorFactory>();

    /**
     * Resolves the named property on clazz through the introspector, then registers it like the
     * XProperty overload; a second registration for the same property replaces the first.
     */
    public void register(Class<? extends IPropertyObject> clazz, String propertyName, PropertyEditorFactory factory) {
        register(XPropertyIntrospector.cInstance.getProperty(clazz, propertyName), factory);
    }
	public void register(XProperty<?,?> property, PropertyEditorFactory factory) {
		editorsByProperty.put(property, factory);
	}
	
	/**
	 * Applies to every property whose value class is exactly type, unless that property has its
	 * own factory in editorsByProperty.
	 */
	public void register(Class<?> type, PropertyEditorFactory factory) {
		editorsByType.put(type, factory);
	}

    public void unregister(XProperty<?,?> property) {
        editorsByProperty.remove(property);
    }

    public void unregister(Class<?> type) {
        editorsByType.remove(type);
    }
	
	/**
	 * A per-property factory wins over any type-based one; only when none is stored does
	 * getDefaultEditor decide.
	 */
	public IPropertyEditor<?> getPropertyEditor(XProperty<?,?> property, XPropertyInspectorWidget owner) {
		PropertyEditorFactory factory = editorsByProperty.get(property);
	    if (factory == null) {
	        return getDefaultEditor(property, owner);
	    }
	    else {
	        return factory.create(owner);
	    }
	}
    public <T extends IPropertyObject> IPropertyEditor<?> getPropertyEditor(Class<T> beanType, String name, XPropertyInspectorWidget owner) {
        return getPropertyEditor(XPropertyIntrospector.cInstance.getProperty(beanType, name), owner);
    }
	
    /**
     * If the desired editor isn't found, then return an enum editor if the
     * property is an enum ... or an editor registered for the value type ...
     * or a "NullPropertyEditor" otherwise.
     */
    private IPropertyEditor<?> getDefaultEditor(XProperty<?,?> property, XPropertyInspectorWidget owner) {
        // The enum check comes before the type map, so a factory registered for an enum class is
        // never reached here: any enum-valued property gets an EnumEditor.
        if (Enum.class.isAssignableFrom(property.getValueClass())) {
            return new EnumEditor(property.getValueClass());
        }
        else {
            PropertyEditorFactory factory = editorsByType.get(property.getValueClass());
            // NullPropertyEditor is the last resort when neither the property nor its exact value
            // class has a factory.
            return factory == null ? new NullPropertyEditor(property) : factory.create(owner);
        }
    }
    
    /**
     * Context actions keyed by property, kept apart from the editor maps and not filled by the
     * extension scan.
     */
    private final Map<XProperty<?,?>,AbstractSwingContextAction<?>> actionMap = new HashMap<XProperty<?, ?>, AbstractSwingContextAction<?>>();
    public <V> void register(XProperty<?,V> property, AbstractSwingContextAction<V> action) {
        actionMap.put(property, action);
    }
    
    @SuppressWarnings("unchecked")
    public <V> AbstractSwingContextAction<V> getAction(XProperty<?,V> property) {
        // Returns null when no action is registered; the unchecked cast relies on register's
        // signature tying the action's type parameter to V.
        return (AbstractSwingContextAction<V>)actionMap.get(property);
    }
    

    /**
     * Read by initializeExtension: "editor" elements register by property, "typeEditor" elements
     * register by value type.
     */
    protected String getElementName() { return "editor"; }
    protected String getTypeElementName() { return "typeEditor"; }
    protected String getExtensionPoint() { return "propertyEditors"; }
    protected String getNamespace() { return "com.dornelix.general.ui"; }
    
    protected void initializeExtension() {
        String namespace = getNamespace();
        String extensionPoint = getExtensionPoint();
        String elementName = getElementName();
        String typeElementName = getTypeElementName();
        // Each extension may carry several elements; elements with any other name are skipped.
        Extension[] extensions = Extension.getExtensions(namespace, extensionPoint);
        for (Extension extension : extensions) {
            Element[] elements = extension.getElements();
            for (final Element element : elements) {
                final boolean isType = element.getName().equals(typeElementName);
                if (element.getName().equals(elementName) || isType) {
                    // we've found an extension... plug it into the
                    // framework registry...
                    
                    // any number of properties may be specified for the new
                    // PropertyEditorFactory instance...
         
                    final String attributeName = isType ? "targetType" : "interfaceType";
                    // Only used for "editor" elements, where it names the property looked up on
                    // the interfaceType class.
                    String name = element.getAttribute("name");
    
                    try {
                        final PropertyEditorFactory factory;
                        // the returned value is discarded...
                        AccessController.doPrivileged(
                                Priv.createExecutableExtension(element, "class"));
                                    
                        // For a typeEditor this is the targetType value class; for an editor it is
                        // the interface that owns the named property.
                        Class<IPropertyObject> type = 
                            AccessController.doPrivileged(new PrivilegedExceptionAction<Class<IPropertyObject>>() {
                                public Class<IPropertyObject> run() throws Exception {
                                    return ObjectUtilities.cast(element.getClassAttribute(attributeName));
                                }
                            });
                        
                        // first, let's collect up any initialization params that have been configured
                        Map<String,Object> map = CollectionUtilities.createHashMap();
                        // Child property elements become factory parameters: a key of "class"
                        // turns value into a loaded Class, and any other key keeps value as a
                        // string; a repeated key keeps its last value.
                        Element[] properties = element.getChildElements("property");
                        for (Element ele : properties) {
                            String key = ele.getAttribute("key");
                            Object value;
                            if ("class".equals(key)) {
                                try {
                                    value = ele.getClassAttribute("value");
                                }
                                catch (Throwable t) {
                                    // A class that fails to load ends processing of this element
                                    // through the outer catch, not the whole scan.
                                    throw new RuntimeException(t);
                                }
                            }
                            else {
                                value = ele.getAttribute("value");
                            }
                            map.put(key, value);
                        }
                        
                        // The editor class comes from the element's "class" attribute; lookupClass
                        // throws a RuntimeException naming that attribute if loading fails.
                        Class<IPropertyEditor<?>> clazz = (Class<IPropertyEditor<?>>)lookupClass(element, "class");
                        factory = new PropertyEditorFactory(clazz, map);
                        if (isType) {
                            register(type, factory);
                        }
                        else {
                            register(type, name, factory);
                        }
                    }
                    // report the failure and continue with the rest of the extensions
                    catch (Throwable e) {
                        // Nothing is registered for the failed element, and any earlier
                        // registration under the same key stays in place.
                        SoftException.raise("com.dornelix.general.ui.PropertyEditorRegistry", Level.cSevere, "While loading Property Editors", e);
                    }
                }
            }
        }
    }
    
    /**
     * Loads the class named by attribute inside a privileged block and turns any failure into a
     * RuntimeException whose message gives the attribute and its raw value.
     */
    protected Class<?> lookupClass(final Element element, final String attribute) {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<Class<?>>() {
                  public Class<?> run() throws Exception {
                      return element.getClassAttribute(attribute);
                  }});
        }
        catch (Exception e) {
            throw new RuntimeException("Cannot find " + attribute + " class: " + element.getAttribute(attribute));
        }
    }

    /**
     * Collects the factories of both maps into a set built on each call, so a factory stored under
     * several keys appears once.
     */
    public Collection<PropertyEditorFactory> getAllEntries() {
        Set<PropertyEditorFactory> editors = CollectionUtilities.createHashSet();
        editors.addAll(editorsByProperty.values());
        editors.addAll(editorsByType.values());
        return editors;
    }

}
