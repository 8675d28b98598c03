package com.dornelix.general.core.api.plugin;

/**
 * An extension that is offered to the user by name and description.
 */
public interface IRegisteredExtensionObject extends XExtensionRegistry.RegisteredNameHolder
{
	public String getName();

	public String getDescription();
}
