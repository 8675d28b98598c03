/*
 * Wraps a FileNameField in a panel and exposes its File value as a path string. The inner field's
 * inspector action re-fires this panel's action, so the panel's listeners see each file change. An
 * optional action passed in becomes the panel's own inspector action. Subclasses pass an extension
 * pattern and a label, then adjust field.
 */
package com.dornelix.jdbc.ui.odbc;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

public class PathNameField extends PanelWidget<String> implements IPluginReferencable{

	/**
	 * Subclasses configure this in their constructors, after super has created it.
	 */
	protected FileNameField field;
	
	public PathNameField(AbstractInspectorAction<String> action,String fileExtension,String description){
		 this.field = new FileNameField(null, fileExtension, description);
		 field.setInspectorAction(new AbstractInspectorAction<File>() {

				@SuppressWarnings("synthetic-access")
				@Override
				protected void performAction(ActionEvent event) {
					PathNameField.this.fireAction();
				}
			});
		 if(action!=null){
				setInspectorAction(action);
			}
		 setLayout(new BorderLayout());
		  add(field,BorderLayout.CENTER);
	}

	@Override
	public String getValue() {
		// Returns null when either field or its value is null, and otherwise the path as
		// File.toString gives it.
		if(field!=null && field.getValue()!=null) return field.getValue().toString();
		return null;
	}

	@Override
	public void setValue(String value) {
		if(field!=null){
			// A null value clears the field rather than being wrapped in a File.
			if(value==null)
				field.setValue(null);
			else
				field.setValue(new File(value));
		}
	
	}

}
