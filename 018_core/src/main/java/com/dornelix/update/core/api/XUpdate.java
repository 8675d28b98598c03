/*
 * Describes one available update for an installed module: target version, label, description,
 * location and extra files, plus checking and running that update alone.
 */
package com.dornelix.update.core.api;

import com.dornelix.framework.Module;
import com.dornelix.framework.Version;

import java.net.URL;
import java.util.List;

/**
 * Describe a possible update for a module.
 * @see XUpdateManager#getAvailableUpdates()
 */
public interface XUpdate {
	public Module getModule();
	public String getLabel();
	public Version getAvailableVersion();
	public String getAvailableDescription();
	public URL getUpdateLocation();
	public boolean canPerform();
	public void perform() throws UpdateException;
	public List<? extends XFileUpdate> getAdditionalFiles();
}
