/*
 * Checks value types: serial day numbers to and from dates and times, lengths parsed and converted
 * between units, and CSV text with quoted fields. It also checks sparse arrays through writes,
 * zeroing, copying, masking and resizing.
 */
package com.dornelix.general.core.iapi.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.core.iapi.array.XSparseIntArray;
import com.dornelix.general.core.iapi.array.XSparseObjectArray;
import com.dornelix.general.core.iapi.data.BufferedLineReader;
import com.dornelix.general.core.iapi.data.CSVFieldParser;
import com.dornelix.general.core.iapi.data.RawTextData;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.TimeZone;

import org.junit.Test;

public class ValuesTest
{
	@Test
	public void serialNumbersMakeDatesAndTimes()
	{
		// Whole numbers give date-only values, 25569 being 1970-01-01, and a fraction alone gives
		// a time, 0.5 being noon. Six hours add a quarter day, so 2000-01-01 06:00 UTC is
		// 36526.25.
		final DateTime date = DateTime.createDateTimeFrom( 25569 );
		assertTrue( date.isDateOnly() );
		assertEquals( LocalDate.of( 1970, 1, 1 ), date.getLocalDate() );
		final DateTime noon = DateTime.createDateTimeFrom( 0.5 );
		assertTrue( noon.isTimeOnly() );
		assertEquals( LocalTime.NOON, noon.getLocalTime() );
		final DateTime both = new DateTime( LocalDate.of( 2000, 1, 1 ).atTime( 6, 0 ), TimeZone.getTimeZone( "UTC" ) );
		assertEquals( 36526.25, both.getNumberValue(), 1e-9 );
		assertEquals( 36526.25, DateTime.createDateTimeFrom( 36526.25 ).getNumberValue(), 1e-9 );
	}

	@Test
	public void lengthsConvertBetweenUnits() throws Exception
	{
		assertEquals( 1.0, Length.parse( "2.54 cm" ).getValue( Length.cInch ), 1e-9 );
		assertEquals( 12.0, Length.parse( "12", "pt" ).getValue( Length.cPoint ), 1e-9 );
		// 72 points make one inch, printed without a fraction.
		assertEquals( "1 in", new Length( 72, Length.cPoint ).convertTo( Length.cInch ).toString() );
		try
		{
			Length.parse( "wide" );
			fail( "not a length" );
		}
		catch( final LengthFormatException e )
		{
			// expected
		}
	}

	@Test
	public void quotedFieldsMayHoldDelimitersAndLineBreaks() throws Exception
	{
		// Row 0 has only two fields, so its third cell reads as "" because row 1 sets three
		// columns. Doubled quotes inside a quoted field give one quote, and a quoted line break
		// stays in the value.
		final RawTextData data = RawTextData.parseFromDelimitedText( new BufferedLineReader( new StringReader( "a,\"b,\"\"c\"\"\"\n\"x\ny\",z,w\n" ) ), new CSVFieldParser( false ), -1 );
		assertEquals( 2, data.getRowCount() );
		assertEquals( 3, data.getColumnCount() );
		assertEquals( "b,\"c\"", data.getValue( 0, 1 ) );
		assertEquals( "", data.getValue( 0, 2 ) );
		assertEquals( "x\ny", data.getValue( 1, 0 ) );
	}

	@Test
	public void sparseArraysKeepValuesThroughGrowthAndRemoval()
	{
		final XSparseIntArray array = XSparseIntArray.cFactory.create( 1000, 0 );
		for( int ct = 0; ct < 300; ct++ )
			array.set( ct * 3, ct + 1 );
		// Zeroing every even ct leaves 150 stored entries; zeros written back are not counted.
		for( int ct = 0; ct < 300; ct += 2 )
			array.set( ct * 3, 0 );
		assertEquals( 150, array.getNonCompressedCount() );
		assertEquals( 0, array.get( 6 ) );
		assertEquals( 4, array.get( 9 ) );
		// The copy overlaps its source, so index 4 gets the old value of index 3, which is 2.
		// Index 10 gets 4 from index 9, and 4 and 1 gives 0.
		array.copyTo( 0, array, 1, 10 );
		assertEquals( 2, array.get( 4 ) );
		array.and( 10, 1 );
		assertEquals( 0, array.get( 10 ) );
		final XSparseObjectArray<String> strings = XSparseObjectArray.cFactory.create( 10 );
		strings.set( 8, "eight" );
		strings.set( 2, "two" );
		assertEquals( 5, strings.realloc( 5 ).getSize() );
		assertEquals( "two", strings.get( 2 ) );
		assertNull( strings.get( 4 ) );
	}
}
