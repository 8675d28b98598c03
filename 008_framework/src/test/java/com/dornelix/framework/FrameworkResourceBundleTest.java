/*
 * Checks that a key is read from a bundle on the test class path and that a missing bundle
 * surfaces when getString is called.
 */
package com.dornelix.framework;

import static org.junit.Assert.assertEquals;

import java.util.MissingResourceException;

import org.junit.Test;

public class FrameworkResourceBundleTest
{
	@Test
	public void readsAKey()
	{
		assertEquals( "Test application", new FrameworkResourceBundle( "plugin" ).getString( "appName" ) );
	}

	@Test( expected = MissingResourceException.class )
	public void missingBundleReachesTheCaller()
	{
		new FrameworkResourceBundle( "no.such.messages" ).getString( "key" );
	}
}
