package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.iapi.util.AllowedListProvider;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.widgets.FileNameField;

import java.io.File;
import java.util.regex.Pattern;

/**
 * A {@link FileNameField} for filling in new {@link DataSource}s.
 *
 */
public class DataFileNameField extends FileNameField {

    //==================================================================
    // Constructor
    //==================================================================

    /**
     * Construct a new {@link FileNameField}..
     *
     * @param action The action that gets and sets the file.
     * @param filenamePattern The pattern for valid file names.
     * @param fileTypeDescription A description of the file type for the
     * prompt such as UTF-8 text file.
     * @param sourceClassName The source class name to tell the file browser
     * where the user is located.
     */
    public DataFileNameField(AbstractInspectorAction<File> action,
            Pattern filenamePattern,
            String fileTypeDescription,
            String sourceClassName) {
        // The superclass constructor runs first, so the field exists before the allowed list is
        // applied to it.
        super(action, filenamePattern, fileTypeDescription, sourceClassName );
        // Every DataFileNameField uses the data source allowed list from the shared provider, read
        // once at construction, rather than a list passed in by the caller.
        allowedList(AllowedListProvider.getInstance().getDataSourceAllowedListManager());
    }

}
