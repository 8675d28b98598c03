/*
 * Wraps a JSpinner in a plain JComponent so it can act as an IWidget over Number values. The value
 * constructors build a SpinnerNumberModel, and the model constructor passes a null action to the
 * action-and-model constructor, which does the setup. Each model change reaches stateChanged,
 * which fires the inspector action through WidgetAdapter. Changes applied while propertyChange
 * runs are marked by the updating flag and are not sent back out. Focus given to the wrapper is
 * passed on to the inner spinner.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Spinner extends JComponent implements IWidget<Number>, ChangeListener{

	public Spinner(double value, double minimum, double maximum, double stepSize) {
		this(new SpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	public Spinner(int value, int minimum, int maximum, int stepSize) {
		this(new SpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	public <V> Spinner(Number value, Comparable<V> minimum, Comparable<V> maximum, Number stepSize) {
		this(new SpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	public Spinner(SpinnerModel model) {
		this(null, model);
	}

	public Spinner(AbstractInspectorAction<Number> action, SpinnerModel model) {
		spinner = new JSpinner(model);
		// The wrapper listens to the spinner's model changes, whether the user or code made them,
		// so this must be in place before any value is pushed in.
		spinner.addChangeListener(this);
		setLayout(new BorderLayout());
		add(spinner, BorderLayout.CENTER);

		// Goes through setAction so WidgetAdapter's before and after hooks run even when the
		// action is null.
		setAction(action);
		
		// The wrapper can receive focus itself, for example by traversal or requestFocus;
		// forwarding it puts the keyboard in the editable spinner.
		FocusListener fl=new FocusAdapter(){
			@Override
			public void focusGained(FocusEvent e){
				spinner.requestFocus();				
			}
		};
		addFocusListener(fl);
	}
	
	protected JSpinner spinner;
	AbstractInspectorAction<Number> action;
	
	public Action getAction() {
		return action;
	}
	
	public void setInspectorAction(AbstractInspectorAction<Number> action) {
		setAction(action);
	}

	/**
	 * willSetAction runs while the old action is still stored and didSetAction runs after the new
	 * one is stored; the argument must be an AbstractInspectorAction<Number> or the cast throws.
	 */
	public void setAction(Action action) {
		WidgetAdapter.willSetAction(this, action);
		this.action = (AbstractInspectorAction<Number>)action;
		WidgetAdapter.didSetAction(this, action);
	}

	public AbstractInspectorAction<Number> getInspectorAction() {
		return action;
	}

	public void setOptions(Collection<? extends Number> values) {}

	/**
	 * True only while an incoming property change is applied, so spinner changes it causes are not
	 * fired back as user actions.
	 */
	boolean updating;
	public void propertyChange(PropertyChangeEvent evt) {
		updating = true;
		try {
			WidgetAdapter.propertyChange(this, evt);
		} finally {
			// Cleared in finally so an exception from the adapter cannot leave the spinner
			// silenced for good.
			updating = false;
		}
	}	
	
	public void stateChanged(ChangeEvent e) {
		if(!updating){
			WidgetAdapter.fireAction(this);
		}
	}
	
	/**
	 * Null is ignored and the spinner keeps its value; outside propertyChange a non-null value
	 * that changes the model also fires the action through stateChanged.
	 */
	public void setValue(Number value) {
		if(value!=null)
			spinner.setValue(value);
	}
	
	public Number getValue() {
		// Assumes the model holds Number values, as SpinnerNumberModel does; any other model
		// passed in must do the same.
		return (Number)spinner.getValue();
	}
	
	public JSpinner getJSpinner(){
		return spinner;
	}
	
	@Override
	public void setEnabled(boolean flag){
		super.setEnabled(flag);
		// Disabling a Swing container does not disable its children, so the inner spinner is set
		// explicitly.
		spinner.setEnabled(flag);
	}
	
	
	@Override
	public Dimension getMaximumSize(){
		// Layouts that honour maximum sizes, such as BoxLayout, then never stretch the spinner
		// past its preferred size.
		return getPreferredSize();
	}

}
