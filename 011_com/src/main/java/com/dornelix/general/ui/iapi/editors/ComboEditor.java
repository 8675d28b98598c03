/*
 * A text field that acts as a combo box editor and reports every typed change and every focus loss
 * as an action event, so free text that is not one of the combo's items reaches action listeners.
 * Document edits, focus loss and the field's own action all go through fireActionPerformed.
 * setItem raises the updating flag so text pushed in by the combo fires nothing. The firing flag
 * drops setText calls while listeners run, so text written back during dispatch cannot change the
 * document and fire again.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.ui.iapi.widgets.TextComponentContextMenuAdapter;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Modification to the comboEditor, so that values can be added that are not part of the combo
 * selections.
 */
public class ComboEditor extends JTextField implements ComboBoxEditor, FocusListener, DocumentListener {
	
	boolean firing = false;		// while firing, setText calls are ignored
	boolean updating = false;		// we ignore updates when we call setItem
	
	public ComboEditor() {
		super();
		addFocusListener(this);
		setBorder(new EmptyBorder(1, 1, 1, 1));
		new TextComponentContextMenuAdapter(this);
	}
	
	@Override
	public void setDocument(Document doc) {
		if (getDocument() != null)
			getDocument().removeDocumentListener(this);
		super.setDocument(doc);
		if (getDocument() != null)
			getDocument().addDocumentListener(this);
	}
	
	@Override
	protected void fireActionPerformed() {
		firing = true;
		try {
			super.fireActionPerformed();
		} finally {
			firing = false;
		}
	}
	
	@Override
	public void setText(String text) {
		if (!firing)
			super.setText(text);
	}

	public Component getEditorComponent() {
		return this;
	}

	public Object getItem() {
		return getText();
	}

	public void setItem(Object anObject) {
		// Text set by the combo must not look like user input, so document events raised inside
		// this block fire no action; finally clears the flag even if setText throws. A null item
		// becomes empty text.
		updating = true;
		try {
			if (anObject != null) {
				setText(anObject.toString());
			} else {
				setText("");
			}
		} finally {
			updating = false;
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Losing focus commits the current text to listeners even when no keystroke changed it.
		fireActionPerformed();
	}

	public void changedUpdate(DocumentEvent e) {
		if (!updating)
			fireActionPerformed();
	}

	public void insertUpdate(DocumentEvent e) {
		if (!updating)
			fireActionPerformed();
	}

	public void removeUpdate(DocumentEvent e) {
		if (!updating)
			fireActionPerformed();
	}
	
}
