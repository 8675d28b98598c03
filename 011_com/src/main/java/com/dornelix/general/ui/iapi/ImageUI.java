/*
 * Lets the user pick an image file in a chooser filtered to the extensions ImageIO can read, then
 * loads it as a SubxImage. Returns null on cancel, or on a load failure after showing an error
 * dialog.
 */
package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.swing.SubxFileChooser;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ImageUI {

	public static SubxImage browseForImage(Component parent, String title) {
		SubxFileChooser chooser = SubxFileChooser.create();
		final Set<String> extensions = new HashSet<String>();
		// Extensions are later matched exactly against ImageIO's reader format names, case
		// included.
		for(String s : ImageIO.getReaderFormatNames()) {
			extensions.add(s);
		}
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				// Directories pass so the user can navigate into them.
				if(f.isDirectory()) {
					return true;
				}
				
				String name = f.getName();
				
				int index = name.lastIndexOf('.');
				
				// A name with no dot is rejected; "photo.png" yields "png" from the text after the
				// last dot.
				if(index < 0) {
					return false;
				}
				
				String extension = name.substring(index + 1);
				
				return extensions.contains(extension);
			}
			public String getDescription() {
				return Messages.getString("ImageUI0"); //$NON-NLS-1$
			}
		});
		
		// Without this, the chooser's all-files entry would let the user bypass the filter.
		chooser.setAcceptAllFileFilterUsed(false);
		
		if(UIUtilities.showFileChooser(chooser, 0, parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		
		try {
			return SubxImage.fromFile(chooser.getSelectedFile());
		} catch(IOException e) {
			// The details line shows the exception class and message; after the dialog the method
			// falls through to return null.
			SubxOptionPane.showNotifyWithDetailsDialog(
				parent, 
				Messages.getString("ImageUI1") + chooser.getSelectedFile() + Messages.getString("ImageUI2"),  //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("ImageUI3"),  //$NON-NLS-1$
				e.getClass() + " : " + e.getMessage(),  //$NON-NLS-1$
				false);  
		}
		
		return null;
	}
	
	/**
	 * Manual check: opens the chooser with no parent, prints the result and exits.
	 */
	public static void main(String[] args) throws Exception {
		SubxImage image = browseForImage(null, "Test Image Browser");  //$NON-NLS-1$
		System.out.println("Got an image: " + image);  //$NON-NLS-1$
		System.exit(0);
	}
	
}
