/*
 * Check-box menu item that acts as a boolean widget whose inspector action is its Swing action.
 * Every action change goes through setAction, which brackets it with the adapter's before and
 * after hooks. Reads, writes and property changes are passed on to WidgetAdapter, and options are
 * ignored.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class InspectorCheckBoxMenuItem extends JCheckBoxMenuItem implements IWidget<Boolean> {
	public InspectorCheckBoxMenuItem() {
		super();
	}
	
	public InspectorCheckBoxMenuItem(Icon icon) {
		super(icon);
	}

	public InspectorCheckBoxMenuItem(String text) {
		super(text);
	}

	public InspectorCheckBoxMenuItem(Action a) {
		super(a);
	}
	
	public InspectorCheckBoxMenuItem(String text, Icon icon) {
		super(text,icon);
	}
	
	public InspectorCheckBoxMenuItem(String text, boolean selected) {
		super(text,selected);
	}
	
	public InspectorCheckBoxMenuItem(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}
	
	@Override
	public void setInspectorAction(AbstractInspectorAction<Boolean> action) {
		// Going through the overridden setAction makes the adapter hooks run.
		setAction(action);
	}
	
	/**
	 * The JMenuItem constructors call init, so the gap applies whichever constructor is used.
	 */
	@Override
	protected void init(String text, Icon icon) {
		super.init(text,icon);
		// On OS X, a 15-pixel gap separates the icon from the text.
		if (Platform.isOSX()){
			setIconTextGap(15);
		}
	}

	@Override
	public void setAction(Action action) {
		// The adapter sees the widget both before and after Swing installs the action.
		WidgetAdapter.<IWidget<Boolean>,Boolean>willSetAction(this,action);
		super.setAction(action);
		WidgetAdapter.<IWidget<Boolean>,Boolean>didSetAction(this,action);
	}

	@Override
	@SuppressWarnings("unchecked")
	public AbstractInspectorAction<Boolean> getInspectorAction() {
		return (AbstractInspectorAction<Boolean>)getAction();
	}

	@Override
	public Boolean getValue() {
		return WidgetAdapter.getBooleanValue(this);
	}

	@Override
	public void setValue(Boolean value) {
		WidgetAdapter.setValue(this,value);
	}
	
	@Override
	public void setOptions(Collection<? extends Boolean> values) {
		//Options don't apply, only boolean really makes sense
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this,evt);
	}
}
