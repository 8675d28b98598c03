package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.util.FileUtilities;
import com.dornelix.general.ui.api.swing.XFileChooser;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * This class specializes the JFileChooser which is the Java
 * Swing File Open dialog.
 */
public class SubxFileChooser
    extends JFileChooser implements XFileChooser {

    /**
     * The id of the frame whose last directory this chooser starts in and remembers, or null.
     */
    private String parentFrameId;

    /**
     * The directory last chosen in a file chooser for the frame id (any frame when null), as kept
     * in the user preferences, or null when there is none.
     */
    public static String getFilePreference(String parentFrameId) {
        return preferences().get(preferenceKey(parentFrameId), null);
    }

    /**
     * Remembers the directory as the last one chosen for the frame id.
     */
    public static void setFilePreference(File dir, String parentFrameId) {
        if (dir != null)
            preferences().put(preferenceKey(parentFrameId), dir.getAbsolutePath());
    }

    private static Preferences preferences() {
        return SubxPreferences.instance().getUserPreferences().node("fileChooser"); //$NON-NLS-1$
    }

    private static String preferenceKey(String parentFrameId) {
        return parentFrameId == null ? "directory" : "directory." + parentFrameId; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Creates a new file chooser.  If construction fails with a NullPointerException,
     * the Metal look and feel is installed and construction is retried.
     * @return the new file chooser.
     */
    public static SubxFileChooser create() {
        SubxFileChooser value;
        try {
            // A NullPointerException during construction leads to a retry after installing Metal.
            // This changes the look and feel for the whole application. A failure on retry is
            // rethrown unchecked.
            value = new SubxFileChooser();
        } catch (NullPointerException exception) {
            try {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                value = new SubxFileChooser();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return value;
    }

    /**
     * Creates a new file chooser starting in the given directory.  If construction fails
     * with a NullPointerException, the Metal look and feel is installed and construction is retried.
     * <p>Examples:</p>
     * <pre>
     *    SubxFileChooser fc = create(startDir);
     * </pre>
     * @param currentDirectoryPath for the start directory
     * @return the new file chooser.
     */
    public static SubxFileChooser create(String currentDirectoryPath) {
        SubxFileChooser value;
        try {
            // This uses the same Metal retry rule as create().
            value = new SubxFileChooser(currentDirectoryPath);
        } catch (NullPointerException exception) {
            try {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                value = new SubxFileChooser(currentDirectoryPath);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return value;
    }

    protected SubxFileChooser() {
        super();
    }

    /**
     * @param mode the file selection mode (FILES_ONLY, DIRECTORIES_ONLY ...)
     */
    public SubxFileChooser(int mode) {
        this();
        setFileSelectionMode(mode);
    }

    /**
     * A chooser that starts in the directory last chosen for the frame id and remembers the one
     * chosen now.
     */
    public SubxFileChooser(String parentFrameId, int mode) {
        this(mode);
        this.parentFrameId = parentFrameId;
        setCurrentDirectory(getFilePreference(parentFrameId));
    }

    /**
     * Shows the chooser as an open or save dialog (or a custom one, titled by the approve text)
     * over the parent, remembering the directory when the user approves.
     */
    @Override
    public int showFileChooser(Component parent, int dialogType) {
        setDialogType(dialogType);
        int option;
        if (dialogType == JFileChooser.SAVE_DIALOG)
            option = showSaveDialog(parent);
        else if (dialogType == JFileChooser.OPEN_DIALOG)
            option = showOpenDialog(parent);
        else
            option = showDialog(parent, getApproveButtonText());
        if (option == JFileChooser.APPROVE_OPTION)
            setFilePreference(getCurrentDirectory(), parentFrameId);
        return option;
    }
    
    protected SubxFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }
    
    protected SubxFileChooser(File currentDirectory) {
        super(currentDirectory);
    }
    
    protected SubxFileChooser(FileSystemView fsv) {
        super(fsv);
    }
    
    protected SubxFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }
    
    protected SubxFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    /**
     * Uses the default directory when null is given.
     * @see javax.swing.JFileChooser#setCurrentDirectory(java.io.File)
     */
    @Override
	public void setCurrentDirectory(File dir) {
    	// Null selects the file system view's default directory. If fetching it throws, the error
    	// is reported and the root "/" is used.
    	if (dir == null) {
    		try {
	    		dir = getFileSystemView().getDefaultDirectory();
    		} catch (Exception e) {
    			SoftException.raise("com.dornelix.general.ui.iapi.swing.SubxFileChooser", e);
    			// fall back to the filesystem root.
    			dir = new File("/");
    		}
    	}
		super.setCurrentDirectory(dir);
	}

    
    /**
     * Creates the dialog for this chooser.
     * @param parent a Component to be used as the parent.
     * @return the newly created JDialog.
     * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns <code>true</code>
     */
    @Override
	protected JDialog createDialog(Component parent) throws HeadlessException {
        return super.createDialog(parent);
    }
    
    /**
     * Returns the selected file from the dialog, resolving any links
     * if necessary.
     */
    @Override
    public File getSelectedFile() {
    	File file = super.getSelectedFile();
    	// Links are resolved only when shouldResolveLinks allows it. Null is returned as is.
    	if (shouldResolveLinks()) {
    		file = resolveLinkIfNecessary(file);
    	}
    	return file;
    }
    
    /**
     * Returns the selected file(s) from the dialog, resolving any links
     * if necessary.
     */
    @Override
    public File[] getSelectedFiles() {
    	File[] files = super.getSelectedFiles();
    	if (shouldResolveLinks()) {
	    	for (int ct = 0; ct < files.length; ct++) {
	    		// The array returned by super is updated in place.
	    		files[ct] = resolveLinkIfNecessary(files[ct]);
	    	}
	    	return files;
    	} else {
    		return files;
    	}
    }
    
    /**
     * Returns true if links should be resolved.  By default this is the case
     * when the chooser is not displayable.
     * @return true if links should be resolved.
     */
    protected boolean shouldResolveLinks() {
    	// While the chooser is displayable, link files are returned as chosen.
    	return !isDisplayable();
    }

    /**
     * Resolves the file link and returns the linked file.  If the file
     * is not a link, it is returned unmodified.
     * @param file the file which may be a link.
     * @return the resolved link, or the original file.
     */
    protected File resolveLinkIfNecessary(File file) {
    	if (file == null) {
    		return null;
    	} else if (Platform.isWindows() && file.getName().toLowerCase().endsWith(".lnk")) {
    		return FileUtilities.resolveWindowsShortcut(file);
    	} else {
    		return file;
    	}
    }
    
}
