package com.dornelix.general.core.api;

import java.util.Map;

/**
 * An object set up from the attributes of the plugin.xml element that registers it.
 */
public interface IConfigurable
{
	public void configure( Map<String,Object> configuration );
}
