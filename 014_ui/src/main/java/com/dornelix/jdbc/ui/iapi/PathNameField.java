/*
 * Wraps a FileNameField in a panel so it can serve as a String-valued widget. The inner field
 * holds a File, and getValue and setValue convert between that File and its path string, with null
 * meaning no file. Both constructors build the inner field and route its action to this panel's
 * own fireAction. They install the caller's action only when one is given, then place the field in
 * the center of a BorderLayout.
 */
package com.dornelix.jdbc.ui.iapi;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.regex.Pattern;

public class PathNameField extends PanelWidget<String> implements IPluginReferencable{

	protected FileNameField field;

	public PathNameField(AbstractInspectorAction<String> action, String fileExtension, String description) {
		this.field = new FileNameField(null, fileExtension, description);
		// Forwarding the inner field's action means a file change reaches whoever listens on this
		// panel, not only the inner field.
		field.setInspectorAction(new AbstractInspectorAction<File>() {

			@Override
			protected void performAction(ActionEvent e) {
				PathNameField.this.fireAction();

			}

		});
		if (action != null)
			setInspectorAction(action);

		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		
	}
	
	public PathNameField(AbstractInspectorAction<String> action, Pattern pattern, String description, boolean open) {
		this.field = new FileNameField(null, pattern, description, open);
		field.setInspectorAction(new AbstractInspectorAction<File>() {

			@Override
			protected void performAction(ActionEvent e) {
				PathNameField.this.fireAction();

			}

		});
		if (action != null)
			setInspectorAction(action);

		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		
	}

	@Override
	public String getValue() {
		if(field != null && field.getValue() != null) {
			return field.getValue().toString();
		}
		return null;
	}

	@Override
	public void setValue(String v) {
		if(field != null) {
			if(v == null) {
				field.setValue(null);
			}else {
				field.setValue(new File(v));
			}			
		}
	}


}
