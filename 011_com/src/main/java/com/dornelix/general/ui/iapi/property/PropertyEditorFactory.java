/*
 * Creates a fresh editor of one class on each call: it is instantiated through its no-argument
 * constructor, given its owner and then configured with the factory's setup map, which every
 * editor it creates shares.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.api.property.IPropertyEditor;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

import java.util.Map;

public class PropertyEditorFactory {
	protected Map<String, Object> setupMap;
	protected Class<? extends IPropertyEditor<?>> element;
	
	public PropertyEditorFactory(
			Class<? extends IPropertyEditor<?>> element,
			Map<String, Object> setupMap) {
		this.element = element;
		this.setupMap = setupMap;
	}

	public IPropertyEditor<?> create(XPropertyInspectorWidget owner) {
		IPropertyEditor<?> editor;
		try {
			editor = element.newInstance();
			editor.setOwner(owner);

			editor.configure(setupMap);

			return editor;
		} catch (Exception ex) {
			// Any failure in instantiation, setOwner or configure is reported through
			// SoftException.raise, and the caller gets null.
			SoftException.raise("com.dornelix.general.ui.PropertyEditorRegistry", "While loading Property Editors", ex);
			return null;
		}
	}
}
