package com.dornelix.scripting.core.internal;

import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.io.File;
import java.nio.file.Files;

/**
 * What the program does as scripting starts, for tests: a security manager under the written
 * policy (which grants every code base all permissions while test.automated is set, since the
 * parts' classes lie outside the working directory), in a folder and preferences node of their own.
 */
public final class ScriptingTestSetup
{
	private ScriptingTestSetup()
	{
	}

	public static synchronized void start() throws Exception
	{
		if( System.getSecurityManager() != null )
			return;
		final File folder = Files.createTempDirectory( "scripting" ).toFile();
		System.setProperty( "test.automated", "true" );
		System.setProperty( "subx.userConfigurationDirectory", folder.getPath() );
		SubxPreferences.instance().setPreferencesRootNode( "com/dornelix/test/scripting" );
		GroovyFactoryImpl.ensureSecurityManagerLoaded();
	}
}
