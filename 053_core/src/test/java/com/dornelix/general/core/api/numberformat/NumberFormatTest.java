/*
 * Tests number format codes in the US locale: each code must format a value as the expected text,
 * and InputParser must read that text back through the same format. Also covers sections with
 * colours, a format derived with another count of decimal places, a parse error and two extension
 * formats.
 */
package com.dornelix.general.core.api.numberformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.ext.BinFormat;
import com.dornelix.general.core.iapi.numberformat.ext.FiscalYearFormat;
import com.dornelix.general.core.internal.numberformat.DateTimeNumberFormat;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class NumberFormatTest
{
	private static final Locale cUS = Locale.US;

	/**
	 * Formats the value, checks the text and reads the text back through the same format.
	 */
	private static void roundTrip( final String inCode, final double inValue, final String inText, final double inReadBack )
	{
		XStandardNumberFormat format = XStandardNumberFormat.cFactory.getNumberFormat( inCode, cUS );
		assertEquals( inCode, inText, format.format( inValue ) );
		InputParser.NumberFormatPair read = InputParser.instance( cUS ).parse( inText, format );
		assertNotNull( inCode, read );
		assertEquals( inCode, inReadBack, read.number, 1e-9 );
	}

	@Test
	public void eachKindFormatsAndReadsBack()
	{
		roundTrip( "General", 1234.5678, "1234.5678", 1234.5678 );
		roundTrip( "#,##0.00", -1234.5, "-1,234.50", -1234.5 );
		roundTrip( "$#,##0.00_);($#,##0.00)", -1234.5, "($1,234.50)", -1234.5 );
		roundTrip( "0.00%", 0.1234, "12.34%", 0.1234 );
		roundTrip( "yyyy-mm-dd", SubxDateTime.getDate( 2012, 4, 1 ), "2012-04-01", SubxDateTime.getDate( 2012, 4, 1 ) );
		// 0.75 of a day is 18:00, which shows as 6:00 PM.
		roundTrip( "h:mm AM/PM", 0.75, "6:00 PM", 0.75 );
		// Only three significant digits are shown, so 12345 prints as 1.23E+04 and reads back as
		// 12300.
		roundTrip( "0.00E+00", 12345, "1.23E+04", 12300 );
		// 1.75 with a one-digit denominator is 1 3/4; with the denominator fixed at 100, 1.25 is 1
		// 25/100.
		roundTrip( "# ?/?", 1.75, "1 3/4", 1.75 );
		roundTrip( "# ??/100", 1.25, "1 25/100", 1.25 );
		roundTrip( ".00", 12.5, "12.50", 12.5 );
		roundTrip( "0.0 \"kg\"", 12.5, "12.5 kg", 12.5 );
	}

	@Test
	public void sectionsColoursAndDecimalPlaces()
	{
		// Three sections: positive values, negative values in red parentheses without a sign, and
		// zero as literal text.
		XStandardNumberFormat f = XStandardNumberFormat.cFactory.getNumberFormat( "#,##0.00;[Red](#,##0.00);\"zero\"", cUS );
		assertEquals( "(3.50)", f.format( -3.5 ) );
		assertEquals( java.awt.Color.RED, f.getTextColor( -3.5 ) );
		assertEquals( java.awt.Color.WHITE, XStandardNumberFormat.cFactory.getNumberFormat( "[Color2]0", cUS ).getTextColor( 1 ) );
		assertEquals( "zero", f.format( 0 ) );
		// Derived from f with decimalPlaces set to 3, so 1234.5678 rounds to 1,234.568 and keeps
		// the grouping.
		XStandardNumberFormat three = XStandardNumberFormat.cFactory.getNumberFormat( f, IHasNumericFormat.decimalPlaces, 3 );
		assertEquals( "1,234.568", three.format( 1234.5678 ) );
		assertTrue( XStandardNumberFormat.cFactory.getNumberFormat( "d-mmm-yy", cUS ) instanceof DateTimeNumberFormat );
		// An unclosed quote makes parse report an error rather than throw.
		assertTrue( XStandardNumberFormat.cFactory.parse( "0.0\"", null, cUS ).hasError() );
	}

	@Test
	public void extensionFormats()
	{
		BinFormat bins = new BinFormat();
		// A value on the shared bound, 10, goes to the bin that starts there; 250 lies outside
		// both bins and prints as the plain number.
		bins.setBins( Arrays.asList( new BinFormat.Bin( "low", 0, 10 ), new BinFormat.Bin( "high", 10, 100 ) ) );
		assertEquals( "low", bins.format( 5 ) );
		assertEquals( "high", bins.format( 10 ) );
		assertEquals( "250", bins.format( 250 ) );
		// 1 April 2012 falls in the second quarter of fiscal year 2012 under a default
		// FiscalYearFormat.
		assertEquals( "FY2012 Q2", new FiscalYearFormat().format( SubxDateTime.getDate( 2012, 4, 1 ) ) );
	}
}
