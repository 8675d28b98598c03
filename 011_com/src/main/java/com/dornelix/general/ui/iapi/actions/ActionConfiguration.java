package com.dornelix.general.ui.iapi.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the registry key, the action class and the settings passed to the action's setup.
 */
public class ActionConfiguration
{
	private String key;
	private Class<?> clazz;
	private Map<String,Object> configInfo;


	public ActionConfiguration()
	{
		configInfo = new HashMap<String,Object>();
	}

	public void addConfigInfo(String key, Object info)
	{
		// A repeated key replaces the earlier value.
		configInfo.put(key,info);
	}
	
	public Map<String,Object> getConfigInfo()
	{
		// Returns the live map, so changes made by callers affect this configuration.
		return configInfo;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}
	
	/**
	 * @return the class of the configured action
	 */
	public Class<?> getActionClass()
	{
		return clazz;
	}

	/**
	 * Sets the class of the configured action
	 * @param clazz The class of the configured action
	 */
	public void setActionClass(Class<?> clazz)
	{
		this.clazz = clazz;
	}
}
