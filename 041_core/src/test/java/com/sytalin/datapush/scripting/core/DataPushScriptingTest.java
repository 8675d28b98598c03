/*
 * Runs a Groovy script on an empty document that calls pushAll and then asks whether every push
 * can run. With no data pushes configured, the script must return true. Properties and the
 * preferences root are set before the base setup.
 */
package com.sytalin.datapush.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.Script;

import java.nio.file.Files;

import org.junit.Test;

/**
 * J33: a script asks its model whether every data push can run, and runs them (none here).
 */
public class DataPushScriptingTest extends AbstractSytalinCoreTestCase
{
	@Override
	public void setUp() throws Exception
	{
		// These come before super.setUp so the base setup sees the automated flag and a fresh
		// temporary configuration folder.
		System.setProperty( "test.automated", "true" );
		System.setProperty( "subx.userConfigurationDirectory", Files.createTempDirectory( "scripting" ).toString() );
		SubxPreferences.instance().setPreferencesRootNode( "com/sytalin/test/datapush" );
		super.setUp();
	}

	@Test
	public void scriptPushesTheModelsData() throws Exception
	{
		// A new document has no matrices with pushes, so pushAll has nothing to send.
		final QModelDocument doc = sytalin.createDocument();
		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( doc );
		final Script script = XGroovyFactory.cInstance.compileScript( context, "pushAll()\nmodel.canPushAll()" ).newInstance();
		context.createBindingOn( script );
		// The value of canPushAll, the script's last expression, is compared as a boxed Boolean.
		assertEquals( Boolean.TRUE, script.run() );
	}
}
