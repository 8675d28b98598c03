/*
 * Builds and runs a modal dialog that edits the note of one IHasNotes target. showNoteEditDialog
 * creates the dialog and this pane, then passes both to SubxOptionPane and returns the resulting
 * DialogState. init reads the target's note once. If reading it raises MultipleValueException, the
 * text area starts empty and a read-only explanation is added below it. On OK, the typed text is
 * put into the dialog state's value before the base OK handling runs, so callers read the edited
 * note from the returned state.
 */
package com.sytalin.ui.internal.dialogs;

import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class NoteEditPane extends DialogContentPane {

	/**
	 * Text the user edits; its content becomes the dialog state's value on OK.
	 */
	TextArea stringArea;

	/**
	 * Object whose note is shown; it must be set before init runs, because init reads it.
	 */
	IHasNotes target;

	/** Displays the note edit dialog for the given target as a modal dialog and returns the resulting dialog state,
	 * whose value holds the edited note. */
	public static DialogState showNoteEditDialog(Frame frame, IHasNotes target) {

		// The third argument makes the dialog modal, so showDialog returns only after the user
		// closes it.
		SubxDialog dialog = new SubxDialog(frame,
				Messages.getString("NoteEditDialog_Title"), true); //$NON-NLS-1$

		NoteEditPane view = new NoteEditPane(dialog, target);
		return SubxOptionPane.showDialog(dialog, view);
	}

	public NoteEditPane(SubxDialog dialog, IHasNotes t) {
		super(dialog);
		// Assigned before init() because init calls target.getNote().
		this.target = t;
		setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
		init();
	}

	@Override
	public void configureDialog(JDialog dialog) {

		super.configureDialog(dialog);
		dialog.setResizable(true);
		// The dialog is packed first so its size reflects the laid-out content; that size then
		// becomes the minimum, and the resizable dialog cannot shrink below its initial layout.
		dialog.pack();
		dialog.setMinimumSize(dialog.getSize());
	}

	protected void init() {
		String oldValue;
		boolean multipleNotes = false;
		try {
			oldValue = this.target.getNote();
		} catch (MultipleValueException e) {
			multipleNotes = true;
			oldValue = ""; //$NON-NLS-1$
		}

		JLabel noteAreaLabel = new JLabel(Messages.getString("NoteEditPane_NoteAreaLabel")); //$NON-NLS-1$
		add(noteAreaLabel, "wrap"); //$NON-NLS-1$

		this.stringArea = new TextArea();
		// A null note is shown as an empty editor, the same as the multiple-notes case.
		this.stringArea.setText((oldValue == null || multipleNotes) ? "" : oldValue); //$NON-NLS-1$
		this.stringArea.setMinimumSize(new Dimension(300, 60));
		SubxScrollPane scrollPane = new SubxScrollPane(this.stringArea);
		scrollPane.setPreferredSize(new Dimension(300, 60));
		// "push, grow" hands any extra space to the scroll pane when the resizable dialog is
		// enlarged.
		add(scrollPane, "push, grow, wrap"); //$NON-NLS-1$

		if (multipleNotes) {
			JTextArea text = new JTextArea(Messages.getString("NoteEditPane_MultipleNotes")); //$NON-NLS-1$
			// Matching the pane background, disabling editing and removing focus make this text
			// area read like a wrapped label that tabbing skips.
			text.setBackground(getBackground());
			text.setEditable(false);
			text.setFocusable(false);
			text.setFont(FontPreferences.getDefaultFont());
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			text.setVisible(multipleNotes);
			add(text, "pushx, growx, wrap"); //$NON-NLS-1$
		}

		add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, " //$NON-NLS-1$
				+ "gaptop 10"); //$NON-NLS-1$
	}

	@Override
	public void performOKAction() {

		// The value is stored before calling the base OK handling, so it is already in the state
		// the caller receives.
		this.dialog.getDialogState().value = this.stringArea.getText();
		super.performOKAction();
	}
}
