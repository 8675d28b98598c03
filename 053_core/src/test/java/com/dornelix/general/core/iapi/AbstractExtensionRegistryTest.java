/*
 * Tests AbstractExtensionRegistry through a registry of Greeter objects, whose subclass names the
 * namespace, extension point and element name. Elements read for that point are configured and
 * named after their id, and objects can also be added and removed by hand.
 */
package com.dornelix.general.core.iapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class AbstractExtensionRegistryTest
{
	/**
	 * configure receives the element's settings, and the registry sets the name the object was
	 * registered under.
	 */
	public static class Greeter implements IConfigurable, XExtensionRegistry.RegisteredNameHolder
	{
		String name;
		Map<String,Object> configuration;

		public void configure( final Map<String,Object> configuration )
		{
			this.configuration = configuration;
		}

		public String getRegisteredName()
		{
			return name;
		}

		public void setRegisteredName( final String name )
		{
			this.name = name;
		}
	}

	/**
	 * These three names choose which declared elements this registry reads.
	 */
	static class GreeterRegistry extends AbstractExtensionRegistry<Greeter>
	{
		protected String getNamespace()
		{
			return "com.dornelix.general.core.test";
		}

		protected String getExtensionPoint()
		{
			return "greeters";
		}

		protected String getElementName()
		{
			return "greeter";
		}
	}

	@Test
	public void readsTheElementsOfItsPointAndSkipsTheOthers()
	{
		final GreeterRegistry registry = new GreeterRegistry();
		final Greeter hello = registry.find( "hello" );
		assertEquals( "hello", hello.getRegisteredName() );
		assertEquals( "Hello", hello.configuration.get( "greeting" ) );
		assertEquals( "world", hello.configuration.get( "target" ) );
		// A setting may come back as a class object rather than as text, here StringBuilder.
		assertEquals( StringBuilder.class, hello.configuration.get( "kind" ) );
		// The element without an id is listed but not found; the broken and the foreign elements are left out.
		assertEquals( 2, registry.getAllEntries().size() );
		// getAllIds holds only elements that have an id, so it has one member while getAllEntries
		// has two.
		assertEquals( new HashSet<String>( Arrays.asList( "hello" ) ), registry.getAllIds() );
		assertNull( registry.find( "broken" ) );
		assertNull( registry.find( "other" ) );
	}

	@Test
	public void registersAndUnregistersByHand()
	{
		final GreeterRegistry registry = new GreeterRegistry();
		final Greeter extra = new Greeter();
		// register also sets the registered name on the object itself.
		registry.register( "extra", extra );
		assertEquals( "extra", extra.getRegisteredName() );
		assertTrue( registry.getAllEntries().contains( extra ) );
		// unregister returns the object it removed.
		assertEquals( extra, registry.unregister( "extra" ) );
		assertNull( registry.find( "extra" ) );
	}
}
