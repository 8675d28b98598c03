/*
 * Checks factory registries built from anonymous subclasses that name a namespace, an extension
 * point and the produced type. Ids are looked up to factories, products map back to their id, and
 * a product class can be wrapped in a generic factory. A singleton factory must return one
 * instance.
 */
package com.dornelix.general.core.iapi.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.api.factory.IFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FactoryExtensionRegistryTest
{
	@Test
	public void makesFactoriesNamedByTheirClass()
	{
		final AbstractFactoryExtensionRegistry<CharSequence> registry = new AbstractFactoryExtensionRegistry<CharSequence>()
		{
			protected String getNamespace()
			{
				return "com.dornelix.general.core.test";
			}

			protected String getExtensionPoint()
			{
				return "factories";
			}

			public Class<CharSequence> getProducedType()
			{
				return CharSequence.class;
			}
		};
		// The test expects the factory for "builder" to carry the label Builder, make a
		// StringBuilder, and map that product back to its id.
		final IFactory<CharSequence> factory = registry.find( "builder" );
		assertEquals( "Builder", factory.getLabel() );
		final CharSequence made = factory.create();
		assertTrue( made instanceof StringBuilder );
		assertEquals( "builder", registry.getFactoryId( made ) );
		assertEquals( 1, registry.getAllIds().length );
	}

	@Test
	public void wrapsProductClassesInGenericFactories()
	{
		final AbstractGenericFactoryExtensionRegistry<List<?>> registry = new AbstractGenericFactoryExtensionRegistry<List<?>>()
		{
			protected String getNamespace()
			{
				return "com.dornelix.general.core.test";
			}

			protected String getExtensionPoint()
			{
				return "products";
			}

			@SuppressWarnings( { "unchecked", "rawtypes" } )
			public Class<List<?>> getProducedType()
			{
				// The raw cast is needed because List.class can't be typed as Class<List<?>>
				// directly.
				return (Class) List.class;
			}
		};
		final IFactory<List<?>> factory = registry.find( "list" );
		assertEquals( ArrayList.class, factory.create().getClass() );
		assertEquals( "List", factory.getLabel() );
	}

	@Test
	public void singletonFactoryMakesOneInstance()
	{
		final SingletonFactory<Object> factory = new SingletonFactory<Object>( "one", Object.class, Object.class );
		// create and getInstance must give the very same object, and created must accept it.
		assertTrue( factory.getInstance() == factory.create() );
		assertTrue( factory.created( factory.getInstance() ) );
	}
}
