package com.dornelix.general.core.api;

/**
 * An object with a universally unique id that stays with it when it is saved and read again.
 */
public interface IHasUUID
{
	public String getUUID();
}
