package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.ui.internal.property.PropertyLabelRegistry;

import java.util.Collection;

/**
 * Gives display labels, groupings and visibility for properties. cInstance is the shared registry.
 */
public interface XPropertyLabelRegistry
{
    public static final XPropertyLabelRegistry cInstance = PropertyLabelRegistry.instance();

    public String getLabelFor(XProperty<?, ?> aProperty);

    public String getGroupingFor(XProperty<?, ?> aProperty);

    public boolean getVisibilityFor(XProperty<?, ?> property);

    public void setVisibilityFor(XProperty<?, ?> property, boolean visible);

    public Collection<XProperty<?, ?>> getAllRegisteredProperties();

    /**
     * Registers the label, grouping, visibility and order (within its group) shown for the
     * property, replacing any earlier registration.
     */
    public void register(XProperty<?, ?> property, String label, String grouping, boolean visible, int order);

    public void unregister(XProperty<?, ?> property);

    /**
     * Keeps the property out of view, under its own name.
     */
    public default void registerHidden(XProperty<?, ?> property)
    {
        register(property, property.getName(), null, false, 0);
    }
}
