/*
 * Plain menu item used as a boolean widget; its Swing action doubles as its inspector action.
 * setAction brackets the change with the adapter's hooks, and value access is delegated to
 * WidgetAdapter. Property changes are also passed to the adapter, except for the short
 * description, which becomes the tooltip.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class InspectorMenuItem extends JMenuItem implements IWidget<Boolean> {	
	/**
	 * Protected, so only subclasses can build an item without an action.
	 */
	protected InspectorMenuItem(){
		super();
	}
	
	public InspectorMenuItem(Action a){
		super(a);
	}

	@Override
	public void setInspectorAction(AbstractInspectorAction<Boolean> action) {
		// Routes through setAction so the adapter hooks run.
		setAction(action);
	}

	@Override
	public void setAction(Action action) {
		WidgetAdapter.<IWidget<Boolean>,Boolean>willSetAction(this,action);
		super.setAction(action);
		WidgetAdapter.<IWidget<Boolean>,Boolean>didSetAction(this,action);
	}

	@Override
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
		// "ShortDescription" is the key of Action.SHORT_DESCRIPTION, so a new description becomes
		// the tooltip; other properties go to the adapter.
		if ((evt.getPropertyName().equals("ShortDescription"))) {
			this.setToolTipText((String)evt.getNewValue());
		} else {
			WidgetAdapter.propertyChange(this,evt);
		}
	}
}
