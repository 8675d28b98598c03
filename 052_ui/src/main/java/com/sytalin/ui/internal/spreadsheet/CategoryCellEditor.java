/*
 * Edits a category's name in place, using a text field laid over the grid cell. getEditorComponent
 * decides from the triggering event whether to start editing, then builds and wires the field and
 * keeps the edit context. Enter, Escape and a permanent focus loss all reach endEdit through the
 * field's action. endEdit commits the trimmed text unless editing was cancelled, then tears
 * everything down. The shared fields track only one edit at a time.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.TextSelection;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

public class CategoryCellEditor extends CategoryRenderer implements ICellEditor<QCategoryContext>, FocusListener {

	/**
	 * Field of the edit in progress; null between edits.
	 */
	protected EditorField currentEditor;
	protected TextSelection selection;
	/**
	 * Set by cancelEditing just before the action fires. endEdit reads it to skip the commit and
	 * then resets it.
	 */
	protected boolean cancelEditing = false;
	/**
	 * Cleared at the start of endEdit, so a second action event during the commit finds null and
	 * does nothing.
	 */
	QEditContext context;

	public CategoryCellEditor() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.ui.api.grid.render.ICellEditor#getEditorComponent
	 */
	@Override
	public IEditor getEditorComponent(InputEvent event, QCategoryContext cellContext, QEditContext qcontext) {
		String value = null;

		// A mouse event starts editing only on a double click. A key event starts editing only
		// when KeyboardUtilities allows it, and is consumed so the grid does not handle it as
		// well. A printable key replaces the name with that character: typing "a" opens the field
		// containing "a".
		if (event instanceof MouseEvent) {
			if (((MouseEvent) event).getClickCount() < 2) {
				return null;
			}
			event.consume();
		} else if (event instanceof KeyEvent) {
			if (!KeyboardUtilities.shouldBeginEdit((KeyEvent) event)) {
				return null;
			}
			event.consume();
			if (KeyboardUtilities.isPrintableCharacterEvent((KeyEvent) event)) {
				value = Character.toString(((KeyEvent) event).getKeyChar());
			}
		}
		context = qcontext;
		currentEditor = new EditorField();
		currentEditor.setOpaque(true);
		currentEditor.setName("CategoryEditor");
		currentEditor.setFont(FontUtilities.getFont(cellContext.getFormat()));
		currentEditor.addFocusListener(this);
		currentEditor.addKeyListener(new EditorKeyListener());
		currentEditor.setBorder(new EmptyBorder(0, 2, 0, 0));
		currentEditor.setHorizontalAlignment(SwingConstants.LEFT);
		if (Platform.isOSX()) {
			currentEditor.setCaret(new DefaultCaret());
		}

		final QCategory category = cellContext.getCategory();
		if (value == null) {
			currentEditor.setText(category.getName());
		} else {
			currentEditor.setText(value);
		}
		currentEditor.setBounds(context.getTargetBounds());
		// Enter in a JTextField fires this action, and stopEditing and cancelEditing fire it
		// through postActionEvent. Every way of ending an edit therefore reaches endEdit.
		currentEditor.setAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				endEdit();
			}

		});

		QCategoryTile comp = (QCategoryTile) context.getComponent();
		// Wire in text selection for the editor
		selection = TextSelection.wireTextSelection(comp.getAxis()
			.getSelectionSource(), currentEditor);

		ContextMenuFactory.setupContextMenu(currentEditor, comp.getAxis()
			.getActionContext(), selection);

		// value now holds either the typed character or the full name, so the caret goes after the
		// last character. Example: for the name "Sales" the caret goes to position 5.
		if (value == null) {
			value = currentEditor.getText();
		}
		// start editing with caret next to the text
		currentEditor.setCaretPosition(value.length());
		return currentEditor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.ui.api.grid.render.ICellPainter#copy()
	 */
	@Override
	public ICellPainter<QCategoryContext> copy() {
		return new CategoryCellEditor();
	}

	public void endEdit() {
		// Runs at most once per edit, because context is cleared before any work. The commit runs
		// as a named operation that passes the trimmed text to the context. The finally block ends
		// the edit, unregisters the selection, disposes and resets the cancel flag even if that
		// operation throws.
		if (currentEditor != null && context != null) {
			final QEditContext editContext = context;
			context = null;
			try {
				if (!cancelEditing) {
					final String value = currentEditor.getText().trim();
					editContext.performOperation(Messages.getString("CategoryCellEditor0"), new VoidOperation() {

						public void execute() {
							editContext.setCurrentEditingValue(value);
						}

					});
				}
			} finally {
				editContext.didEndEdit(true);
				if (selection != null) {
					selection.unregister();
				}
				dispose();
				cancelEditing = false;
			}
		}
	}

	protected void dispose() {
		currentEditor = null;
		selection = null;
		context = null;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// ignore
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Stops editing only on a permanent loss of focus to another component. A temporary loss,
		// such as the window deactivating, leaves the edit open.
		if (e.getOppositeComponent() != currentEditor && !e.isTemporary() && currentEditor != null) {
			currentEditor.stopEditing();
		}
	}

	private class EditorField extends JTextField implements IEditor {

		EditorField() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.dornelix.general.ui.api.IEditor#cancelEditing()
		 */
		@Override
		public void cancelEditing() {
			// The flag must be set before the event is posted, so that endEdit skips the commit.
			cancelEditing = true;
			postActionEvent();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.dornelix.general.ui.api.IEditor#stopEditing()
		 */
		@Override
		public void stopEditing() {
			// Clears any earlier cancel, so the posted action commits the text.
			cancelEditing = false;
			postActionEvent();
		}
	}

	private class EditorKeyListener implements KeyListener {

		@Override
		public void keyPressed(KeyEvent e) {
			// Escape cancels the edit; the field's action then runs endEdit without committing.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && currentEditor != null) {
				currentEditor.cancelEditing();
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// ignore
		}

		@Override
		public void keyTyped(KeyEvent e) {
			// ignore
		}

	}

}
