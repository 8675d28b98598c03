package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;

/**
 * An abstract implementation of {@link IMultipleWidget}.
 */
public abstract class AbstractMultipleWidget<T> extends UpdatablePanel implements IMultipleWidget<T> {

    /** Get the action associated with this widget */
    protected AbstractInspectorAction<Collection<T>> action;

    /** Currently firing an action. */
    protected boolean firing = false;

    public AbstractMultipleWidget() {
        // The cast selects the action constructor; the widget starts with no action.
        this((AbstractInspectorAction<Collection<T>>) null);
    }

    public AbstractMultipleWidget(AbstractInspectorAction<Collection<T>> action) {
        setInspectorAction(action);
    }

    /**
     * Fire the action associated with this component.
     */
    public void fireAction() {
        // firing stays true only while the action runs and is cleared even if it throws. update()
        // then runs with the flag cleared, and only after a normal return.
        firing = true;
        try {
            WidgetAdapter.fireAction(this);
        } finally {
            firing = false;
        }
        update();
    }

    /** Set the action for this widget */
    public void setInspectorAction(AbstractInspectorAction<Collection<T>> action) {
        setAction(action);
    }

    /** Get the action for this widget */
    public AbstractInspectorAction<Collection<T>> getInspectorAction() {
        return action;
    }

    /**
     * Ensure this panel properly updates when its action is updated.
     */
    public void setAction(AbstractInspectorAction<Collection<T>> newAction) {
        WidgetAdapter.willSetAction(this, newAction);
        action = newAction;
        WidgetAdapter.didSetAction(this, newAction);
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    public Action getAction() {
        return action;
    }

    public void setOptions(Collection<? extends Collection<T>> values) {
        // Only the first collection among the options is used. A null or empty argument gives
        // empty options.
        if (values != null && values.size() > 0) {
            setValueOptions(values.iterator().next());
        } else {
            setValueOptions(new ArrayList<T>());
        }
    }

    /** Get this widget's singular value. */
    public Collection<T> getValue() {
        // The widget's single value is the whole collection of values.
        return getValues();
    }

    /** Set this widget's singular value. */
    public void setValue(Collection<T> value) {
        setValues(value);
    }

    public abstract void setValueOptions(Collection<? extends T> values);

}
