package com.sytalin.core.iapi.file;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.io.File;

/**
 * Various file/folder retrieval utilities
 */
public class FileUtilities extends FileUtils {

	/**
	 * This enum is used to specify which library domain to search.
	 * 
	 * User	:	a user domain
	 * System: 	a system domain
	 */
	public enum Scope {
		USER, SYSTEM
	};

	/**
	 * Return the named folder inside the user or system Library folder on OS X.
	 * Returns null if it is not a directory or the platform is not OS X.
	 * 
	 * @param relativePathAndName the folder path relative to the Library folder
	 * @param whichLibrary the library domain to search
	 * @return 	A File object or null if the folder is not found. 
	 */
	public static File getLibraryFolder(String relativePathAndName, Scope whichLibrary) {
		File defaultFile = null;

		// On any other platform the result is always null.
		if (Platform.isOSX()) {
			if (whichLibrary == Scope.USER) {
				// Resolves to ~/Library/<relativePathAndName> under the user's home folder.
				File tempFile = new File(System.getProperty("user.home") +
						File.separatorChar + "Library" + File.separatorChar +
						relativePathAndName);

				// A missing path, or one that is a plain file, yields null rather than an error.
				if (tempFile.isDirectory()) {
					defaultFile = tempFile;
				}
			} else if (whichLibrary == Scope.SYSTEM) {
				// The system domain is the root /Library folder.
				File tempFile = new File(File.separatorChar + "Library" + File.separatorChar +
						relativePathAndName);

				if (tempFile.isDirectory()) {
					defaultFile = tempFile;
				}
			}

		}

		return defaultFile;
	}

}
