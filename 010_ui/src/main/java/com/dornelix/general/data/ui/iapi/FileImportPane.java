/*
 * Wizard page where the user chooses the file for a source that must implement IHasFile.Mutable.
 * The chosen file is written straight into the source. Its parent directory is remembered in a
 * static field, so later instances open their file field there. Advancing also needs a file that
 * exists, checked under doPrivileged, and leads to the pane passed to the constructor.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.iapi.file.IHasFile;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.io.File;
import java.security.AccessController;
import java.util.regex.Pattern;

public class FileImportPane extends AbstractDataSourceWizletPane implements
        SubxLayoutConstants
{

    protected FileNameField fileNameField;

    /**
     * Shared by every FileImportPane instance; null until a non-null file has been chosen.
     */
    protected static File lastDir;

    public FileImportPane(Pattern fileNamePattern, String fileTypeDescription, DataSourceWizletPane nextPane)
    {
        super();
        this.setNextPane(nextPane);
        SubxLayout layout = new SubxLayout();
        setLayout(layout);
        String helpMessage = Messages.getString("FileImportPane_Title");
        add(getHelpArea(helpMessage), sHelpArea);
        add(new Label(Messages.getString("FileImportPane_ImportPrompt")),
                "file-label");
        SimpleWidgetAction<File> filenameAction = new SimpleWidgetAction<File>(
                "SetFileName", this);
        addAction(filenameAction);
        fileNameField = new FileNameField(filenameAction, fileNamePattern,
                fileTypeDescription);
        // Starts browsing in the directory of the last chosen file.
        fileNameField.setDirectory(lastDir);
        add(fileNameField, "file-field");

        layoutHelpArea(layout);
        layout.addConstraint("file-label", cLeft, sHelpArea, cLeft);
        layout.addConstraint("file-label", cTop, sHelpArea, cBottom, 5);
        layout.addConstraint("file-field", cLeft, "file-label", cLeft);
        layout.addConstraint("file-field", cTop, "file-label", cBottom);
        // Keeps the field 8 in from the container's right edge.
        layout.addConstraint("file-field", cRight, "_container", cRight, -8);

        update();
    }

    /**
     * Throws ClassCastException if the current source does not implement IHasFile.Mutable.
     */
    public IHasFile.Mutable getFileSource()
    {
        return (IHasFile.Mutable) getSource();
    }

    /**
     * A null file clears the source's file but leaves lastDir unchanged.
     */
    public void actionDoSetFileName(IWidget<File> widget)
    {
        File file = widget.getValue();
        getFileSource().setFile(file);
        if (file != null)
        {
            FileImportPane.lastDir = file.getParentFile();
        }
    }

    /**
     * With no source, the field keeps whatever value it already shows.
     */
    public void actionUpdateSetFileName(SimpleWidgetAction<File> action)
    {
        if (getSource() != null)
        {
            action.setCurrentValue(getFileSource().getFile());
        }
    }

    @Override
    public boolean canAdvance()
    {
        // Checks are ordered so the file is known to be non-null before FileExists runs.
        // FileExists runs inside AccessController.doPrivileged, so the check uses this code's
        // permissions.
        if (super.canAdvance() && getFileSource().getFile() != null &&
                AccessController
                    .doPrivileged(new FileExists(getFileSource().getFile())))
            return true;
        return false;
    }
}
