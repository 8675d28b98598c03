/*
 * Checks from a Groovy script that refreshing all data-source matrices in a model whose only added
 * matrix has no source runs without error. It also checks that this matrix answers that it cannot
 * update. System properties and the preferences root are set before the base setup runs.
 */
package com.sytalin.datanav.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.Script;

import java.nio.file.Files;

import org.junit.Test;

/**
 * J32: a script updates the matrices of its model that aggregate a data source, and asks a matrix
 * that aggregates none whether it can update (it cannot).
 */
public class DataNavScriptingTest extends AbstractSytalinCoreTestCase
{
	@Override
	public void setUp() throws Exception
	{
		// These are set before super.setUp, so the base setup sees the automated flag and a fresh
		// temporary configuration folder.
		System.setProperty( "test.automated", "true" );
		System.setProperty( "subx.userConfigurationDirectory", Files.createTempDirectory( "scripting" ).toString() );
		SubxPreferences.instance().setPreferencesRootNode( "com/sytalin/test/datanav" );
		super.setUp();
	}

	@Test
	public void scriptUpdatesAggregatedMatrices() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		// A matrix with no aggregated source, reached by name from the script.
		doc.getModel().createMatrix( "Plain" );
		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( doc );
		final Script script = XGroovyFactory.cInstance.compileScript( context,
			"refreshAllDataNAVMatrices()\ndef plain = model.matrices['Plain']\nplain.canUpdateDataNAV() ? 'updatable' : 'fixed'" ).newInstance();
		// The binding is created on the script before run, so the model the script names resolves.
		context.createBindingOn( script );
		// The script's last expression is its result, so "fixed" means canUpdateDataNAV returned
		// false.
		assertEquals( "fixed", script.run() );
	}
}
