/*
 * Declares the registry that maps properties to editor factories and inspector actions, with a
 * shared instance taken from PropertyEditorRegistry. Factories can be registered per class and
 * property name, per property object or per value class. Editors are looked up for a property
 * within a given inspector. NullPropertyEditor shows a value as a label.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.ui.api.property.IPropertyEditor;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.internal.property.PropertyEditorRegistry;

import java.util.Collection;

public interface XPropertyEditorRegistry
{
    public static final XPropertyEditorRegistry cInstance = PropertyEditorRegistry.instance();

    public void register(Class<? extends IPropertyObject> clazz, String propertyName,
            PropertyEditorFactory factory);

    public void register(XProperty<?, ?> property, PropertyEditorFactory factory);

    public void register(Class<?> clazz, PropertyEditorFactory factory);

    public void unregister(XProperty<?, ?> property);

    public void unregister(Class<?> clazz);

    public IPropertyEditor<?> getPropertyEditor(XProperty<?, ?> property, XPropertyInspectorWidget inspector);

    public <T extends IPropertyObject> IPropertyEditor<?> getPropertyEditor(Class<T> clazz,
            String propertyName, XPropertyInspectorWidget inspector);

    public <V> void register(XProperty<?, V> property, AbstractSwingContextAction<V> action);

    public <V> AbstractSwingContextAction<V> getAction(XProperty<?, V> property);

    public Collection<PropertyEditorFactory> getAllEntries();

    public static class NullPropertyEditor extends AbstractValueBasedPropertyEditor<String> {
        /**
         * val must not be null, because its string form becomes the label text at construction.
         */
        public NullPropertyEditor(Object val)
        {
            super(new Label(val.toString()));
        }

        /**
         * Maps any non-null value to its string form and null to null.
         */
        protected String getDelegateForValue(Object value)
        {
            if (value != null) {
                return value.toString();
            }

            return null;
        }

        /**
         * Stopping an edit is reported as a cancel, so listeners see a cancel instead of a stop.
         */
        protected void fireEditingStopped()
        {
            fireEditingCanceled();
        }
    }
}
