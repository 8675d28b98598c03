/*
 * A plain JButton widget whose value lives in its AbstractInspectorAction. setValue and getValue
 * read and write the action's current value, Boolean values also set the button model's selected
 * state, and offered options are ignored.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JButton;

public class Button<T> extends JButton implements IWidget<T> {

    public static <T> Button<T> createFromAction(AbstractInspectorAction<T> action) {
        return new Button<T>(action);
    }

    public Button(AbstractInspectorAction<T> action) {
        super(action);
    }

    public void setAction(Action action) {
        // WidgetAdapter is told before and after the swap, around JButton's own reconfiguration of
        // text, icon and enabled state from the new action.
        WidgetAdapter.willSetAction(this, action);
        super.setAction(action);
        WidgetAdapter.didSetAction(this, action);
    }

    public void setInspectorAction(AbstractInspectorAction<T> action) {
        setAction(action);
    }

    /**
     * @return the inspectorAction
     */
    public AbstractInspectorAction<T> getInspectorAction() {
        // The cast assumes that whatever was passed to setAction is an AbstractInspectorAction.
        return (AbstractInspectorAction<T>) getAction();
    }

    public void propertyChange(final PropertyChangeEvent event) {
        WidgetAdapter.propertyChange(this, event);
    }

    public void setValue(T value) {
        getInspectorAction().setCurrentValue(value);
        // Only Boolean values touch the button model, so its selected state follows the value.
        if (value instanceof Boolean)
            getModel().setSelected((Boolean) value);
    }

    public T getValue() {
        return getInspectorAction().getCurrentValue();
    }

    public void setOptions(Collection<? extends T> values) {
        // currently ignored...
    }

}
