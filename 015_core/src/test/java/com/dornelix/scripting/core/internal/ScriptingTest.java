/*
 * Checks the scripting factory from compile to run. After the shared setup installs the security
 * manager, it clears the allowed-imports preference, compiles a script against a context with one
 * registered variable, and runs it on that context's binding. It then shows that imports from
 * java.lang.reflect and org.w3c.dom fail to compile, and that adding a wildcard for
 * java.lang.reflect lets the reflective script compile and run. The preference object is shared
 * across these steps, and each change is committed before the next compile.
 */
package com.dornelix.scripting.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.api.XScriptingPreferences;

import groovy.lang.Script;

import java.util.List;

import org.codehaus.groovy.control.CompilationFailedException;
import org.junit.Test;

/**
 * J35: a script runs with the variables of its context's binding and the registered categories;
 * an import the program does not allow is refused until the allowed-imports preference names it.
 */
public class ScriptingTest
{
	@Test
	public void scriptUsesItsBindingAndOnlyAllowedImports() throws Exception
	{
		ScriptingTestSetup.start();
		final XScriptingPreferences preferences = XScriptingPreferences.getPreferences();
		// An empty list is committed first, so a wildcard left by an earlier run in the same
		// preferences node cannot let the later refusal pass.
		preferences.setAllowedImports( List.of() );
		preferences.commit();

		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( IAdaptable.cNullAdaptable );
		context.registerVariable( "price", Double.class, 2.5 );
		final Script script = XGroovyFactory.cInstance.compileScript( context, "def c = Calendar.instance; c.set( 2024, 1, 3 ); c.month * price" ).newInstance();
		// The binding goes onto this instance before run; without it, price would not resolve as a
		// variable in the script.
		context.createBindingOn( script );
		assertEquals( 5.0, script.run() );

		// This text is kept because the same source is compiled twice, once refused and once
		// accepted.
		final String reflective = "import java.lang.reflect.Method\nMethod.simpleName";
		try
		{
			XGroovyFactory.cInstance.compileScript( context, reflective );
			fail();
		}
		catch( final CompilationFailedException e )
		{
			assertTrue( e.getMessage(), e.getMessage().contains( "Importing [java.lang.reflect.Method] is not allowed" ) );
		}
		try
		{
			// This second package is never added to the preference, so it stays refused
			// throughout.
			XGroovyFactory.cInstance.compileScript( context, "import org.w3c.dom.Node\nNode.ELEMENT_NODE" );
			fail();
		}
		catch( final CompilationFailedException e )
		{
			assertTrue( e.getMessage(), e.getMessage().contains( "Importing [org.w3c.dom.Node] is not allowed" ) );
		}
		// A package wildcard is enough to admit java.lang.reflect.Method. The context is the same
		// as before, so the preference is the only thing that changed between the refused compile
		// and the accepted one.
		preferences.setAllowedImports( List.of( "java.lang.reflect.*" ) );
		preferences.commit();
		// Method.simpleName evaluates to the class's simple name, so the run returns the string
		// Method.
		assertEquals( "Method", XGroovyFactory.cInstance.compileScript( context, reflective ).newInstance().run() );
	}
}
