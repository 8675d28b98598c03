package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.IAllowedListManager;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.swing.ErrorIndicator;
import com.dornelix.general.ui.iapi.swing.SubxFileChooser;

import java.io.File;
import java.security.AccessController;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** File name input widget for use in inspectors.  This widget shows
    the file name in a TextField, with the ability to set the value to some
    file name bound to a parameter, and a Browse button to let the user
    select via a file choser.  An optional pattern may also be set to limit
    the allowed values.
 */

public class FileNameField extends PanelWidget<File> implements SubxLayoutConstants {
    /**
     * These values are passed straight to JFileChooser.setFileSelectionMode, and they match its
     * FILES_ONLY, DIRECTORIES_ONLY and FILES_AND_DIRECTORIES.
     */
    public static final int cFilesOnly = 0;
    public static final int cFoldersOnly = 1;
    public static final int cFoldersOrFiles = 2;
    
     
    /**
     * value holds the accepted file, or null when the entry was rejected. localFile holds the last
     * entry as given, even when it is invalid.
     */
    File value,
         localFile;
    String extension;
    Pattern pattern;
    String description;
    ErrorIndicator errorLabel;
    FileFilter filter;
    int selectionMode;
    boolean open;
    boolean allowInvalidFiles = false;
    IAllowedListManager allowedList;
    
    private File dir = null;

    /**
     * The id under which the last browsed directory is remembered, or null for none.
     */
    protected String parentFrameId;

    private TextField<String> fileField;
    private Button<Void> browseButton;
    
    
    public FileNameField(AbstractInspectorAction<File> action) {
        // The default pattern accepts any name.
        this(action, Pattern.compile(".*", Pattern.CASE_INSENSITIVE), //$NON-NLS-1$
                        Messages.getString("FileNameField1")); //$NON-NLS-1$
    }
    
    public FileNameField(AbstractInspectorAction<File> action, String fileExtension, String description) {
        this(action, fileExtension, description, true);
    }

    public FileNameField(AbstractInspectorAction<File> action, String fileExtension, String description, boolean open) {
        // The name must end in "." plus the extension, ignoring case; "csv" accepts "a.CSV".
        // extension is set only after this call, so it is still null while the components are
        // built.
        this(action, Pattern.compile(".*\\."+fileExtension+"$", Pattern.CASE_INSENSITIVE), //$NON-NLS-1$//$NON-NLS-2$
                description, open);
        extension = "." + fileExtension;
    }

    public FileNameField(AbstractInspectorAction<File> action, Pattern pattern, String description) {
        this(action, pattern, description, true); 
    }

    /**
     * A field whose Browse starts in, and remembers, the last directory browsed under the id.
     */
    public FileNameField(AbstractInspectorAction<File> action, Pattern pattern, String description, String parentFrameId) {
        this(action, pattern, description, true);
        this.parentFrameId = parentFrameId;
    }

    public FileNameField(AbstractInspectorAction<File> action, Pattern pattern, String description, boolean open) {
        setAction(action);
        setPattern(pattern, description);
        this.open = open;
        selectionMode = cFilesOnly;
        initComponents();
    }
    
    /**
     * This constructor sets no pattern and leaves open false. Browse therefore uses a save dialog,
     * validation skips the existence check, and the filter decides validity.
     */
    public FileNameField(AbstractInspectorAction<File> action, FileFilter filter, int type) {
    	setAction(action);
    	this.filter = filter;
    	selectionMode = type;
    	initComponents();
    }
    
    private void initComponents() {
        setLayout(new SubxLayout());
        
        AbstractInspectorAction<String> filenameAction = new SimpleWidgetAction<String>("SetFileName", this); //$NON-NLS-1$
        addAction(filenameAction);
        fileField = new TextField<String>(filenameAction, true);
        add(fileField, "file-field"); //$NON-NLS-1$
        
        AbstractInspectorAction<Void> action = new SimpleWidgetAction<Void>("Browse", this); //$NON-NLS-1$
        addAction(action);
        browseButton = new Button<Void>(action);
        browseButton.setText(Messages.getString("FileNameField2")); //$NON-NLS-1$
        add(browseButton, "browse-button"); //$NON-NLS-1$
        
        errorLabel = new ErrorIndicator(true);
        add(errorLabel, "error-message"); //$NON-NLS-1$
        arrange(false);
    }

