/*
 * Adds a right-click menu with cut, copy, paste and delete to a JTextComponent. The mouse listener
 * checks for the popup trigger on both press and release because platforms differ on which one it
 * is. Each trigger builds a new JPopupMenu from the same four action objects and first sets their
 * enabled state. Cut and delete need an editable component with a selection, copy needs only a
 * selection, and paste needs an editable component and non-null clipboard contents.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class TextComponentContextMenuAdapter {

	public TextComponentContextMenuAdapter(javax.swing.text.JTextComponent textWidget) {
		this.textWidget = textWidget;
		// Field initializers, including mouseAdapter and the four actions, run before this body,
		// so the listener is already built here.
		textWidget.addMouseListener(mouseAdapter);
	}

	JTextComponent textWidget;

	MouseAdapter mouseAdapter = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				getContextPopup().show(textWidget, ev.getX(),ev.getY());
			}
		}

		@Override
		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				getContextPopup().show(textWidget, ev.getX(),ev.getY());
			}
		}
	};
	
	

	/**
	 * The enabled state is recomputed on every show because selection, editability and the
	 * clipboard change between uses; since the action objects are shared, this also changes their
	 * state outside the menu.
	 */
	JPopupMenu getContextPopup() {
		JPopupMenu popup = new JPopupMenu();
		cutAction.setEnabled(textWidget.isEditable() && hasSelection());
		copyAction.setEnabled(hasSelection());
		// Any non-null contents count, whatever their data flavor.
		Transferable contents = SystemClipboard.instance().getContents();
		pasteAction.setEnabled(textWidget.isEditable() && contents!=null);
		deleteAction.setEnabled(textWidget.isEditable() && hasSelection());

		popup.add(cutAction);
		popup.add(copyAction);
		popup.add(pasteAction);
		popup.add(deleteAction);
		return popup;
	}

	boolean hasSelection() {
		// Equal start and end is a bare caret with no selected text.
		if (textWidget.getSelectionStart() != textWidget.getSelectionEnd())
			return true;
		else
			return false;
	}

	/**
	 * Common base for the four actions below; each one supplies init for its localized name,
	 * performAction and updateAction.
	 */
	public abstract class AbstractTextComponentAction extends AbstractSubxAction {
	}

	AbstractAction cutAction = new AbstractTextComponentAction() {
		public void init() {
			setName(Messages.getString("TextComponentContextMenuAdapter0")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			textWidget.cut();
		}
		protected void updateAction() {
			setEnabled(textWidget.isEditable() && textWidget.getSelectionEnd()!=textWidget.getSelectionStart());
		}
	};

	AbstractAction copyAction = new AbstractTextComponentAction() {
		public void init() {
			setName(Messages.getString("TextComponentContextMenuAdapter1")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			textWidget.copy();
		}
		protected void updateAction() {
			setEnabled(textWidget.getSelectionEnd()!=textWidget.getSelectionStart());
		}
	};

	AbstractAction pasteAction = new AbstractTextComponentAction() {
		public void init() {
			setName(Messages.getString("TextComponentContextMenuAdapter2")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			textWidget.paste();
		}
		// Left empty, so paste's enabled state comes only from getContextPopup.
		protected void updateAction() {
		}
	};

	AbstractAction deleteAction = new AbstractTextComponentAction() {
		public void init() {
			setName(Messages.getString("TextComponentContextMenuAdapter3")); //$NON-NLS-1$
		}
		protected void performAction(ActionEvent e) {
			// Replacing the selection with empty text deletes it without touching the clipboard,
			// which is how this differs from cut.
			textWidget.replaceSelection(""); //$NON-NLS-1$
		}
		protected void updateAction() {
			setEnabled(textWidget.isEditable());
		}
	};

}
