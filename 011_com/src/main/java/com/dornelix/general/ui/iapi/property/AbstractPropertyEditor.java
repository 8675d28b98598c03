/*
 * Base for JTable cell editors and renderers that show a property through one IWidget, which
 * serves as both renderer and editor. getEditorComponent records the cell, installs an action if
 * the widget has none, maps the cell value with getDelegateForValue into the action, and returns
 * the widget itself. Reading back goes the other way through getValueFromDelegate. The delegate
 * type D may differ from the property type T.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.property.IPropertyEditor;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.FontUIResource;

public abstract class AbstractPropertyEditor<T, D> extends AbstractCellEditor implements IPropertyEditor<T> {

	/**
	 * table, row and column are overwritten on each editor or renderer request, so they describe
	 * the most recent cell.
	 */
	protected JTable table;
	protected int row;
	protected int column;
	protected IWidget<D> widget;
	protected XPropertyInspectorWidget owner;

	protected class WidgetAction extends AbstractInspectorAction<D> {

		@Override
		protected void performAction(ActionEvent e) {
			// The default action ends the table edit as soon as the widget fires.
			fireEditingStopped();
		}

	}

	protected AbstractPropertyEditor() {
		super();
	}

	protected AbstractPropertyEditor(IWidget<D> widget) {
		this.widget = widget;
		// Off OS X, widgets other than text fields are drawn without a border; this cast requires
		// the widget to be a JComponent.
		if (widget != null && !Platform.isOSX() && !(widget instanceof TextField)) {
			((JComponent) widget).setBorder(null);
		}
		// on OS X, limit the editor font size to 11
		if (Platform.isOSX() && widget instanceof Component) {
			final Component comp = (Component) widget;
			Font font = comp.getFont();
			if (font != null) {
				final int size = font.getSize();
				// Example: a 13-point font is replaced by an 11-point font with the same name and
				// style; 11 points or less is kept.
				if (size > 11) {
					font = new FontUIResource(font.getName(), font.getStyle(), 11);
					comp.setFont(font);
				}
			}
		}

	}

	protected AbstractInspectorAction<D> createAction() {
		return new WidgetAction();
	}

	protected Component getEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.table = table;
		this.row = row;
		this.column = column;

		// The action is created on first use, so a subclass's createAction runs once per widget.
		if (widget.getInspectorAction() == null) {
			widget.setInspectorAction(createAction());
		}
		// Maps the table's value to the delegate type D before it reaches the action.
		setCellEditorValue(getDelegateForValue(value));
		((Component) widget).setBackground(table.getBackground());
		// Read-only cells get a disabled widget, also when it is only rendering.
		widget.setEnabled(table.isCellEditable(row, column));

		return (Component) widget;
	}

	protected void setCellEditorValue(D currValue) {
		widget.getInspectorAction().setCurrentValue(currValue);
	}

	/**
	 * Unlike the constructor, this applies no OS X font limit.
	 */
	protected void setWidget(IWidget<D> widget) {
		this.widget = widget;
		if (this.widget.getInspectorAction() == null) {
			this.widget.setInspectorAction(createAction());
		}
		if (!Platform.isOSX()) {
			if (!(widget instanceof TextField)) {
				((JComponent) widget).setBorder(null);
			}
		}
	}

	public T getCellEditorValue() {
		// Reads the widget's current delegate and maps it back to T, the inverse of the mapping
		// done when editing starts.
		return getValueFromDelegate(widget.getValue());
	}

	protected abstract T getValueFromDelegate(D delegate);

	protected abstract D getDelegateForValue(Object value);

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Any Throwable is printed and replaced by a placeholder label, so one failing cell still
		// leaves the table paintable.
		try {
			return getRendererComponent(table, value, isSelected, hasFocus, row, column);
		} catch (Throwable e) {
			e.printStackTrace();
			return new JLabel("Renderer error");
		}

	}

	protected Component getRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// Rendering reuses the editing path, so the same widget and its state serve both roles.
		return getEditorComponent(table, value, isSelected, row, column);
	}

	public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		try {
			return getEditorComponent(table, value, isSelected, row, column);
		} catch (Throwable e) {
			e.printStackTrace();
			return new JLabel("Editor error");
		}

	}

	public void setOwner(XPropertyInspectorWidget owner) {
		this.owner = owner;
	}

	public void configure(Map<String, Object> props) {
		// no-op
	}
}
