package com.dornelix.general.ui.api.property;

import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Protocol for a cell editor that is also a cell renderer.
 * 
 * @param <T> type of value represented
 */
public interface IPropertyEditor<T> extends TableCellEditor, TableCellRenderer, IConfigurable, IPluginReferencable {

	/**
	 * Set the property-inspector that owns this property-editor.
	 */
	public void setOwner(XPropertyInspectorWidget owner);

}
