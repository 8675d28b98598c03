package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.api.context.IFileFinderContext;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.FileNameField;

import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Asks the user to locate a deleted or renamed file.
 */
public class FileFinderDialog implements IFileFinderContext {
	/**
	 * Returns null without showing anything when "test.automated" is set, so automated runs never
	 * block on a modal prompt. Otherwise it returns what the field holds once OK closes the dialog,
	 * or null when the user cancels or closes it.
	 */
	public File findReplacementFile(File file) {
		// Don't ask user automatically during automated test run
		if (SystemPropertyUtilities.getBooleanProperty("test.automated", false)) {
			return null;
		}

		LocateFileDialog dialog = new LocateFileDialog(file);
		return dialog.run();
	}

	private class LocateFileDialog extends OKCancelDialog {
		File oldFile;
		FileNameField field;

		public LocateFileDialog(File file) {
			oldFile = file;
			title = Messages.getString("FileFinderDialog_DialogTitle");
			initComponents();
		}

		protected JComponent createBody() {
			final String fileName = oldFile == null ? null : oldFile.getName();

			UpdatablePanel p = new UpdatablePanel();
			p.setLayout(new MigLayout("insets 0, gapy 6"));

			// With no old file, the prompt is shown on its own.
			String message = Messages.getString("FileFinderDialog_LocationPrompt") + (oldFile == null ? "" : fileName);
			JTextArea textArea = UIUtilities.createNonInteractiveTextArea(p, message);
			p.add(textArea, "pushx, growx, width 500, wrap");

			// The extension is the text after the last dot, so "report.csv" gives "csv" and a name
			// ending in a dot gives an empty extension.
			if (oldFile != null && fileName.lastIndexOf('.') >= 0) {
				field = new FileNameField(null, fileName.substring(fileName.lastIndexOf('.') + 1), "Data File");
			} else {
				field = new FileNameField(null);
			}
			field.setValue(oldFile);

			p.add(field, "pushx,growx");

			return p;
		}

		@Override
		public void configureDialog(JDialog dialog) {
			super.configureDialog(dialog);
			// The dialog is packed again after resizing is turned off, because that change can
			// alter the window decoration.
			dialog.pack();
			dialog.setResizable(false);
			dialog.pack();
		}
		
		public File run() {
			// The focused window may be null, and then the dialog gets no owner.
			return run(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow()) ? field.getValue() : null;
		}
	}
}
