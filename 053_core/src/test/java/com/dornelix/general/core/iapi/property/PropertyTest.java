/*
 * Checks the property framework: listeners on a whole store and on single properties, value
 * conversion on cast, and lookup of properties by name. It also checks generated accessors for an
 * abstract class and which anonymous properties a clone keeps. JUnit makes a new instance per
 * test, so changes starts empty in each.
 */
package com.dornelix.general.core.iapi.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PropertyTest
{
	/**
	 * Font properties whose getters and setters are generated; the size defaults to 10.
	 */
	public abstract static class Format extends AbstractMutablePropertyObject<Format> implements IHasFont.SingleMutable, IGenericPropertyStore.Mutable<Format>
	{
		/**
		 * Only fontSize gets a default, 10 cast to the property's type; every other property falls
		 * back to null.
		 */
		public <V> V getDefaultValue( final XProperty<? super Format, V> property )
		{
			return property == fontSize ? property.cast( 10 ) : null;
		}

		/**
		 * Methods the generator can't map to a property end here and fail with their name.
		 */
		public Object unknownMethod( final Method method, final Object[] arguments )
		{
			throw new UnsupportedOperationException( method.getName() );
		}
	}

	private final List<Object[]> changes = new ArrayList<Object[]>();

	private final IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.Listener()
	{
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange( final T object, final XProperty<? super T, V> property, final V oldValue, final V newValue )
		{
			// Records each change as object, property, old value and new value, in that order, so
			// the tests can check them by index.
			changes.add( new Object[] { object, property, oldValue, newValue } );
		}
	};

	@Test
	public void changeReachesListener()
	{
		final TextFormatStore store = new TextFormatStore();
		store.addListener( listener );
		store.setFontBold( true );
		assertEquals( 1, changes.size() );
		assertSame( store, changes.get( 0 )[0] );
		assertSame( IHasFont.fontBold, changes.get( 0 )[1] );
		// The old value is null because bold was never set on this store.
		assertNull( changes.get( 0 )[2] );
		assertEquals( Boolean.TRUE, changes.get( 0 )[3] );
		store.setFontBold( true );
		assertEquals( "an unchanged value is not told", 1, changes.size() );
	}

	@Test
	public void propertyListenerHearsItsPropertyOnly() throws Exception
	{
		final TextFormatStore store = new TextFormatStore();
		final List<Object> sizes = new ArrayList<Object>();
		// Listens on fontSize of this store alone. The bold change must not reach it, and after
		// removal 16 is not heard, which leaves only 14.
		final XProperty.Listener<IHasFont, Float> sizeListener = ( object, property, oldValue, newValue ) -> sizes.add( newValue );
		IHasFont.fontSize.addListener( store, sizeListener );
		store.setFontBold( true );
		IHasFont.fontSize.set( store, 14f );
		assertEquals( 14f, IHasFont.fontSize.get( store ), 0 );
		IHasFont.fontSize.removeListener( store, sizeListener );
		store.setFontSize( 16f );
		assertEquals( 1, sizes.size() );
		assertEquals( 14f, sizes.get( 0 ) );
	}

	@Test
	public void valuesAreConverted()
	{
		assertEquals( Float.valueOf( 12f ), IHasFont.fontSize.cast( 12.0 ) );
		// 2.7 becomes 2, so the conversion to Integer cuts off the fraction rather than rounding.
		assertEquals( Integer.valueOf( 2 ), IHasLine.lineThickness.cast( 2.7 ) );
		assertNull( IHasFont.fontFace.cast( null ) );
		try
		{
			IHasFont.fontFace.cast( 3 );
			fail( "a number is no font face" );
		}
		catch( final ClassCastException e )
		{
			// expected
		}
	}

	@Test
	public void propertiesAreFoundByName()
	{
		// Asked on IHasTextFormat, the lookup must give the very constant IHasForeground declares.
		assertSame( IHasForeground.foregroundColor, XPropertyIntrospector.cInstance.getProperty( IHasTextFormat.class, "foregroundColor" ) );
		assertTrue( XPropertyIntrospector.cInstance.getBeanProperties( IHasTextFormat.class ).contains( IHasFont.fontFace ) );
	}

	@Test
	public void generatedAccessorsUseTheStore()
	{
		final Format format = XPropertyObjectGenerator.cInstance.createPropertyObject( Format.class );
		// The 10 comes from getDefaultValue, and the unset bold flag reads as false rather than
		// null.
		assertEquals( 10f, format.getFontSize(), 0 );
		assertFalse( format.isFontBold() );
		assertTrue( format.canSetFontFace() );
		format.addListener( listener );
		format.setFontFace( "Serif" );
		assertEquals( "Serif", format.getFontFace() );
		assertSame( IHasFont.fontFace, changes.get( 0 )[1] );
	}

	@Test
	public void cloneKeepsCopyablePropertiesOnly()
	{
		// The two properties differ only in the last flag, and the clone must keep only the one
		// created with true.
		final XAnonymousProperty<String> kept = XAnonymousProperty.cFactory.get( "h4.test.kept", String.class, true, true );
		final XAnonymousProperty<String> local = XAnonymousProperty.cFactory.get( "h4.test.local", String.class, true, false );
		final XAnonymousPropertyStore store = XAnonymousPropertyStore.cFactory.create();
		store.set( kept, "a" );
		store.set( local, "b" );
		final XAnonymousPropertyStore clone = store.clone();
		assertEquals( "a", clone.get( kept ) );
		assertNull( clone.get( local ) );
		assertTrue( store.containsArchivableProperties() );
	}
}
