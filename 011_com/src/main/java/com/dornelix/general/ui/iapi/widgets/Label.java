/*
 * A JLabel used as a string widget: its value is its text, and its action is held as an inspector
 * action whose changes go through WidgetAdapter.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Label extends JLabel implements IWidget<String> {
	
	AbstractInspectorAction<String> action;
	
	public Label(String text) {
		this(text, null);
	}
	
	public Label(String text, AbstractInspectorAction<String> action) {
		super(text);
		// The action's current value is seeded from the starting text only when both are non-null.
		if (action != null && text != null) {
			action.setCurrentValue(text);
		}
		setAction(action);
	}

	public Label(String text, AbstractInspectorAction<String> action, ImageIcon icon, ImageIcon iconDisabled) {
		this(text, action);
		setIcon(icon);
		setDisabledIcon(iconDisabled);
	}
	
	public Action getAction() {
		return action;
	}

	public void setInspectorAction(AbstractInspectorAction<String> action) {
		setAction(action);
	}
	
	/**
	 * WidgetAdapter runs before and after the field changes. The cast means the action must be an
	 * AbstractInspectorAction or null; any other Action causes a ClassCastException.
	 */
	public void setAction(Action action) {
		WidgetAdapter.willSetAction(this, action);
		this.action = (AbstractInspectorAction<String>)action;
		WidgetAdapter.didSetAction(this, action);
		
	}

	public AbstractInspectorAction<String> getInspectorAction() {
		return action;
	}

	public String getValue() {
		return getText();
	}

	public void setOptions(Collection<? extends String> values) {
		
	}

	public void setValue(String value) {
		setText(value);
	}
	
	/**
	 * Property changes are left to WidgetAdapter, with this label as the widget.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}

}
