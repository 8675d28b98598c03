/*
 * Checks parsing, the padding of missing numbers, ordering, and the null and error cases of
 * Version.parse.
 */
package com.dornelix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest
{
	@Test
	public void parsesAndOrders()
	{
		assertEquals( "2.1.0", Version.parse( "2.1" ).toString() );
		assertEquals( "0.0.0-UNKNOWN", Version.parse( "0-UNKNOWN" ).toString() );
		// Minor 10 beats 9 numerically, where a text comparison would rank "2.10" lower.
		assertTrue( Version.parse( "2.10" ).compareTo( Version.parse( "2.9.5" ) ) > 0 );
		assertTrue( Version.parse( "1.0-beta" ).compareTo( Version.parse( "1.0" ) ) < 0 );
		assertNull( Version.parse( " " ) );
	}

	@Test( expected = IllegalArgumentException.class )
	public void textIsNoVersion()
	{
		// "fonts" fails Integer.parseInt, which parse turns into IllegalArgumentException.
		Version.parse( "fonts" );
	}
}
