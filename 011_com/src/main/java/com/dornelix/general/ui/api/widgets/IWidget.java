package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * A widget that is kept in sync with an AbstractInspectorAction by listening
 * to its property changes.
 */
public interface IWidget<T> extends PropertyChangeListener
{
    /**
     * Set the inspector action this widget is synchronized with.  The widget
     * listens to the action for property changes such as a changed current value.
     */
    public void setInspectorAction(AbstractInspectorAction<T> _action);
    
    /**
     * Get the actual inspector action associated with this widget.
     */
    public AbstractInspectorAction<T> getInspectorAction();
    /**
     * Get the value associated with the widget associated with this 
     * inspector action.  This should convert null or "" 
     * (if the widget represents a string) to a default value appropriate for null.
     */
    public T getValue();
    /**
     * Set the value associated with the widget; this is usually taken from 
     * the inspector action's current value.
     */
    public void setValue(T _value);
    
    /**
     * Configure the values to show on this widget.
     */
    /**
     * The values the widget may choose from; ignored by widgets that have no choices.
     */
    public default void setOptions(Collection<? extends T> _value) {
    }
    /**
     * Enable or disable the widget.
     */
    public void setEnabled(boolean _value);
    
    /**
     * Show or hide the widget.
     */
    public void setVisible(boolean _value);
    
    /**
     * A set of utilities based on adaption.  Add other strongly typed
     * methods here as they become useful.
     */
    public static class Utilities
    {
        /**
         * Get an IWidget for the given object by adaptation.
         */
        public static <T> IWidget<T> getAsWidget(Object object) 
        {
            // The cast is unchecked because adaptation is looked up by the raw IWidget class. T is
            // never verified, so a widget of another value type passes here and fails with a
            // ClassCastException only where one of its values is used as T.
            return (IWidget<T>) AdaptableUtilities.getInterface(object, IWidget.class);
        }
    }
}
