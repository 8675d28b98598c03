package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Helper methods shared by IWidget implementations to keep a widget in sync
 * with its AbstractInspectorAction.
 */
public class WidgetAdapter
{
    /**
     * Set the selection state of the button only if the value is non-null.
     */
    public static <T extends AbstractButton & IWidget<Boolean>> void setValue(T button, Boolean value)
    {
        // A null value leaves the current selection unchanged rather than clearing it.
        if (value != null)
            button.getModel().setSelected(value.booleanValue());
    }

    public static Boolean getBooleanValue(AbstractButton button)
    {
        // Never returns null, even though setValue accepts null.
        return Boolean.valueOf(button.getModel().isSelected());
    }

    /**
     * A switch statement to make it easy to listen to property
     * changes on a widget.  Changes of the current value, current options,
     * enabled state and visibility of the widget's action are forwarded
     * to the widget.
     */
    public static <Z> void propertyChange(IWidget<Z> widget, PropertyChangeEvent event)
    {
        if ("CurrentValue".equals(event.getPropertyName()))
        {
            // Each branch rechecks that the widget still has an action and reads the new value
            // from the action, not from the event.
            if (widget.getInspectorAction() != null)
                widget.setValue(widget.getInspectorAction().getCurrentValue());
        }
        else if ("CurrentOptions".equals(event.getPropertyName()))
        {
            if (widget.getInspectorAction() != null)
                widget.setOptions(widget.getInspectorAction().getCurrentOptions());
        }
        else if ("enabled".equals(event.getPropertyName()))
        {
            if (widget.getInspectorAction() != null)
                widget.setEnabled(widget.getInspectorAction().isEnabled());
        }
        else if ("Visible".equals(event.getPropertyName()))
        {
            if (widget.getInspectorAction() != null)
                widget.setVisible(widget.getInspectorAction().isVisible());
        }
    }

    public static void willSetAction(IWidget<?> widget, Action action)
    {
        // Null is allowed and means detach; any other action that is not an inspector action is
        // rejected. The widget stops listening to its old action before the new one is stored.
        if (action != null && !(action instanceof AbstractInspectorAction))
            throw new RuntimeException("Tried to set invalid action on widget: " + action.getClass());
        if (widget.getInspectorAction() != null)
            widget.getInspectorAction().removePropertyChangeListener(widget);
    }

    public static void didSetAction(IWidget<?> widget, Action newAction)
    {
        // Reads the action back from the widget rather than using newAction, so this must run
        // after the widget has stored it.
        AbstractInspectorAction<?> action = widget.getInspectorAction();
        if (action != null)
        {
            action.addPropertyChangeListener(widget);
            // Synchronize runs after the listener is added, so a change made during
            // synchronization is still forwarded to the widget.
            action.synchronize(widget);
        }
    }

    public static void fireAction(IWidget<?> widget)
    {
        fireAction(widget, widget.getInspectorAction());
    }

    /**
     * Fire the given action with the widget as source if it is non-null and enabled.
     * @param widget the source of the event
     * @param specifiedAction The action to fire
     */
    public static void fireAction(IWidget<?> widget, Action specifiedAction)
    {
        // A null or disabled action is skipped silently. The event has the widget as source and no
        // command string.
        if (specifiedAction != null && specifiedAction.isEnabled())
            specifiedAction.actionPerformed(
                    new ActionEvent(widget, ActionEvent.ACTION_PERFORMED, null)
            );
    }
}
