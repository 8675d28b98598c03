/*
 * Single-line text editor for an expression string. setValue shows the value's source text. When
 * the text field fires its action, the typed text becomes a new expression string that keeps the
 * old value's manager, and the widget then fires its own action so listeners can read it through
 * getValue.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.expression.QExpressionString;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * This implements a line-edit for an expression string.
 */
public class ExpressionStringEditorWidget extends PanelWidget<QExpressionString> {

	/**
	 * Current value; null until set, or until the first edit creates one.
	 */
	QExpressionString value;
	TextField<String> editor = new TextField<String>(new EditorAction());


	/**
	 * Create a new editor widget.
	 */
	public ExpressionStringEditorWidget() {
		setLayout(new BorderLayout());
		editor.setMargin(new Insets(1, 2, 1, 2));
		add(editor, BorderLayout.CENTER);
	}


	/**
	 * @see com.dornelix.general.ui.api.widgets.IWidget#getValue()
	 */
	public QExpressionString getValue() {
		return value;
	}


	/**
	 * @see com.dornelix.general.ui.api.widgets.IWidget#setValue(java.lang.Object)
	 */
	public void setValue(QExpressionString newValue) {
		// A null value shows empty text and leaves value null.
		value = newValue;
		if (value != null)
			editor.setText(value.getSourceString());
		else
			editor.setText(""); //$NON-NLS-1$
	}

	
	protected void _setValue(String string) {
		// The manager is read before value is replaced so the new expression keeps it; it is null
		// when there was no previous value.
		QExpressionManager manager = value == null ? null : value.getManager();
		// Null or empty text still creates an expression from "", so value is never null after an
		// edit.
		if (string == null || string.length() == 0)
			value = QExpressionString.cFactory.create(""); //$NON-NLS-1$
		else
			value = QExpressionString.cFactory.create(string);
		
		value.setManager(manager);
		// Fired after value is updated so listeners see the new expression.
		WidgetAdapter.fireAction(this);
	}
	
	private class EditorAction extends AbstractInspectorAction<String> {
		protected void performAction(ActionEvent e) {
			_setValue(((IWidget<String>)e.getSource()).getValue());
		}
	}
}
