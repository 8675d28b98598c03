package com.dornelix.general.ui.api.swing;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Interface for generic file chooser
 *
 */
public interface XFileChooser {
	
	/** Type of dialog */
	int OPEN_DIALOG = JFileChooser.OPEN_DIALOG;	
	/**
	 * These mirror the JFileChooser constants, so values can be compared with or passed to
	 * JFileChooser directly.
	 */
	int SAVE_DIALOG = JFileChooser.SAVE_DIALOG;
	
	/** Value of the Approval buttons chosen */
	int APPROVE_OPTION = JFileChooser.APPROVE_OPTION;
	/**
	 * showFileChooser results are compared against these.
	 */
	int CANCEL_OPTION = JFileChooser.CANCEL_OPTION;
	
	/** File selection modes */
	int FILES_ONLY = JFileChooser.FILES_ONLY;
	/**
	 * File selection modes, again equal to JFileChooser's.
	 */
	int DIRECTORIES_ONLY = JFileChooser.DIRECTORIES_ONLY;
	int FILES_AND_DIRECTORIES = JFileChooser.FILES_AND_DIRECTORIES;

	/**
	 * Set the filter for valid file filter choices
	 */
	void setFileFilter(FileFilter filter);
	
	/**
	 * Get the current file filter being used by file chooser
	 */
	FileFilter getFileFilter();
	
	/**
	 * Set whether multiple selections are allowed
	 */
	void setMultiSelectionEnabled(boolean isMultiSelect);
	
	/**
	 * Adds a filter to the choosable filters list
	 */
	public void addChoosableFileFilter(FileFilter filter);
	
	/**
	 * Removes a filter from the choosable filters list
	 */
	public boolean removeChoosableFileFilter(FileFilter f);
	
	/**
	 * Returns an array of filters in the choosable filters list
	 */
	public FileFilter[] getChoosableFileFilters();
	
	/**
	 * Set the default selected file
	 */
	public void setSelectedFile(File file);
	
	/**
	 * Returns the selected file
	 */
	public File getSelectedFile();
	
	/**
	 * Returns array of selected files if multi select is allowed
	 */
	public File[] getSelectedFiles();
	
	/**
	 * Shows the file choosing dialog
	 */
		
	public int showFileChooser(Component parent, int dialogType);
	
	/**
	 * Sets the current directory to the specified File object
	 */
	public void setCurrentDirectory(File dir);
	
	/**
	 * Sets the current directory to the specified path.
	 * @param path absolute file path
	 */
	public default void setCurrentDirectory(String path) {
		// A null path becomes a null File, because new File(null) would throw
		// NullPointerException.
		setCurrentDirectory(path != null ? new File(path) : null);
	};

	
	/**
	 * Returns the current directory specified by the File object
	 */
	public File getCurrentDirectory();
	
	/**
	 * Sets the use of the AcceptAllFileFilter property 
	 */
	public void setAcceptAllFileFilterUsed(boolean used);
	
	public void setDialogTitle(String title);
	
	public void setApproveButtonText(String approveButtonText);

	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
}
