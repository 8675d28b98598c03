package com.dornelix.general.ui.api.actions.swing;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.Icon;

/**
 * This provides an abstract implementation of AbstractSubxAction to provide IInspectorAction capability (you
 * call it and give it a value, it does something with it or returns it).
 * <br>
 *
 */
public abstract class AbstractInspectorAction<T> extends AbstractSubxAction {

    /** property name used when the action is done performing. Listener will get the property change */
    public static final String cActionPerformedProperty = "ActionPerformed";

    /** property name used to set the current value for the action */
    public static final String cInspectableValueProperty = "CurrentValue";
    /** property name used to set the current options for the action */
    public static final String cInspectableOptionsProperty = "CurrentOptions";

    /** name of the property used when a value has been set */
    public static final String cLastSetValueProperty = "LastSetValue";

    /**
     * constructor used by sub classes
     */
    public AbstractInspectorAction() {
    }


    /**
     * constructor used by sub classes
     * @param name the name to call the action
     */
    public AbstractInspectorAction(String name) {
        this();
        setName(name);
    }

    /**
     * constructor used by sub classes
     * @param icon the icon to show for the action
     */
    public AbstractInspectorAction(Icon icon) {
        this();
        setIcon(icon);
    }

    /**
     * retrieve the current value for the action
     *
     * @return the current value
     */
    public T getCurrentValue() {
        // Unchecked cast: a value of another type stored under cInspectableValueProperty fails
        // only where the caller uses it as T.
        return (T) getValue(cInspectableValueProperty);
    }

    /**
     * set the current value for the action
     * @param value the value to set
     */
    public void setCurrentValue(T value) {
        Object current = getCurrentValue();
        //this is here so that the property does not get set if the new value equals the old value
        if (!ObjectUtilities.equals(value, current)) {
            putValue(cInspectableValueProperty, value);
        }
    }

    /**
     * called before the action is performed.
     *
     * @param e the action that occurred to cause this method to be called.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    protected void willPerformAction(ActionEvent e) {
        // The source counts as a widget only if IWidget.Utilities adapts it; otherwise the stored
        // value is left unchanged.
        IWidget<T> widget = (IWidget<T>) IWidget.Utilities.getAsWidget(e.getSource());
        if (widget != null) {
            // Written with putValue directly, skipping setCurrentValue's equality check, so the
            // widget's value is stored before performAction runs.
            putValue(cInspectableValueProperty, widget.getValue());
        }
        super.willPerformAction(e);
    }

    /**
     * called after the action is done doing its job.
     *
     * @param e the action that occurred to cause this method to be called.
     */
    @Override
    protected void didPerformAction(ActionEvent e) {
        super.didPerformAction(e);
        // Fired after super finishes. Null old and new values always pass the change filter, so
        // listeners hear ActionPerformed on every run.
        firePropertyChange(cActionPerformedProperty, null, null);
    }

    /**
     * return a collection of things that can be set into the current value of the action
     * @return a collection with the options that are associated with the action
     */
    public Collection<? extends T> getCurrentOptions() {
        return (Collection<? extends T>) getValue(cInspectableOptionsProperty);
    }

    /**
     * This sets the current options for the inspection itemsSelected
     * @param value the options that can be inspected
     */
    public void setCurrentOptions(Collection<? extends T> value) {
        Collection<? extends T> current = getCurrentOptions();
        // Null replaces existing options; null over null does nothing.
        boolean setValue = (value == null) && (current != null);
        if (!setValue) {
            // equals is called on the new collection, so the outcome depends on its type: a Set
            // never equals a List, so a Set argument is stored every time.
            setValue = (value != null) && !value.equals(current);
        }
        if (setValue) {
            putValue(cInspectableOptionsProperty, CollectionUtilities.createArrayList(value));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void synchronize(PropertyChangeListener listener) {
        // Order sent: options, value, visibility, then enabled from super, so a listener holds the
        // choices before the value arrives.
        sync(listener, cInspectableOptionsProperty, getCurrentOptions());
        sync(listener, cInspectableValueProperty, getCurrentValue());
        sync(listener, cVisibleProperty, isVisible());
        super.synchronize(listener);
    }
}
