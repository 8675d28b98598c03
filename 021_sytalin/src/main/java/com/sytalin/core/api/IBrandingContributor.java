package com.sytalin.core.api;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.io.InputStream;

import javax.swing.JComponent;

/**
 * Represents a plugin which wants to provide branding information within other plugins. References to this class are
 * obtained via the plugin references at runtime.
 */
public interface IBrandingContributor extends IPluginReferencable {
	public String getApplicationName();

	public String getApplicationFileExtension();

	public String getShortName();

	public String getBackupFileExtension();

	public String getTemplateFileExtension();

	public String getAboutPanelClassName();
	
	/**
	 * The returned class is bounded to JComponent, so whatever it names can be added to a Swing
	 * container as the about panel.
	 */
	public Class<? extends JComponent> getAboutPanelClass();

	public String getXmlFileExtension();

	public String getIconPath();

	public InputStream getApplicationIcon();

	public String getBrandingKey();
}
