/*
 * Preferences pane editing two script timeouts, the general one and the one for function scripts.
 * Both values are copied from QScriptingPreferences into local fields at construction and on
 * reset, and the panel, built once on the first getPane call, edits only those fields. commit
 * writes them back only when one differs from the stored value, and cancel discards edits by
 * reloading.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptingPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class ScriptingPreferencesPane implements IPreferencesPane {

	int timeout;
	int functionTimeout;
	UpdatablePanel panel;
	QScriptingPreferences prefs = QScriptingPreferences.getPreferences();
	
	public ScriptingPreferencesPane(){
		timeout = prefs.getScriptTimeout();
		functionTimeout = prefs.getFunctionScriptTimeout();
	}
	
	@Override
	public void reset() {
		timeout = prefs.getScriptTimeout();
		functionTimeout = prefs.getFunctionScriptTimeout();
		// reset can run before getPane has built the panel, so the refresh happens only when it
		// exists.
		if(panel!=null){
		panel.update();
		}
	}
	
	@Override
	public JComponent getPane() {
		if(panel ==null){
			panel = new UpdatablePanel();
			panel.setLayout(new MigLayout("","[]10[grow, left]"));
			String message = Messages.getString("ScriptingPreferencesPane.Instructions");
			JTextArea instructions = UIUtilities.createNonInteractiveTextArea(panel,message);
			instructions.setSize(400,10000);
			panel.add(instructions,"spanx 2, pushx, growx, growy, wmin 100px, wrap 10px");
			
			panel.add(new JLabel(Messages.getString("ScriptingPreferencesPane.TimoutLabel")));
			IntegerTextField timeoutField = new IntegerTextField(0, new AbstractSimpleInspectorAction<Integer>(){
				// The field reads and writes the local timeout; a null value is ignored, leaving
				// the previous number in place.
				@Override
				public Integer getValue() {
					return timeout;
				}

				@Override
				public void setValue(Integer value) {
					if(value!=null){
						timeout = value;
					}
				}
			}, 4, true);
			panel.add(timeoutField,"wrap");
			
			panel.add(new JLabel(Messages.getString("ScriptingPreferencesPane.FunctionTimeoutLabel")));
			IntegerTextField functionTimeoutField = new IntegerTextField(0, new AbstractSimpleInspectorAction<Integer>(){
				// Same binding as above, for the function timeout.
				@Override
				public Integer getValue() {
					return functionTimeout;
				}

				@Override
				public void setValue(Integer value) {
					if(value!=null){
						functionTimeout = value;
					}
				}
			}, 4, true);
			functionTimeoutField.setToolTipText(Messages.getString("ScriptingPreferencesPane.FunctionTimeoutTooltip"));
			panel.add(functionTimeoutField," wrap");
		}
		// Refreshing on every call makes a reused panel show the values reloaded by reset.
		panel.update();
		return panel;
	}
	

	@Override
	public void commit() {
		//only store when something changed
		if(prefs.getFunctionScriptTimeout()!=functionTimeout || prefs.getScriptTimeout()!=timeout){
			prefs.setFunctionScriptTimeout(functionTimeout);
			prefs.setScriptTimeout(timeout);
			prefs.commit();
		}
	}
	
	
	@Override
	public void cancel() {
		//reload it all
		reset();
	}

}
