/*
 * Radio button widget whose Boolean value and action plumbing go through WidgetAdapter. It
 * installs a DefaultButtonModel, which does not toggle the selected state on a click, so
 * fireActionPerformed flips the selection itself before listeners are notified.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

public class RadioButton 
    extends JRadioButton
    implements IWidget<Boolean> {

    public RadioButton(AbstractInspectorAction<Boolean> action) {
        // The model is replaced before the action is set, so the action binds to this model.
        setModel(new DefaultButtonModel());
        setAction(action);
    }

    public void setInspectorAction(AbstractInspectorAction<Boolean> action) {
        setAction(action);
    }

    public void setAction(Action action) {
        WidgetAdapter.willSetAction(this, action);
        super.setAction(action);
        WidgetAdapter.didSetAction(this, action);
    }

    public AbstractInspectorAction<Boolean> getInspectorAction() {
        return (AbstractInspectorAction<Boolean>)getAction();
    }

    public Boolean getValue() {
        return WidgetAdapter.getBooleanValue(this);
    }

    public void setValue(Boolean value) {
        WidgetAdapter.setValue(this, value);
    }

    public void setOptions(Collection<? extends Boolean> values) {
    }

    public void propertyChange(PropertyChangeEvent event) {
        WidgetAdapter.propertyChange(this, event);
    }

    protected void fireActionPerformed(ActionEvent event) {
        // Flipping first means listeners see the new state; each fired action toggles the
        // selection once.
        setSelected(!isSelected());
        super.fireActionPerformed(event);
    }
}