    /**
     * Puts the Browse button on the field's row, at its right, instead of below it.
     */
    public void alignButtonHorizontally() {
        arrange(true);
    }

    private void arrange(boolean horizontal) {
        SubxLayout layout = new SubxLayout();
        layout.addLayoutComponent("file-field", fileField); //$NON-NLS-1$
        layout.addLayoutComponent("browse-button", browseButton); //$NON-NLS-1$
        layout.addLayoutComponent("error-message", errorLabel); //$NON-NLS-1$
        setLayout(layout);
        if (horizontal) {
            layout.addConstraint("file-field", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("file-field", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("file-field", cRight, "browse-button", cLeft, -5); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("browse-button", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("browse-button", cVerticalCenter, "file-field", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("error-message", cLeft, "file-field", cLeft); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("error-message", cTop, "file-field", cBottom); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addConstraint("error-message", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$
            revalidate();
            return;
        }
    
        // The text field spans the top of the panel. The browse button sits 5 pixels below it on
        // the right, and the error message fills the space to the button's left.
        layout.addConstraint("file-field", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("file-field", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("file-field", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
        layout.addConstraint("browse-button", cRight, "file-field", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("browse-button", cTop, "file-field", cBottom, 5); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
        layout.addConstraint("error-message", cLeft, "file-field", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("error-message", cTop, "file-field", cBottom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        layout.addConstraint("error-message", cRight, "browse-button", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }
    
    public void setPattern(Pattern pattern, String description) {
        this.pattern = pattern;
        this.description = description;
        filter = new PatternFileFilter(this.pattern, this.description);
    }
    
    /**
     * Files whose address the manager refuses are reported as invalid.
     */
    public void allowedList(IAllowedListManager allowedList) {
        this.allowedList = allowedList;
    }

    public void setDirectory(File dir) {
        this.dir = dir;
    }
    
    public void actionDoBrowse(IWidget<?> widget) {
        browse();
    }

    /**
     * Lets the user pick the file in a file chooser, and takes it.
     */
    public void browse() {
        SubxFileChooser importChooser = SubxFileChooser.create();
        // Only this widget's filter is offered, so the chooser cannot switch to all files.
        importChooser.setAcceptAllFileFilterUsed(false);
        importChooser.addChoosableFileFilter(filter);
        importChooser.setFileFilter(filter);
        importChooser.setFileSelectionMode(selectionMode);
        importChooser.setSelectedFile(value);
        if (dir != null) importChooser.setCurrentDirectory(dir);
        else if (parentFrameId != null) importChooser.setCurrentDirectory(SubxFileChooser.getFilePreference(parentFrameId));
        importChooser.setApproveButtonText(selectionMode == cFoldersOnly ?
            Messages.getString("FileNameField3") : Messages.getString("FileNameField4")); //$NON-NLS-1$ //$NON-NLS-2$
        if ((open ? UIUtilities.showFileChooser(importChooser, JFileChooser.OPEN_DIALOG, this) :
            UIUtilities.showFileChooser(importChooser, JFileChooser.SAVE_DIALOG, this)) == JFileChooser.APPROVE_OPTION) {
            File file = importChooser.getSelectedFile();
            // In save mode a missing extension is appended. The endsWith check is case-sensitive.
            if (!open && extension != null && !file.getName().endsWith(extension)) {
                file = new File(file.toString() + extension);
            }
            if (parentFrameId != null) SubxFileChooser.setFilePreference(importChooser.getCurrentDirectory(), parentFrameId);
            setFile(file);
        }
    }
    
    /**
     * The actions disabled state is driven by whether or not the widget itself is enabled.
     * @param action
     */
    public void actionUpdateBrowse(SimpleWidgetAction<?> action) {
        action.setEnabled(isEnabled());
    }
    
    public void update() {
        super.update();
        // The check falls back to localFile so an entry that was rejected, leaving value null,
        // still shows its error.
        if (errorLabel != null)
            errorLabel.setText(validateFile(value == null ? localFile : value));
    }

    /**
     * Checks the file for validity.  Bad files are filtered out 
     * by the JFileChooser, which means we have to do this ourselves.  If there
     * is a bad file, we return an error string.
     * @param file the file to check
     * @return <code>null</code> if the file is good, or an error string if the file is bad.
     */
    protected String validateFile(File file) {
        // Checks run in a fixed order: existence (open mode only), then the pattern, and the
        // filter only when no pattern is set. A null file or a disabled widget reports no error.
        if (file != null && isEnabled()) {
            if (open && !AccessController.doPrivileged(new FileExists(file))) {
                return Messages.getString("FileNameField5"); //$NON-NLS-1$
            } else if (pattern != null) {
                Matcher matcher = pattern.matcher(file.toString());
                if (!matcher.matches()) {
                    return Messages.getString("FileNameField6"); //$NON-NLS-1$
                }
            } else if (filter != null && !filter.accept(file)) {
                if (selectionMode == cFoldersOnly) {
                    return Messages.getString("FileNameField7"); //$NON-NLS-1$
                }
                return Messages.getString("FileNameField6"); //$NON-NLS-1$                
            }
            if (allowedList != null && !allowedList.isValid(file.toURI().toString())) {
                return Messages.getString("FileNameField6"); //$NON-NLS-1$
            }
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * This is true only while setFile fires the action. It stops setValue from overwriting value
     * and lets the text be rewritten.
     */
    private boolean settingFile = false;
    
    /**
     * Set's the currently active 'file' the file name field is editing.  Note that if there 
     * is a pattern set for the field, and the file doesn't match that pattern, the value will not be set.
     * @param file the new file for the file name field, or <code>null</code> to erase the current setting.
     */
    public void setFile(File file) {
        setFile(file, true);
    }

    /**
     * As setFile, but the action fires only when fire is set; a caller not firing fires itself.
     */
    public void setFile(File file, boolean fire) {
        File oldLocal = localFile;
        localFile = file;
        // Unless allowInvalidFiles is set, an invalid file is stored as a null value while
        // localFile keeps the raw entry.
        if (validateFile(file) != null && !allowInvalidFiles) {
            file = null;
        }
        // The action fires when either the accepted value or the raw entry changes, so moving
        // between two invalid entries still fires, with null.
        if (!fire) {
            value = file;
        } else if (!ObjectUtilities.equals(value, file) || !ObjectUtilities.equals(oldLocal, localFile)) {
            value = file;
            settingFile = true;
            try {
                fireAction();
            } finally {
                settingFile = false;
            }
        }
        update();
    }
    
    
    /**
     * This reacts to the file name field being changed and
     * potentially setting the file.
     * @param widget
     */
    public void actionDoSetFileName(IWidget<String> widget) {
        String string = widget.getValue();
        // An empty string clears the file. With allowInvalidFiles set, it is passed on as new
        // File("") instead.
        if (string == null || (string.length() <= 0 && !allowInvalidFiles)) 
            setFile(null);
        else 
            setFile(new File(string));
    }
    
    /**
     * This reacts to the current value being changed.  If not 
     * set by user changing a value, then we only set the text
     * field if it is empty.
     * @param action
     */
    public void actionUpdateSetFileName(SimpleWidgetAction<String> action) {
        File file = value;
        // Outside setFile, the text is rewritten only when nothing has been typed, so outside
        // updates never overwrite the user's entry.
        if (localFile == null || settingFile) {
            if (file != null) {
                action.setCurrentValue(file.getPath());
                errorLabel.setText(""); //$NON-NLS-1$
            } else if (localFile != null) {
                action.setCurrentValue(localFile.getPath());	
            } else {
                action.setCurrentValue(""); //$NON-NLS-1$
            }
        } 
        action.setEnabled(isEnabled());
    }
    
    public File getValue() {
        return value;
    }

    /**
     * Set the inspector widget's current value.
     * @param value the new value.
     */
    public void setValue(File value) {
        // The echo from this widget's own fireAction is ignored, so the value setFile just chose
        // is kept.
        if (!settingFile) 
            this.value = value;
        update();
    }

    public boolean isAllowInvalidFiles() {
        return allowInvalidFiles;
    }

    public void setAllowInvalidFiles(boolean allowInvalidFiles) {
        this.allowInvalidFiles = allowInvalidFiles;
    }
    
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // validateFile depends on isEnabled(), so the error text is recomputed whenever the
        // enabled state changes.
        update();
    }
}
