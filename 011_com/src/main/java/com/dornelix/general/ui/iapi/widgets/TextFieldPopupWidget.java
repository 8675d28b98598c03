/*
 * Shows a value in a disabled text field next to a "..." button that opens a caller-supplied Popup
 * for choosing a new value. The value is held in its own field, and the text field only displays
 * getStringValue of it. A non-null choice from the popup is stored and fires the inspector action;
 * a null choice leaves everything as it was.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextFieldPopupWidget<T> extends JComponent implements IWidget<T> {

	public TextFieldPopupWidget() {
		this(null, null);
	}

	/**
	 * Receives the widget as parent, the current value and the widget's own x and y; returning
	 * null means no change.
	 */
	public interface Popup<V> {
		V showPopup(Component parent, V value, int x, int y);
	}

	public TextFieldPopupWidget(AbstractInspectorAction<T> action, Popup<T> apopup) {
		setLayout(new BorderLayout());
		this.popup = apopup;
		field = new JTextField();
		field.setBackground(getBackground());
		// Being disabled, the text field can't be edited, so its text changes only through
		// setValue.
		field.setEnabled(false);
		button = new JButton("...");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no popup the button does nothing; setEnabled also disables it in that case.
				if (popup == null) return;
				T value = popup.showPopup(TextFieldPopupWidget.this, getValue(), getX(), getY());
				if (value != null) {
					setValue(value);
					fireAction();
				}
			}
		});

		add(field, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);

		// A null action skips the adapter's before and after hooks entirely.
		if (action != null) setInspectorAction(action);
	}

	public void setPopup(Popup<T> apopup) {
		this.popup = apopup;
	}

	protected Popup<T> popup;
	protected JTextField field;
	protected JButton button;

	protected void fireAction() {
		WidgetAdapter.fireAction(this);
	}


	protected AbstractInspectorAction<T> action;
	public void setInspectorAction(AbstractInspectorAction<T> action) {
		WidgetAdapter.willSetAction(this, action);
		this.action = action;
		WidgetAdapter.didSetAction(this, action);
	}
	public AbstractInspectorAction<T> getInspectorAction() {
		return action;
	}

	/**
	 * Holds the value itself; the text in the field is always derived from it and never read back.
	 */
	protected T value;
	public T getValue() {
		return value;
	}
	/**
	 * Subclasses can override this to change the shown text; null shows as empty.
	 */
	public String getStringValue(T object) {
		return object == null ? "" : object.toString();
	}
	public void setOptions(Collection<? extends T> values) {}
	public void setValue(T value) {
		this.value = value;
		field.setText(getStringValue(value));
	}
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}

	@Override
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		// Reads popup at the time of the call, so a popup set later enables the button only after
		// setEnabled is called again.
		button.setEnabled(flag && popup != null);
	}
}
