/*
 * Word-wrapping text area used as an IWidget over String values. Each insert or removal in its
 * document fires the inspector action later on the event thread. Losing focus fires the action at
 * once and then shows the action's current value. Text written back by the action is not refired,
 * because firing is skipped while the action reports inUpdate. A context menu adapter adds cut,
 * copy, paste and delete.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TextArea extends JTextArea
	implements IWidget<String>, DocumentListener, FocusListener {

	public TextArea() {
		this(null);
	}
	public TextArea(AbstractInspectorAction<String> action) {
		this(action, true);
	}
	/**
	 * The other constructors end here, so action, editability, wrapping, font and menu are set up
	 * the same way for all of them.
	 */
	public TextArea(AbstractInspectorAction<String> action, boolean editable) {
		setAction(action);
		setEditable(editable);
		setLineWrap(true);
		setWrapStyleWord(true);

		setFont(Settings.getControlFont());
		setMargin(new Insets(2,2,2,2));

		// The adapter registers its own mouse listener on this area; the field only keeps a
		// reference to it.
		menuAdapter = new TextComponentContextMenuAdapter(this);
		this.addFocusListener(this);
	}
	public TextArea(String text, boolean editable) {
		this((AbstractInspectorAction<String>)null, editable);
		setText(text);
	}

	protected AbstractInspectorAction<String> action;
	protected TextComponentContextMenuAdapter menuAdapter;

	/**
	 * Moves this listener from the old document to the new one so only the document in use fires
	 * actions. JTextArea's constructor also installs its first document through this method, which
	 * is how that document gets the listener.
	 */
	public void setDocument(Document doc) {
		if (getDocument()!=null) getDocument().removeDocumentListener(this);
		super.setDocument(doc);
		if (getDocument() != null) getDocument().addDocumentListener(this);
	}
	public void setInspectorAction(AbstractInspectorAction<String> action) {
		setAction(action);
	}
	/**
	 * willSetAction runs with the old action still stored and didSetAction after the new one is
	 * stored; any Action other than an AbstractInspectorAction fails at the cast.
	 */
	public void setAction(Action action) {
		WidgetAdapter.willSetAction(this, action);
		this.action = (AbstractInspectorAction<String>)action;
		WidgetAdapter.didSetAction(this, action);
	}
	public AbstractInspectorAction<String> getInspectorAction() {
		return action;
	}
	public String getValue() {
		return getText();
	}
	public void setValue(String value) {
		// Null becomes empty text, so the area never holds a null value of its own.
		if (value == null) setText("");
		else setText(value.toString());
	}
	public void setText(String value) {
		String oldValue = getText();
		// An equal text is not set again, which avoids a removal and insert pair of document
		// events and a needless action; null always passes through.
		if (value == null || !value.equals(oldValue)) {
			super.setText(value);
		}
	}
	public void setOptions(Collection<? extends String> values) {}
	public void propertyChange(PropertyChangeEvent evt) {
		WidgetAdapter.propertyChange(this, evt);
	}
	public void changedUpdate(DocumentEvent e) {}
	/**
	 * Every insert or removal fires the action, unless the action is mid-update. Unlike TextField,
	 * there is no switch for this. Firing is deferred because the action may write text back, and a
	 * Swing document cannot be modified while it is notifying listeners; a replaced text is then
	 * also read whole, not between its removal and its insert.
	 */
	public void insertUpdate(DocumentEvent e) {
		fireKeystrokeAction();
	}
	public void removeUpdate(DocumentEvent e) {
		fireKeystrokeAction();
	}
	private void fireKeystrokeAction() {
		// With no action there is nothing to fire; inUpdate means the action itself is writing the
		// text.
		if (action != null && !action.inUpdate()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { WidgetAdapter.fireAction(TextArea.this); }
			});
		}
	}
	public void focusGained(FocusEvent e) {}
	/**
	 * The action first receives the typed text; showing its current value afterwards replaces
	 * input the action rejected or changed, and equal text is skipped by setText.
	 */
	public void focusLost(FocusEvent e) {
		WidgetAdapter.fireAction(this);
		if (getInspectorAction()!=null)
			setValue(getInspectorAction().getCurrentValue());
	}
}
