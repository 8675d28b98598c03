package com.dornelix.general.core.api.plugin;

/**
 * Named by a "contributor" element of an extension point; load() adds its contributions.
 */
public interface IExtensionPointContributor
{
	public void load();
}
