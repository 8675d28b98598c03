package com.dornelix.general.ui.api.swing;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.iapi.swing.MacFileChooser;
import com.dornelix.general.ui.iapi.swing.SubxFileChooser;

/**
 * A <tt>SubxFileChooserFactory</tt> instantiates an implementation of the file chooser used within Max.
 * <p>
 * A different implementation may be returned depending on how Max is hosted.
 */
public class SubxFileChooserFactory {
    
    /**
     * Create a <tt>SubxFileChooser</tt> with default file selection mode.
     * 
     * @return a native file chooser
     */
    public static XFileChooser create() {
        // The value passed is the open dialog type constant.
        return create(XFileChooser.OPEN_DIALOG);
    }
    
    /**
     * Create a <tt>SubxFileChooser</tt> with a specific file selection mode.
     * 
     * @param mode the file selection mode
     * @return a file chooser
     */
    public static XFileChooser create(int mode) {
        // MacFileChooser on macOS and SubxFileChooser elsewhere; both are returned as
        // XFileChooser.
        if(Platform.isOSX())
            return new MacFileChooser(mode);
        else
            return new SubxFileChooser(mode);
    }
    
    /**
	 * Create a <tt>SubxFileChooser</tt> with a specific file selection mode and 
	 * set initial directory path.
	 * 
	 * @param absolutePath directory path that file chooser will open initially
	 * @param mode the file selection mode
	 * @return a file chooser
	 */
    public static XFileChooser create(String absolutePath, int mode) {
    	XFileChooser chooser = create(mode);
    	// A null path is passed on and ends up as a null directory via the default
    	// setCurrentDirectory(String).
    	chooser.setCurrentDirectory(absolutePath);
    	return chooser;
    }

    
    /**
	 * Create a <tt>SubxFileChooser</tt> with a specific file selection mode.
	 * Used by C-APIs, as they can pass the possible destination frames ID, but
	 * not the actual Frame obect itself.
	 * 
	 * @param mode the file selection mode
	 * @return a native file chooser
	 */
	public static XFileChooser createWithId(String parentFrameID, int mode) {
	    // Same platform choice as create(int), but the parent frame is given by its ID string
	    // instead of a Frame.
	    if(Platform.isOSX())
	        return new MacFileChooser(parentFrameID, mode);
	    else
	        return new SubxFileChooser(parentFrameID, mode);
	}
}
