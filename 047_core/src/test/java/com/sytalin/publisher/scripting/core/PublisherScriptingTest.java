package com.sytalin.publisher.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.publisher.scripting.core.sapi.ModelPublisher;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.Script;

import java.nio.file.Files;

import org.junit.Test;

/**
 * J35: a script makes a publisher of its model, with the name and message it gives, and names the
 * publisher's class without an import.
 */
public class PublisherScriptingTest extends AbstractSytalinCoreTestCase
{
	@Override
	public void setUp() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		System.setProperty( "subx.userConfigurationDirectory", Files.createTempDirectory( "scripting" ).toString() );
		SubxPreferences.instance().setPreferencesRootNode( "com/sytalin/test/publisher" );
		super.setUp();
	}

	@Test
	public void scriptMakesAPublisherOfItsModel() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( doc );
		final Script script = XGroovyFactory.cInstance.compileScript( context, "ModelPublisher p = model.publish( 'Sales' ).withMessage( 'monthly' )\np" ).newInstance();
		context.createBindingOn( script );
		assertTrue( script.run() instanceof ModelPublisher );
	}
}
