/*
 * Hosts a text component built by the subclass's createEditor inside a Swing component for editing
 * a table cell. Mouse, key, focus, font and input-method calls are forwarded to that inner editor.
 * edit() loads the text and marks editing active. stopEditing and cancelEditing end the session
 * and fire action or cancelAction. A permanent focus loss outside a modal dialog commits. Each
 * setText or select publishes a fresh PlainTextCellSelection to selectionSink once the component
 * is displayable. That selection routes copy, cut, paste, delete and select-all back to this
 * component. Subclasses must assign editor before any forwarding method runs.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.TextEditActionable;
import com.dornelix.general.core.iapi.clipboard.StringTransferable;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.api.selection.ISelectionManager;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.autocomplete.ITextComponent;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Component used for editing text content in table cells.
 * 
 * Commit edits on blur.
 * 
 */
public abstract class AbstractTextCellEditorComponent<E extends JTextComponent> extends
		JComponent implements ITextComponent, ContextSource, IEditor {
	
	/**
	 * Selection handed to the selection manager. Its queries read the enclosing editor's current
	 * state rather than a snapshot, so its answers follow later caret moves.
	 */
	private class PlainTextCellSelection extends SubxAdaptableObject implements ISelection, TextEditActionable, ICanSelect {
		@Override
		public boolean isEmpty() {
			// A caret with no extent, e.g. start 3 and end 3, counts as empty.
			return getSelectionStart() == getSelectionEnd();
		}
	
		@Override
		public void makeCurrent() {
			// Without a sink there is nothing to notify, so this does nothing.
			if (selectionSink != null) {
				selectionSink.setCurrentSelection(this);
			}
		}

		public boolean canReplace() {
			return true;
		}

		public String getContextMenuType() {
			return AbstractTextCellEditorComponent.this.getContextMenuType();
		}

		public void replace(String newText) {
			AbstractTextCellEditorComponent.this.replaceSelection(newText);	
		}

		public boolean canCopy() {
			return getSelectionStart() < getSelectionEnd();
		}

		public boolean canPaste() {
			// Paste is offered only when the clipboard holds at least one flavor accepted by
			// getTextFlavors.
			DataFlavor[] flavors = getTextFlavors();
			return flavors != null && flavors.length > 0;
		}

		public boolean canCut() {
			return canCopy() && canDelete();
		}

		public boolean canDelete() {
			return getSelectionEnd() != getSelectionStart();
		}

		@Override
		public boolean canSelectAll() {
			return true;
		}

		@Override
		public boolean canSelectNone() {
			return true;
		}

		public void copy() {
			doCopy();
		}

		public void cut() {
			doCut();
		}

		public void delete() {
			doDelete();
		}

		public void paste() {
			doPaste();
		}

		@Override
		public void selectAll() {
			editor.selectAll();	
		}

		@Override
		public void selectNone() {
			// Putting the dot at 0 collapses the selection and moves the caret to the start.
			editor.getCaret().setDot(0);	
		}

		@Override
		public String getDescription() {
			return "";
		}
	}
	
	protected E editor;
	protected Action action;
	protected Action cancelAction;
	protected boolean editing;
	protected ISelectionManager selectionSink;

	/**
	 * Registered on OS X for key-initiated edits: if the input method delivers
	 * text starting above U+2E80 while the cell holds a single character, the
	 * cell text is cleared. Removes itself after the first text change.
	 */
	protected InputMethodListener inputListener = new InputMethodListener() {

		@Override
		public void caretPositionChanged(final InputMethodEvent event) {
		}

		@Override
		public void inputMethodTextChanged(final InputMethodEvent event) {
			final String text = getText();
			if (text != null && text.length() == 1) {
				final AttributedCharacterIterator txt = event.getText();
				if (txt != null) {
					if (txt.first() > '\u2e80') {
						// setText turns null into an empty string and republishes the selection.
						setText(null);
					}
				}
			}
			editor.removeInputMethodListener(this);
		}
	};

	/**
	 * Subclass constructors call this and assign the result to editor. Almost every method here
	 * dereferences editor.
	 */
	protected abstract E createEditor();

	public AbstractTextCellEditorComponent() {
		super();
		setOpaque(true);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// selectionChanged publishes nothing until the component is displayable, so the selection
		// is published once it joins a displayable hierarchy.
		selectionChanged();
	}

	@Override
	protected void processMouseEvent(final MouseEvent e) {
		// The event arrives in this component's coordinates and is converted so the inner editor
		// sees positions relative to itself.
		editor.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, editor));
	}

	@Override
	protected void processKeyEvent(final KeyEvent e) {
		editor.dispatchEvent(e);
	}

	@Override
	public void requestFocus() {
		editor.requestFocus();
	}

	@Override
	public InputMethodRequests getInputMethodRequests() {
		return editor.getInputMethodRequests();
	}

	@Override
	public void setText(String value) {
		if (value == null) {
			value = "";
		}
		editor.setText(value);
		selectionChanged();
	}

	@Override
	public void stopEditing() {
		stopEditing(false);

	}

	protected void stopEditing(final boolean cancel) {
		// The editing flag ends a session only once. For example, Enter followed by the resulting
		// focus loss fires the action a single time.
		if (editing) {
			editing = false;
			// Removes the OS X listener in case no input-method text arrived during the session.
			editor.removeInputMethodListener(inputListener);
			// A commit fires action and a cancel fires cancelAction. If the matching action is
			// null, editing still ends but nothing is notified.
			if (!cancel && action != null) {
				final ActionEvent e = new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, "StopEditing",
						EventQueue.getMostRecentEventTime(), 0);
				action.actionPerformed(e);
			} else if (cancel && cancelAction != null) {
				final ActionEvent e = new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, "CancelEditing",
						EventQueue.getMostRecentEventTime(), 0);
				cancelAction.actionPerformed(e);
			}
		}
	}

	@Override
	public void select(final int start, final int end) {
		editor.select(start, end);
		selectionChanged();
	}

	protected void selectionChanged() {
		if (selectionSink != null && isDisplayable()) {
			// A new selection object is pushed on every change. The displayable check keeps a
			// component that is not yet shown from claiming the current selection.
			final ISelection s = new PlainTextCellSelection();
			
			selectionSink.setCurrentSelection(s); 
		}
	}

	protected void focusLost(final FocusEvent e) {
		// Temporary losses and moves into a modal dialog keep the session open, so a dialog opened
		// while editing does not commit it.
		if (!e.isTemporary() && !UIUtilities.isInModalDialog(e.getOppositeComponent())) {
			stopEditing();
		}
	}

	@Override
	public void cancelEditing() {
		stopEditing(true);
	}

	public void setAction(final Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public void setCancelAction(final Action action) {
		cancelAction = action;
	}

	/**
	 * A negative caretPosition leaves the caret where setText put it. editing becomes true only
	 * after the text is loaded.
	 */
	public void edit(final String value, final int caretPosition,
			final boolean initiatedByKeyEvent) {
		setText(value);
		if (caretPosition >= 0) {
			editor.setCaretPosition(caretPosition);
		}
		if (initiatedByKeyEvent) {
			if (Platform.isOSX()) {
				editor.addInputMethodListener(inputListener);
			}
		}
		repaint();
		editing = true;
	}

	public abstract void setHorizontalAlignment(Alignment.HorizontalAlignment alignment);

	public abstract void setVerticalAlignment(Alignment.VerticalAlignment alignment);

	@Override
	public void setFont(final Font f) {
		super.setFont(f);
		editor.setFont(f);
	}

	/**
	 * Listeners go on the inner editor, because it is the one that receives focused key events.
	 */
	public synchronized void addKeyListener(final KeyListener l) {
		editor.addKeyListener(l);
	}

	public synchronized void removeKeyListener(final KeyListener l) {
		editor.removeKeyListener(l);
	}

	@Override
	public String getContextMenuType() {
		return "Text Edit";
	}

	@Override
	public int getSelectionEnd() {
		return editor.getSelectionEnd();
	}

	@Override
	public int getSelectionStart() {
		return editor.getSelectionStart();
	}

	@Override
	public String getText() {
		return editor.getText();
	}

	@Override
	public void replaceSelection(final String content) {
		editor.replaceSelection(content);
	}

	@Override
	public Rectangle modelToView(final int pos) throws BadLocationException {
		// Converts the floating-point bounds to an integer rectangle that encloses them.
		return editor.modelToView2D(pos).getBounds();
	}
	
    public void doCopy() {
        // getSelectedText returns null when nothing is selected, in which case the clipboard is
        // left unchanged.
        final String toCopy = editor.getSelectedText();
        if (toCopy != null) {
            SystemClipboard.instance().getSystemClipboard().setContents(new StringTransferable(toCopy), null);
        }
    }
    
    public void doCut() {
        doCopy();
        // With an empty selection, replacing it with "" changes nothing.
        doDelete();
    }
    
    public void doDelete() {
    	
        replaceSelection("");
    }
    
	public DataFlavor[] getTextFlavors() {
		// Keeps only String-represented flavors whose MIME type starts with text/plain or
		// application, so a text/html String flavor is dropped. The result is an empty array, not
		// null, when none match.
		final DataFlavor[] all = SystemClipboard.instance().getAvailableDataFlavors();
		final ArrayList<DataFlavor> list = new ArrayList<>(all.length);
		for (final DataFlavor element : all) {
			if (element.getRepresentationClass() == String.class) {
				final String mimeType = element.getMimeType();
				if (mimeType.startsWith("text/plain") || mimeType.startsWith("application")) {
					list.add(element);
				}
			}
		}
		if (list.isEmpty()) {
			return new DataFlavor[0];
		}
		final DataFlavor[] array = new DataFlavor[list.size()];
		return list.toArray(array);
	}
  
    public void doPaste() {
    	final DataFlavor[] flavors = getTextFlavors();
    	if (flavors != null && flavors.length > 0) {
	    	try {
				// Only the first matching flavor is read. Any failure is rethrown unchecked.
				final String string = (String) SystemClipboard.instance().getData(flavors[0]);
				replaceSelection(string);
			} catch (final Exception e) {
				throw new RuntimeException(e);
			} 
    	}
    } 

	@Override
	public MenuConfiguration getDefaultConfiguration() {
		return MenuManager.instance().getConfiguration(getContextMenuType());
	}
	
	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void setSelectionStart(int offset) {
		// Keeps the current end and goes through select so the selection is republished.
		select(offset, getSelectionEnd());
	}

	public <T> T getInterface(Class<T> interfaceClass) {
		return AdaptableUtilities.defaultGetInterface(this, interfaceClass);
	}

	public Set<Class<?>> getAllInterfaces() {
		return AdaptableUtilities.defaultGetAllInterfaces(this);
	}
}
