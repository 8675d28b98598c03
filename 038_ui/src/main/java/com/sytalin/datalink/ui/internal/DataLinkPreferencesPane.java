/*
 * Builds a preferences panel with a single folder field bound by getter and setter references to a
 * DataLinkPreferences instance. Edits go straight to that object. commit makes them permanent,
 * while reset and cancel call rollBack. reset also refreshes the panel so the field shows the
 * restored value, which needs getPane to have run first.
 */
package com.sytalin.datalink.ui.internal;

import com.sytalin.datalink.core.iapi.DataLinkPreferences;
import com.dornelix.general.ui.api.preferences.IPreferencesPane;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.LabelLine;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class DataLinkPreferencesPane implements IPreferencesPane {
    private UpdatablePanel panel;
    protected DataLinkPreferences preferences = new DataLinkPreferences();

    @Override
    public void reset() {
        preferences.rollBack();
        if (panel != null) {
            panel.update();
        }
    }

    /**
	 * @see com.dornelix.general.ui.api.preferences.IPreferencesPane#getPane()
	 */
	@Override
    public JComponent getPane() {
		// Each call builds a new panel and replaces the stored one, so reset only refreshes the
		// most recent panel.
		this.panel = new UpdatablePanel(new MigLayout());

		UpdatablePanel panel = this.panel;
		panel.add(new LabelLine(Messages.getString("DataLinkPreferencesPane.LabelLineLabel")),
				"growx, pushx, spanx 2, wrap 8"); //$NON-NLS-1$ //$NON-NLS-2$

		JLabel selReferencesLabel = new JLabel(Messages.getString("DataLinkPreferencesPane.SelectFolderMessage")); //$NON-NLS-1$
		panel.add(selReferencesLabel, "wrap"); //$NON-NLS-1$

		FileFilter filter = new FileFilter() {

			@Override
            public String getDescription() {
				return Messages.getString("DataLinkPreferencesPane.FoldersDescription"); //$NON-NLS-1$
			}

			@Override
            public boolean accept(File f) {
				return validFile(f);
			}
		};
		FileNameField field = new FileNameField(new ValueAction<>(preferences::getSavedDataLinkFolder, preferences::setSavedDataLinkFolder), filter,
                1) {
            @Override
            protected String validateFile(File file) {
                String s = super.validateFile(file);
                // The name check runs only when the superclass accepted the file, so the
                // superclass message wins. A null result means the file is valid, and a non-null
                // result is the message to show.
                if (s == null && file != null) {
                    String name = file.getName();
                    if (!DataLinkPreferences.isValidFolderName(name)) {
                        s = Messages.getString("DataLinkPreferencesPane.InvalidFolderName"); //$NON-NLS-1$
                    }
                }
                return s;
            }
        };

		panel.add(field, "growx,pushx,wrap"); //$NON-NLS-1$

		panel.update();
		return panel;

	}

	/**
	 * Accepts a path that is itself a directory or has any ancestor directory. For example, /a/new
	 * passes when /a exists, even though /a/new does not exist yet.
	 */
	protected boolean validFile(File file) {
		if (file.isDirectory())
			return true;
		while ((file = file.getParentFile()) != null) {
			if (file.isDirectory())
				return true;
		}
		return false;
	}

	/**
	 * @see com.dornelix.general.ui.api.preferences.IPreferencesPane#commit()
	 */
	@Override
    public void commit() {
		this.preferences.commit();
	}

	/**
	 * @see com.dornelix.general.ui.api.preferences.IPreferencesPane#cancel()
	 */
	@Override
    public void cancel() {
		this.preferences.rollBack();
	}
}
