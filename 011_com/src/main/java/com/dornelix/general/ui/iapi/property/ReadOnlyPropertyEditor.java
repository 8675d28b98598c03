package com.dornelix.general.ui.iapi.property;

/**
 * An editor which cannot be edited.
 */
public class ReadOnlyPropertyEditor extends XPropertyEditorRegistry.NullPropertyEditor {

	/**
	 * All behaviour comes from NullPropertyEditor; only the constructor argument is supplied here.
	 */
	public ReadOnlyPropertyEditor() {
		super(new String());
	}
}
