/*
 * Base class for panel-based widgets that keep their own inspector action and forward property
 * changes to WidgetAdapter. fireAction sets the firing flag for the duration of
 * WidgetAdapter.fireAction, so subclasses can tell whether a change comes from their own firing,
 * and then calls update.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;

public abstract class PanelWidget<T>
    extends WidgetPanel
    implements IWidget<T> {

    protected AbstractInspectorAction<T> action;
    /**
     * True only while WidgetAdapter.fireAction runs inside fireAction.
     */
    protected boolean firing = false;

    public PanelWidget() {
        this(null);
    }

    public PanelWidget(AbstractInspectorAction<T> action) {
        setInspectorAction(action);
    }
    
    public void fireAction() {
        firing = true;
        try {
            WidgetAdapter.fireAction(this);
        } finally {
            firing = false;
        }
        update();
    }

    public void setInspectorAction(AbstractInspectorAction<T> action) {
        setAction(action);
    }

    public AbstractInspectorAction<T> getInspectorAction() {
        return action;
    }

    public void setAction(AbstractInspectorAction<T> action) {
        WidgetAdapter.willSetAction(this, action);
        this.action = action;
        WidgetAdapter.didSetAction(this, action);
    }

    public void setOptions(Collection<? extends T> values) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
    }

    /**
     * Returns the same action as getInspectorAction, typed as a Swing Action.
     */
    public Action getAction() {
        return action;
    }
}
