/*
 * Installs editing keys on a TextEditor that is also a JTextComponent. Enter stops editing, Tab
 * and Shift+Tab end it toward the right or left, Escape cancels, and Ctrl+Enter or Ctrl+Tab
 * inserts a newline or a tab. New action and input maps are layered in front of the component's
 * existing ones, so its other bindings keep working while these keys are overridden.
 */
package com.dornelix.general.ui.iapi.editors;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class TextEditorHelp
{
	public static final String cCancelOnEsc = "CancelOnEsc";
	public static final String cEndEditOnEnter = "EndOnEnter";
	public static final String cEndEditOnTab = "EndOnTab";
	public static final String cEndEditOnShiftTab = "EndOnShiftTab";
	public static final String cReturnInEdit = "ReturnInEdit";
	public static final String cTabInEdit = "TabInEdit";
	
	TextEditor editor;
	JTextComponent component;
	
	public TextEditorHelp(TextEditor textEditor)
	{
		editor = textEditor;
		// The cast requires the editor to be a JTextComponent; any other editor fails here with a
		// ClassCastException.
		component = (JTextComponent)editor;
		
		ActionMap amap = new ActionMap();
		// The old map becomes the parent, so lookups try these entries first and fall back to the
		// component's original actions.
		amap.setParent(component.getActionMap());
		component.setActionMap(amap);

		amap.put(cEndEditOnEnter, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				editor.stopEditing();
			}});

		amap.put(cEndEditOnTab, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				editor.sendEndEdit(TextEditor.Direction.cRight);
			}});
		amap.put(cEndEditOnShiftTab, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				editor.sendEndEdit(TextEditor.Direction.cLeft);
			}});
		amap.put(cCancelOnEsc, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				editor.cancelEditing();
			}});
		
		amap.put(cReturnInEdit, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// replaceSelection overwrites any selected text, or inserts at the caret when
				// nothing is selected.
				component.replaceSelection("\n");
			}});

		amap.put(cTabInEdit, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				component.replaceSelection("\t");
			}});

		InputMap imap = new InputMap();
		// getInputMap() with no argument returns the WHEN_FOCUSED map, so the new map wraps that
		// one and replaces it under the same condition.
		imap.setParent(component.getInputMap());
		component.setInputMap(JComponent.WHEN_FOCUSED, imap);
		// Each binding fires on key press, and the modifier masks separate the combinations, so
		// plain Tab moves right while Shift+Tab moves left and Ctrl+Tab inserts a tab.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), cEndEditOnEnter);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK, false), cReturnInEdit);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK, false), cTabInEdit);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), cEndEditOnTab);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK, false), cEndEditOnShiftTab);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), cCancelOnEsc);
	}
}
