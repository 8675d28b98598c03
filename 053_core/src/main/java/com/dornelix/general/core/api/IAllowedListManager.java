package com.dornelix.general.core.api;

/**
 * Decides which addresses the program may reach for one purpose (links, images, data sources).
 */
public interface IAllowedListManager
{
	public boolean isValid( String url );
}
