/*
 * Holds the folder where saved data links are kept, stored as one string preference in the
 * "DataLink" group. readPreferences loads the folder and falls back to a folder under the user's
 * documents folder when the key is absent. writePreferences stores the folder's absolute path
 * back. The folder field is only assigned by readPreferences or setSavedDataLinkFolder, so
 * getSavedDataLinkFolder returns null until one of them has run.
 */
package com.sytalin.datalink.core.iapi;

import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class DataLinkPreferences extends AbstractPreferencesGroup {
	
	public static final String CONFIG_STORAGE_LOCATION_KEY = "SavedDataLinkStorageLocation";
	
	private static final String sDefaultStorageLocation;
	// Matches names containing any character that is not allowed in a file name
	private static final Pattern sValidFileNamePattern = Pattern.compile(".*[\\\\\"*/:<>?|].*");
	
	static {
		// The default is used only when the preference key is absent, e.g. <documents
		// folder>/Sytalin/SavedDataLinks.
		sDefaultStorageLocation = FileUtils.getDocumentsFolder().getAbsolutePath() + "/Sytalin/SavedDataLinks";
	}

	private File savedDataLinkFolder;
	
	public DataLinkPreferences() {
		this(PreferencesProvider.instance().getUserPreferences());
	}
	
	public DataLinkPreferences(IPreferences preferences) {
		super("DataLink", preferences);
	}
	
	@Override
	protected void readPreferences() {
		String location = prefs.get(CONFIG_STORAGE_LOCATION_KEY, sDefaultStorageLocation);
		savedDataLinkFolder = new File(location);
	}
	
	@Override
	protected void writePreferences() {
		prefs.put(CONFIG_STORAGE_LOCATION_KEY, savedDataLinkFolder.getAbsolutePath());
	}
	
	public File getSavedDataLinkFolder() {
		return savedDataLinkFolder;
	}
	
	public void setSavedDataLinkFolder(File folder) {
		// A null folder, or one whose last name segment contains a forbidden character such as ':'
		// or '*', is silently ignored and the previous folder is kept. Only the final segment is
		// checked, so a forbidden character in a parent directory is accepted.
		if(folder != null && isValidFolderName(folder.getName())) {
			savedDataLinkFolder = folder;
		}
	}
	
	public static boolean isValidFolderName(String name) {
		// Negates the pattern, so the result is true when no forbidden character appears: "Links"
		// passes and "a:b" fails.
		return !sValidFileNamePattern.matcher(name).matches();
	}

	@Override
	public List<PreferenceKey> getKeys() {
		// Declares the single string key that this group reads and writes.
		return Collections.singletonList(new PreferenceKey(CONFIG_STORAGE_LOCATION_KEY, PreferenceKey.ValueType.STRING));
	}
}
