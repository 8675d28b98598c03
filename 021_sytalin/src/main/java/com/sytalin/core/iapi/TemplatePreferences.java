/*
 * Keeps the template settings of one Preferences node in two fields, the default template file and
 * the user template directory. Callers change them in memory, then persist them with commit or
 * discard them with rollBack or refresh, both of which reread the node. A missing key falls back
 * to the current field value, so the user directory defaults to a folder named after the short
 * application name inside the documents folder. getLikeliestTemplateLocation prefers a non-empty
 * user directory and otherwise falls back to the standard Templates location, which differs
 * between macOS and other platforms.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.iapi.file.FileUtilities;
import com.dornelix.general.core.iapi.Platform;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.prefs.Preferences;

/**
 * Stores preferences for Templates.
 */
public class TemplatePreferences implements QTemplatePreferences 
{

	private File defaultTemplateFile;
	private File userTemplateDir;
	private Preferences prefs;
	
	public TemplatePreferences(Preferences prefs) 
	{
		this.prefs = prefs;
		defaultTemplateFile = null;
		// Must be set before readPreferences runs, since that method uses it as the fallback and
		// calls getAbsolutePath on it.
		userTemplateDir = getUserFolder();
		
		readPreferences();
	}

	/**
	 * Reads the values from the prefs into the fields.
	 */
	private void readPreferences() 
	{
		// At construction the fallback is null, so a missing key means no default template. On
		// refresh, a missing key keeps the current in-memory file.
		String defaultTemplateFileName = prefs.get(QTemplatePreferences.cDefaultTemplatePreference, defaultTemplateFile != null ? defaultTemplateFile.getAbsolutePath() : null);
		if( defaultTemplateFileName != null ) {
			defaultTemplateFile = new File(defaultTemplateFileName);
		} else {
			defaultTemplateFile = null;
		}
		
		String userTemplateDirName = prefs.get(QTemplatePreferences.cUserTemplateLocationPreference, userTemplateDir.getAbsolutePath());
		userTemplateDir = new File(userTemplateDirName);
	}

	/**
	 * Write the values of the fields to the preferences.
	 */
	private void writePreferences() 
	{
		if( defaultTemplateFile != null ) {
			prefs.put(QTemplatePreferences.cDefaultTemplatePreference, defaultTemplateFile.getAbsolutePath());
		} else {
			// Removing the key when there is no default makes a later read return null, which
			// matches the in-memory state.
			prefs.remove(QTemplatePreferences.cDefaultTemplatePreference);
		}
		prefs.put(QTemplatePreferences.cUserTemplateLocationPreference, userTemplateDir.getAbsolutePath());
	}

	/**
	 * @return The default template file.  Can be <code>null</code> if there is no default file.
	 */
	@Override
	public File getDefaultTemplateFile() 
	{
		return defaultTemplateFile;
	}

	@Override
	public void setDefaultTemplateFile(File defaultTemplateFile) 
	{
		this.defaultTemplateFile = defaultTemplateFile;
	}

	@Override
	public File getUserTemplateLocation() 
	{
		return userTemplateDir;
	}

	@Override
	public File getLikeliestTemplateLocation() {
		// An existing but empty user directory falls through to the standard location.
		if (userTemplateDir != null && userTemplateDir.isDirectory() && userTemplateDir.list().length != 0) {
			return userTemplateDir;
		}
		else {
			return getSytalinTemplateLocation();
		}
	}
	
	@Override
	public void setUserTemplateLocation(File userTemplateLocation) 
	{
		this.userTemplateDir = userTemplateLocation;
	}

	public void commit()
	{
		writePreferences();
	}
	
	public void rollBack()
	{
		readPreferences();
	}

	/**
	 * @return The default location of the application's standard Templates directory
	 */
	@Override
	public File getSytalinTemplateLocation()
	{
		File directory = null;
		
		// On macOS the path is absolute: separator, a localized folder name, the application name,
		// then Templates. Elsewhere it is a Templates folder under the JVM's working directory,
		// read inside a privileged block.
		if( Platform.isOSX() ) {
			directory = 
				new File(
					new StringBuilder()
						.append(File.separatorChar)
						.append(Messages.getString("TemplatePreferences2"))
						.append(File.separatorChar)
						.append(Globals.cApplicationName)
					.append(File.separatorChar)
					.append("Templates")
					.toString());
			
		} else {
			File userDir = new File(AccessController.doPrivileged(
                new PrivilegedAction<String>()
                {
                    @Override
                    public String run()
                    {
                        return System.getProperty("user.dir"); //no need to localize this
                    }
                }));
			directory = new File(userDir, "Templates"); //no need to localize this
		}
		return directory;
	}

	@Override
	public void refresh()
	{
		readPreferences();
	}
	
	protected File getUserFolder()
	{
		// This is the fallback user directory: "<short name> Templates" inside the documents
		// folder, for example "Sytalin Templates" when no branding changes the short name.
		return new File(
				FileUtilities.getDocumentsFolder(),
				new StringBuilder(String.valueOf(Globals.cApplicationShortName))
					.append(" Templates").toString());
	}
}
