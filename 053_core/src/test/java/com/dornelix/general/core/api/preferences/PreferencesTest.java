/*
 * Tests AbstractPreferencesGroup on a scratch node below the user preferences root. Values
 * assigned to the fields are stored by commit and seen by a new group, while rollBack reloads the
 * stored values.
 */
package com.dornelix.general.core.api.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class PreferencesTest
{
	/**
	 * Removed after each test, so each test starts on an empty node where the defaults apply.
	 */
	private final Preferences root = Preferences.userRoot().node( "com/dornelix/h4test" );

	private static class Group extends AbstractPreferencesGroup
	{
		int limit;
		boolean check;

		Group( final IPreferences parent )
		{
			super( "Group", parent );
		}

		@Override
		protected void readPreferences()
		{
			// The defaults, 20 and true, are what a group sees before anything has been committed.
			limit = prefs.getInt( "Limit", 20 );
			check = prefs.getBoolean( "Check", true );
		}

		@Override
		protected void writePreferences()
		{
			prefs.putInt( "Limit", limit );
			prefs.putBoolean( "Check", check );
		}

		public List<PreferenceKey> getKeys()
		{
			return java.util.Arrays.asList( new PreferenceKey( "Limit", PreferenceKey.ValueType.INT ) );
		}
	}

	@After
	public void removeNode() throws Exception
	{
		root.removeNode();
	}

	@Test
	public void committedValuesAreReadBack()
	{
		final IPreferences parent = new IPreferences.Factory().create( root );
		final Group group = new Group( parent );
		// The constructor has already read the preferences, so the default shows at once.
		assertEquals( 20, group.limit );
		group.limit = 5;
		group.check = false;
		group.commit();
		final Group again = new Group( parent );
		assertEquals( 5, again.limit );
		assertFalse( again.check );
		// The group's values live in a child node named after the group.
		assertEquals( 5, parent.node( "Group" ).getInt( "Limit", 0 ) );
	}

	@Test
	public void rollBackForgetsChanges()
	{
		final Group group = new Group( new IPreferences.Factory().create( root ) );
		group.limit = 7;
		// With nothing committed, rollBack reads the defaults again and undoes the assignment of
		// 7.
		group.rollBack();
		assertEquals( 20, group.limit );
		assertTrue( group.check );
	}
}
