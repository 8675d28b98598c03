package com.dornelix.framework;

/**
 * A plugin registered under "com.dornelix.framework.Plugin", started and stopped by the Framework.
 */
public interface IPlugin
{
	/**
	 * Base for plugins that need only some of the callbacks.
	 */
	public static abstract class Adapter implements IPlugin
	{
		public void start() throws Exception
		{
		}

		public void stop() throws Exception
		{
		}
	}

	public void start() throws Exception;

	public void stop() throws Exception;

	public String getId();
}
