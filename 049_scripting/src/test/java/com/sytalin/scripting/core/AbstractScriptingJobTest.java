package com.sytalin.scripting.core;

import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;

import java.nio.file.Files;

/**
 * A model application whose scripting plug-in starts as the program's does: with a security
 * manager under the policy it writes (all permissions while test.automated is set), in a settings
 * folder and preferences node of the tests' own.
 */
public abstract class AbstractScriptingJobTest extends AbstractSytalinCoreTestCase
{
	@Override
	public void setUp() throws Exception
	{
		synchronized( AbstractScriptingJobTest.class )
		{
			if( System.getProperty( "subx.userConfigurationDirectory" ) == null )
			{
				System.setProperty( "test.automated", "true" );
				System.setProperty( "subx.userConfigurationDirectory", Files.createTempDirectory( "scripting" ).toString() );
				SubxPreferences.instance().setPreferencesRootNode( "com/sytalin/test/scripting" );
			}
		}
		super.setUp();
	}
}
