package com.sytalin.ui.internal;

import com.sytalin.core.iapi.file.filter.TemplateFileFilter;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * @brief This is a utility class that listens to changes in a JFileChooser.
 * If a file filter is applied that is a TemplateFileFilter, this class will change
 * the file chooser's current directory to be a user specified default. If another filter
 * is applied later, the current directory will return to original non-template
 * directory. 
 *
 * If the listener sees something besides a file filter property changed, or
 * if the listener sees filters being changed that are neither template or non-template
 * the files chooser's current directory will not be changed.
 *   
 */
public class TemplateDirectorySelector implements PropertyChangeListener {
	
	
	/**
	 * Null until the first switch from a non-template filter to a template filter.
	 */
	private File originalDirectory = null;
	private File templateDirectory;
	
	/**
	* Constructor
	* 
	* @param templateDirectory The directory to switch to when a template filter is selected.
	*/
	public TemplateDirectorySelector(File templateDirectory) {
		this.templateDirectory = templateDirectory;
	}
	
	/**
	 * Listen for the issuance of file filter change events from the specified
	 * JFileChooser.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Object eventSrc = event.getSource();
		
		if (eventSrc instanceof JFileChooser) {
			JFileChooser fileChooser = (JFileChooser)eventSrc;
			String eventName = event.getPropertyName();
			if (eventName.equals( JFileChooser.FILE_FILTER_CHANGED_PROPERTY )) {
				// An updated filter was selected.
				if (event.getNewValue() instanceof TemplateFileFilter) {
					// Moving from one template filter to another keeps the directory already
					// chosen and the saved original.
					if (!(event.getOldValue() instanceof TemplateFileFilter)) {
						//	Preserve the original file directory - but only
						//  if the old value is not also a template file.
						originalDirectory = fileChooser.getCurrentDirectory();
						// The result replaces the field, so later switches reuse the resolved
						// directory.
						this.templateDirectory = FileUtils.createDirOrGetDocuments(this.templateDirectory);
						fileChooser.setCurrentDirectory( templateDirectory );
					}
				}
				else if (event.getOldValue() instanceof TemplateFileFilter) {
					// If no original was ever captured this passes null, which JFileChooser treats
					// as the user's default directory.
					fileChooser.setCurrentDirectory( originalDirectory);
				}
			}
		}
		else {
			// The problem is reported rather than thrown, and the event is otherwise ignored.
			SoftException.raise(new RuntimeException("TemplateDirectorySelector is listening to something other than a JFileChooser."));
		}		
	}		
}
