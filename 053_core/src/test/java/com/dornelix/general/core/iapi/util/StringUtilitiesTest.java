/*
 * Checks string helpers: splitting that keeps empty parts and quotes, numbering names until the
 * legalizer accepts one, and wording helpers for plurals, labels, truncation, lists and escaping.
 */
package com.dornelix.general.core.iapi.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilitiesTest
{
	@Test
	public void parseKeepsEmptyPartsAndQuotedSeparators()
	{
		// Trailing empty parts are kept, so a,,b, gives four parts, while an empty string gives no
		// parts at all.
		assertEquals( Arrays.asList( "a", "", "b", "" ), StringUtilities.parse( "a,,b,", ',' ) );
		assertEquals( Arrays.asList( "x", "\"a b\"", "y" ), StringUtilities.parse( "x \"a b\" y", ' ', '"' ) );
		assertEquals( Arrays.asList( "p", "q" ), StringUtilities.parse( "p::q", "::" ) );
		assertEquals( 0, StringUtilities.parse( "", "/" ).size() );
	}

	@Test
	public void legalNamesCountOnFromTheName()
	{
		// The legalizer accepts names not in the list. Chart and Chart 2 both give Chart 3. A free
		// name is kept only when the flag is true; otherwise numbering starts at 2. firstLegalName
		// starts at 1, so with Script 1 taken it gives Script 2.
		final StringUtilities.NameLegalizer taken = candidate -> !Arrays.asList( "Chart", "Chart 2", "Script 1" ).contains( candidate );
		assertEquals( "Chart 3", StringUtilities.nextLegalName( "Chart", true, taken ) );
		assertEquals( "Chart 3", StringUtilities.nextLegalName( "Chart 2", true, taken ) );
		assertEquals( "Table", StringUtilities.nextLegalName( "Table", true, taken ) );
		assertEquals( "Table 2", StringUtilities.nextLegalName( "Table", false, taken ) );
		assertEquals( "Script 2", StringUtilities.firstLegalName( "Script", taken ) );
	}

	@Test
	public void wording()
	{
		assertEquals( "Categories", StringUtilities.pluralize( "Category" ) );
		assertEquals( "Boxes", StringUtilities.pluralize( "Box" ) );
		assertEquals( "Days", StringUtilities.pluralize( "Day" ) );
		assertEquals( "Line Color", StringUtilities.getHumanReadableLabel( "lineColor" ) );
		assertEquals( "URL Path", StringUtilities.getHumanReadableLabel( "URLPath" ) );
		// The ten characters include the three dots, so seven letters remain.
		assertEquals( "abcdefg...", StringUtilities.truncate( "abcdefghijklm", 10 ) );
		assertEquals( "a, b or c", StringUtilities.prettifyList( Arrays.asList( "a", "b", "c" ), StringUtilities.ListLinkingWord.or ) );
		assertEquals( "say \\\"hi\\\"", StringUtilities.escape( "say \"hi\"", '"', '\\' ) );
	}
}
