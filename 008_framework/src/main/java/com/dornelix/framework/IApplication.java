package com.dornelix.framework;

import java.util.List;

/**
 * An application registered under "com.dornelix.framework.Application" and run by the Launcher.
 */
public interface IApplication
{
	public void run( List<String> args ) throws Exception;
}
