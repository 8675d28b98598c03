/*
 * Tests Printf.format, which fills {n} placeholders as MessageFormat does but prints numbers
 * without grouping, such as 1200 rather than 1,200. A placeholder with no matching argument stays
 * as written.
 */
package com.dornelix.general.core.iapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrintfTest
{
	@Test
	public void numbersHaveNoGrouping()
	{
		assertEquals( "width 1200!, height 35!", Printf.format( "width {0}!, height {1}!", 1200, 35 ) );
		assertEquals( "insets 4 2 4 2", Printf.format( "insets {0} 2 {0} 2", 4 ) );
	}

	@Test
	public void quotesWorkAsInMessageFormat()
	{
		// Braces in quotes are literal, and a doubled quote prints as one.
		assertEquals( "body { font-size: 12pt }", Printf.format( "body '{' font-size: {0}pt '}'", 12 ) );
		assertEquals( "The node 'A' is empty", Printf.format( "The node ''{0}'' is empty", "A" ) );
	}

	@Test
	public void missingArgumentsStayAndFormatTypesUseMessageFormat()
	{
		assertEquals( "a {1}", Printf.format( "{0} {1}", "a" ) );
		assertEquals( "1.5", Printf.format( "{0,number,#.#}", 1.5 ) );
	}
}
