/*
 * Tests how AdaptableUtilities joins several objects that share an interface into one wrapper of
 * that interface. Setting a value goes to each object. Getting throws MultipleValueException while
 * the values differ. A single match is returned as it is.
 */
package com.dornelix.general.core.api.adaptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.core.api.property.MultipleValueException;

import java.util.Arrays;

import org.junit.Test;

public class AdaptableUtilitiesTest
{
	/**
	 * The getter may throw MultipleValueException, which the wrapper uses when its objects
	 * disagree; Single takes the exception away for one object.
	 */
	public interface HasSize
	{
		int getSize() throws MultipleValueException;

		void setSize( int size );

		/** One object's size, as IHasName.Single is one object's name: a wrap of several is none */
		interface Single extends HasSize
		{
			int getSize();
		}
	}

	/**
	 * Its toString is what the wrapper prints when all of its boxes print alike; when they differ,
	 * the wrapper prints an empty string.
	 */
	static class Box implements HasSize.Single
	{
		int size;

		Box( final int size )
		{
			this.size = size;
		}

		@Override
		public int getSize()
		{
			return size;
		}

		@Override
		public void setSize( final int size )
		{
			this.size = size;
		}

		@Override
		public String toString()
		{
			return "Box " + size;
		}
	}

	@Test
	public void wrapStandsForAll() throws Exception
	{
		final Box a = new Box( 1 );
		final Box b = new Box( 2 );
		// Two matching objects give a wrapper rather than either box.
		final HasSize both = AdaptableUtilities.findOrWrap( Arrays.asList( a, b ), HasSize.class );
		assertTrue( AdaptableUtilities.isMultiple( both ) );
		try
		{
			both.getSize();
			fail();
		}
		catch( final MultipleValueException e )
		{
			// The exception carries the first object's value, here the size of a, which is 1.
			assertEquals( 1, e.getFirstValue() );
		}
		both.setSize( 5 );
		assertEquals( 5, a.size );
		assertEquals( 5, b.size );
		// After setSize has reached both boxes their sizes agree, so the getter returns 5 instead
		// of throwing.
		assertEquals( 5, both.getSize() );
		assertEquals( Arrays.asList( a, b ), AdaptableUtilities.unwrap( both, Box.class ) );
	}

	@Test
	public void wrapPrintsWhatItsObjectsShare()
	{
		// as copies of one shape type (a getter's values, wrapped again) show in the Format pane
		assertEquals( "Box 1", String.valueOf( AdaptableUtilities.wrap( Arrays.asList( new Box( 1 ), new Box( 1 ) ), HasSize.class ) ) );
		assertEquals( "", String.valueOf( AdaptableUtilities.wrap( Arrays.asList( new Box( 1 ), new Box( 2 ) ), HasSize.class ) ) );
	}

	@Test
	public void singleObjectsAreNotWrapped()
	{
		final Box a = new Box( 1 );
		assertSame( a, AdaptableUtilities.findOrWrap( Arrays.asList( a ), HasSize.class ) );
		assertFalse( AdaptableUtilities.isMultiple( a ) );
		// Objects without the interface are ignored: with one box and a string the box itself
		// comes back, and with no box at all the result is null.
		assertSame( a, AdaptableUtilities.findOrWrap( Arrays.asList( a, "text" ), HasSize.class ) );
		assertEquals( null, AdaptableUtilities.findOrWrap( Arrays.asList( "text" ), HasSize.class ) );
		assertTrue( AdaptableUtilities.getAllWrapInterfaces( Arrays.asList( a, new Box( 3 ) ) ).contains( HasSize.class ) );
	}
}
