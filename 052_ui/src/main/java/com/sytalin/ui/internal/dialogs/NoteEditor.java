/*
 * Edits a note as a table-cell property through a button whose action opens the NoteEditPane
 * dialog. Each time the cell editor component is fetched, the action is updated so the button
 * reads Add or Edit to match the context's current note. An OK result from the dialog becomes the
 * editor's current value, and editing is stopped so the table can take the new value.
 */
package com.sytalin.ui.internal.dialogs;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.Button;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class NoteEditor extends AbstractValueBasedPropertyEditor<String> {

	public NoteEditor() {
		super(new Button<String>(null));
	}

    protected AbstractInspectorAction<String> createAction() {

      return new NoteAction();
    }

	@Override
	protected Component getEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		Component comp =  super.getEditorComponent(table, value, isSelected, row, column);
		// Relabels the button for the note of the context now being edited.
		this.widget.getInspectorAction().update();
		return comp;
	}


	private class NoteAction extends AbstractPropertyEditor.WidgetAction {

		private NoteAction() {
			super();
		}

		@Override
		protected void performAction(ActionEvent event) {

			// The dialog is parented to the model frame found from the owner's context.
			QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(
						NoteEditor.this.owner.getContext());
			DialogState state = NoteEditPane.showNoteEditDialog(modelFrame.getFrame(),
					NoteEditor.this.owner.getContext().getInterface(IHasNotes.class));

			// Any result other than OK leaves the current value untouched.
			if (state.result == ReturnState.State.OK) {
				setCurrentValue((String) state.value);
				// Editing is stopped only after the new value is set, so the table sees the edited
				// note.
				NoteEditor.this.fireEditingStopped();
				update();
			}
		}

		@Override
		protected void updateAction() {
			IHasNotes note = NoteEditor.this.owner.getContext().getInterface(IHasNotes.class);
			// If the context offers no IHasNotes, the button keeps its existing name.
			if (note != null) {
				String currentNote;
				try {
					currentNote = note.getNote();
					// No note yet gives "Add"; a single existing note or several differing notes
					// give "Edit".
					if (currentNote == null) {
						setName(Messages.getString("NoteEditor_Add")); //$NON-NLS-1$
					} else {
						setName(Messages.getString("NoteEditor_Edit")); //$NON-NLS-1$
					}
				} catch (MultipleValueException e) {
					setName(Messages.getString("NoteEditor_Edit")); //$NON-NLS-1$
				}

			}

		}
	}
}
