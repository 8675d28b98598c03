package com.sytalin.core.iapi;

import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.File;
import java.security.AccessController;
import java.util.prefs.Preferences;

/**
 * Preferences specific to Templates.
 */
public interface QTemplatePreferences extends IPreferences 
{
	/**
	 * Shared factory that wraps a given Preferences node in a TemplatePreferences.
	 */
	public static final TPFactory cFactory = new TPFactory();
	/**
	 * The property for the location of the default template
	 */
    String cDefaultTemplatePreference = "DefaultTemplate";

    /**
     * The property for the location of the users template directory
     */
    String cUserTemplateLocationPreference = "UserTemplateLocation"; 

    /**
     * Property to suppress use of Templates
     */
    public static boolean cEnableTemplates = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.core.templates.EnableTemplates", true));

	/**
	 * The template preferences kept in the model application's user preferences.
	 */
	public static QTemplatePreferences getPreferences()
	{
		return cFactory.create(QInternalModelDocumentApplication.cFactory.getInstance().getUserPreferences());
	}

	/**
	 * Return the default template to open, or null if there is no default template.
	 */
	public File getDefaultTemplateFile();
	
	/**
	 * Passing null clears the default template. In TemplatePreferences, setters only change
	 * memory, and storage is written on commit.
	 */
	public void setDefaultTemplateFile(File defaultTemplateFile);
	
	/**
	 * Return the users template directory
	 */
	public File getUserTemplateLocation();

	/**
	 * Return the most-likely Templates directory that showing the user a FileChooser will display.
	 */
	public File getLikeliestTemplateLocation();
	
	/**
	 * Set the users template directory.
	 */
	public void setUserTemplateLocation(File userTemplateLocation);
	
	/**
	 * Refresh the preferences (in case they were changed from the storage)
	 */
	public void refresh();
	
	/**
	 * @return The default location of the application's standard Templates directory
	 */
	public File getSytalinTemplateLocation();
	
	 /**
	  * Overrides the generic preferences factory so that create returns the template-specific
	  * type.
	  */
	 class TPFactory extends IPreferences.Factory
	{
		 @Override
		public QTemplatePreferences create(Preferences preferences)
		{
			// The constructor already reads the stored values, so the returned object is
			// populated.
			return new TemplatePreferences(preferences);
		}
	}
}
