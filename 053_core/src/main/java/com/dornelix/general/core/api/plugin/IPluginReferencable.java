package com.dornelix.general.core.api.plugin;

/**
 * Marks a class that plugin.xml files may name, so it keeps a public no-argument constructor.
 */
public interface IPluginReferencable
{
}
