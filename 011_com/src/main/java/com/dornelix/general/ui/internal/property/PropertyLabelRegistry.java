/*
 * Holds display metadata (label, grouping, visibility and order) for each property. The data comes
 * from "entry" elements of the "propertyProperties" extension point and from register calls. get
 * answers for any property: it returns a stored entry or builds a default one. Defaults are
 * cached, except those for properties of classes in an ".internal." package. The label, grouping
 * and visibility accessors all go through get.
 */
package com.dornelix.general.ui.internal.property;

import com.dornelix.framework.Element;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

import java.util.Collection;
import java.util.Map;

/**
 * THIS is the implementation of the XPropertyLabelRegistry interface.<br>
 *
 */
public class PropertyLabelRegistry extends AbstractExtensionRegistry<PropertyLabelEntry> implements XPropertyLabelRegistry {
    /**
     * Created during class initialisation; the constructor's extension scan can use map because
     * field initialisers run before the constructor body.
     */
    private final static PropertyLabelRegistry sInstance = new PropertyLabelRegistry();
    public static final PropertyLabelRegistry instance() { return sInstance; }
    
    /**
     * Keyed by XProperty; holds extension entries, registered entries and cached defaults alike.
     */
    private Map<XProperty<?,?>,PropertyLabelEntry> map = CollectionUtilities.createHashMap();

    private PropertyLabelRegistry() {
        initializeExtensions();
    }
    
    protected String getElementName() { return "entry"; }
    protected String getExtensionPoint() { return "propertyProperties"; }
    protected String getNamespace() { return "com.dornelix.general.ui"; }

    @Override
    protected PropertyLabelEntry createExtensionElement(Element element) throws Exception
    {
        // Elements with any other name yield null and add nothing to map.
        if(element.getName().equals(getElementName()))
        {
            String label = element.getAttribute("label");
            String grouping = element.getAttribute("grouping");
            boolean visibility = ObjectUtilities.convertStringToBoolean(element.getAttribute("visibility"));
            
            PropertyLabelEntry entry = new PropertyLabelEntry(label,grouping,visibility);
            String propertyName = element.getAttribute("property-name");
            Class<IPropertyObject> interfaceClass = lookupClass(element, "interface");
            XProperty<?,?> property = XPropertyIntrospector.cInstance.getProperty(interfaceClass, propertyName);
            // Order may be null; PropertyLabelEntry.compareTo then puts such an entry after
            // ordered entries below 1000 and before those at 1000 or more, e.g. 5, null, 1000.
            entry.order = ObjectUtilities.getIntegerValue(element.getAttribute("order"));
            // A later element for the same property replaces the earlier entry.
            map.put(property, entry);
            return entry;
        }
        
        return null;
    }
    
    public String getLabelFor(XProperty<?,?> property)
    {
        return get(property).label;
    }
    
    public String getGroupingFor(XProperty<?,?> property)
    {
        return get(property).grouping;
    }

    /**
     * Replaces any existing entry, including one from the extension point or a cached default.
     */
    public void register(XProperty<?, ?> property, String label, String grouping, boolean visible, int order) {
        PropertyLabelEntry entry = new PropertyLabelEntry(label, grouping, visible);
        entry.order = order;
        map.put(property, entry);
    }

    public void unregister(XProperty<?, ?> property) {
        map.remove(property);
    }

    public boolean getVisibilityFor(XProperty<?, ?> property) {
        return get(property) == null ? false : get(property).visibility;
    }
    public void setVisibilityFor(XProperty<?, ?> property, boolean value) {
        // Changes the entry in place; for a property on an ".internal." class get builds a fresh
        // entry on each call, so the change is not kept.
        if (get(property) != null) get(property).visibility = value;
    }

    /**
     * Lookup order: stored entry; then a hidden entry named after the full class for ".internal."
     * classes; then a hidden entry with the raw name for IHasAnonymousProperties; otherwise a
     * visible entry with human-readable names, plus a warning.
     */
    public PropertyLabelEntry get(XProperty<?,?> property) {
        PropertyLabelEntry entry = map.get(property);
        if (entry != null) return entry;
        
        Class<?> iface = property.getTargetClass();
        String target = iface.getName();
        if (target.contains(".internal.")) {
            // Returned without caching, so it is rebuilt on every call.
            return new PropertyLabelEntry(target, "Internal", false);
        }
        if (iface == IHasAnonymousProperties.class) {
            entry = new PropertyLabelEntry(property.getName(), iface.getSimpleName(), false);
        }
        else {
            Logger.getLogger("com.dornelix.general.ui.iapi.property.PropertyLabelRegistry")
                .log(Level.cWarning, "WARNING: Unregistered property - " + property.getName() + " on interface " + iface.getSimpleName());
            // Because this default is cached below, the warning is logged once per property; the
            // entry carries no order.
            entry = new PropertyLabelEntry(StringUtilities.getHumanReadableLabel(property.getName()), StringUtilities.getHumanReadableLabel(iface.getSimpleName()), true);
        }
        
        map.put(property, entry);
        return entry;
    }

    public Collection<XProperty<?, ?>> getAllRegisteredProperties() {
        // The key set is backed by map, so it reflects later changes and includes properties that
        // only received a cached default.
        return map.keySet();
    }



}
