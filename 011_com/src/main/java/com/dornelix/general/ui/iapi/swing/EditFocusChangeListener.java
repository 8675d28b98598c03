package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.widgets.PaintChooserPopup;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * The EditFocusChangeListener is a class which is designed to help simplify the interaction of components attached to a
 * subx table cell when the cell enters edit mode. In this mode there is special behavior that results when an editor
 * component loses focus. When the focus goes to a dialog, a toolbar, a property inspector or a paint chooser popup the
 * editor stays in edit mode; otherwise editing is stopped.
 * 
 * Components that receive focus while editing continues get this listener attached, so that focus leaving them is
 * handled the same way as focus leaving the primary editor component.
 *
 * @param <EditorType> the type of subx editor component this is supporting.
 */
public class EditFocusChangeListener<EditorType extends JTextComponent & IEditor> extends FocusAdapter {
	private EditorType primaryComponent = null;
	private boolean isEditing = false;

	/**
	 * Constructs a new focus listener for the input editor component.
	 * 
	 * @param primaryComponent the component being listened on.
	 */
	public EditFocusChangeListener(EditorType primaryComponent) {
		super();
		this.primaryComponent = primaryComponent;
		// The caret is installed before any focus change, so the selection can stay visible while
		// the edit session continues.
		this.primaryComponent.setCaret(createCaret());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// This also fires for helper components this listener was attached to, so focus arriving
		// at any of them marks the session as editing.
		isEditing = true;
		primaryComponent.repaint();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void focusLost(FocusEvent e) {
		Component oppositeComponent = e.getOppositeComponent();
		Component eventComponent = e.getComponent();
		// Helper components carry this listener for a single focus hop and lose it as focus leaves
		// them. The primary component keeps it permanently.
		if (eventComponent != null && eventComponent != primaryComponent) {
			eventComponent.removeFocusListener(this);
		}
		// A null opposite component, such as focus going to another application, always ends
		// editing.
		if (oppositeComponent != null && shouldKeepEditing(oppositeComponent)) {
			if (oppositeComponent != primaryComponent) {
				// Once attached, this listener applies the same keep-or-stop rules when focus
				// later leaves the new owner.
				oppositeComponent.addFocusListener(this);
			}
		} else {
			// Cleared first so the caret from createCaret resumes normal focus-loss handling.
			isEditing = false;
			primaryComponent.getCaret().setVisible(false);
			primaryComponent.getCaret().setSelectionVisible(false);
			primaryComponent.stopEditing();
		}
		primaryComponent.repaint();
	}

	private boolean shouldKeepEditing(Component c) {
		if (c == primaryComponent) {
			return true;
		}
		if (SwingUtilities.getWindowAncestor(c) instanceof Dialog) {
			return true;
		}
		if (SwingUtilities.getAncestorOfClass(PropertyInspectorWidget.class, c) != null) {
			return true;
		}
		if (SwingUtilities.getAncestorOfClass(JToolBar.class, c) != null) {
			return true;
		}
		if (SwingUtilities.getAncestorOfClass(PaintChooserPopup.class, c) != null) {
			return true;
		}
		if (c instanceof JRootPane) {
			return true;
		}

		return false;
	}

	/**
	 * Creates an instance of {@link DefaultCaret} which should be set on the primaryComponent specified in the
	 * constructor. While the editing session is active, the caret ignores focus loss so it stays visible; once the
	 * focusLost() method of this listener ends the editing session, the caret handles focus loss normally.
	 * 
	 * @return a {@link DefaultCaret} instance that overrides the focusLost behavior while editing.
	 */
	private DefaultCaret createCaret() {
		return new DefaultCaret() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void focusLost(FocusEvent e) {
				if (!isEditing) {
					super.focusLost(e);
				}
			}
		};
	}
}
