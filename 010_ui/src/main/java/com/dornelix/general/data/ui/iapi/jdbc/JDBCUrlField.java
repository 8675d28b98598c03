/*
 * Holds a JDBC URL that the user edits either by typing into a text field or through a dialog
 * built around a URL configuration pane. Both paths end in fire, which checks the URL against the
 * driver registry before it can become the value. The text field shows the inspector action's
 * current value, while the dialog edits a local copy that is committed only on OK. update and
 * setValue replace the stored value directly, without the driver check.
 */
package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.actions.AbstractVoidAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.jdbc.core.iapi.DriverRegistry;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Field for handling JDBC URLs entered by the user.  The value is primarily changed by user activity in the
 * {@link URLConfigurationPane}.  Users can also type in the field directly using normal URL syntax.
 * 
 * Clicking on the button will present the URLConfigurationPane.
 */
public class JDBCUrlField extends PanelWidget<String> {
    
	/**
	 * Last accepted URL, or null when no registered driver accepted the input; written by fire,
	 * update and setValue.
	 */
	String value;
	
	public JDBCUrlField(AbstractInspectorAction<String> action) {
		
		setLayout(new MigLayout());

		setInspectorAction(action);
		
		add(new TextField(new AbstractValueAction<String>() {
			@Override
			protected String getValue() {				
				// The text shown comes from the inspector action's current value, not from the
				// value field.
				return JDBCUrlField.this.getInspectorAction().getCurrentValue();
			}
			
			@Override
			protected void setValue(String value) {
				// Typed text goes through fire, so it is checked against the driver registry
				// before it can change the value.
				JDBCUrlField.this.fire(value);
			}
		}), "pushx, growx");
		
		add(new Button(new AbstractVoidAction("...") {
			
			String result;
			
			protected void action() {
				// The dialog starts from the field's current value, and the pane below changes
				// only this copy.
				result = JDBCUrlField.this.getValue();
				final WidgetPanel panel = new WidgetPanel();
				panel.setLayout(new MigLayout());

				panel.add(new URLConfigurationPane( new AbstractValueAction<String>() {
										
					@Override
					protected String getValue() {
						return result;
					}
		
					@Override
					protected void setValue(String value) {
						result = value;
					}
					
				}), "grow,push, wmin 400, hmin 200,wrap");
				
				panel.add(new Button(new AbstractVoidAction(Messages.getString("JDBCUrlField_OKButton")) {
					protected void action() {
						// OK passes the edited copy through the same driver check as typed input,
						// then closes the dialog window.
						JDBCUrlField.this.fire(result);
						SwingUtilities.getWindowAncestor(panel).dispose();
					}
				}), "split, tag ok");
				
				panel.add(new Button(new AbstractVoidAction(Messages.getString("JDBCUrlField_CancelButton")) {
					protected void action() {
						// Cancel discards the copy, so the value is unchanged and no action fires.
						SwingUtilities.getWindowAncestor(panel).dispose();
					}
				}), "tag cancel");
				
				panel.update();

				// The dialog is owned by this field and centred on it after packing.
				SubxDialog dialog = SubxDialog.createDialog(JDBCUrlField.this,Messages.getString("JDBCUrlField_ConfigurePanelTitle"),true);
				dialog.setResizable(true);
				dialog.setContentPane(panel);
				dialog.pack();
				SubxDialog.centerToOwner(dialog);
				dialog.setVisible(true);
			}
			
		}), "wrap");
			
	}

	/**
	 * Sets the value to the url if a driver accepts it, otherwise to null, and fires only if the value changed.
	 */

	private void fire(String url) {
		
		String v = null;
		// A URL that no driver recognises leaves v null. If value was already null nothing fires;
		// otherwise value becomes null and an action fires.
		if (DriverRegistry.instance().getDriver(url) != null) {
			v = url;
		}
		
		if (!ObjectUtilities.equals(v, value)) {			
			value = v;
			fireAction();
		}
		
	}

	@Override
	public void update() {
		// Resyncs from the inspector action without the driver check and without firing.
		value = getInspectorAction().getCurrentValue();
		super.update();
	}

	/**
	 * Does nothing, since the field takes no list of choices.
	 */
	public void setOptions(Collection<? extends String> values) {
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		// Stores the value without the driver check and without firing an action.
		this.value = value;
		super.update();
	}

	/**
	 * Enables or disables every child component.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		for (Component c : getComponents()) {
			c.setEnabled(enabled);
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change resyncs the field from the inspector action.
		update();
	}
}
