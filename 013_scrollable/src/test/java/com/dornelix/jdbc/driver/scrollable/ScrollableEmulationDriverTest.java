/*
 * Runs the scrollable emulation driver over an H2 in-memory table in both storage modes, "disk"
 * and "net". The mode goes in the URL between the jdbc:subx-scrollable: prefix and the wrapped H2
 * URL. The first test reaches the driver through the registry and moves every way over five rows.
 * The second makes the driver directly and checks a float value and an empty result.
 */
package com.dornelix.jdbc.driver.scrollable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J29: the registered scrollable-cursor emulation driver moves freely through the results of a
 * real database, with its rows kept on disk or read again from the database.
 */
public class ScrollableEmulationDriverTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resultsScrollBothWays() throws Exception
	{
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		System.setProperty( "subx.systemConfigurationDirectory", folder.newFolder( "system" ).getPath() );
		final String url = "jdbc:h2:mem:scroll;DB_CLOSE_DELAY=-1";
		// The data is written over a plain H2 connection that is closed before scrolling;
		// DB_CLOSE_DELAY=-1 keeps the database for the driver's own connection.
		try( Connection connection = DriverManager.getConnection( url ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE TABLE T (ID INT, NAME VARCHAR(10))" );
			statement.execute( "INSERT INTO T VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, NULL)" );
		}
		for( final String storage : new String[] { "disk", "net" } )
		{
			final XDriverInfo info = DriverRegistry.instance().getDriver( "jdbc:subx-scrollable:" + storage + ":" + url );
			assertTrue( info.getDriver() instanceof ScrollableEmulationDriver );
			try( Connection connection = info.getDriver().connect( "jdbc:subx-scrollable:" + storage + ":" + url, new Properties() );
				Statement statement = connection.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY ) )
			{
				final ResultSet rows = statement.executeQuery( "SELECT ID, NAME FROM T ORDER BY ID" );
				// Row 5 has ID 5 and a NULL name, so getString gives null and wasNull is true.
				assertTrue( rows.last() );
				assertEquals( 5, rows.getInt( 1 ) );
				assertEquals( null, rows.getString( "NAME" ) );
				assertTrue( rows.wasNull() );
				assertTrue( rows.absolute( 2 ) );
				assertEquals( "b", rows.getString( "name" ) );
				assertTrue( rows.previous() );
				assertEquals( 1, rows.getInt( 1 ) );
				assertTrue( rows.isFirst() );
				// From row 1, three forward is row 4.
				assertTrue( rows.relative( 3 ) );
				assertEquals( 4, rows.getRow() );
				// -2 counts back from the end: of five rows, that is row 4, whose name is "d".
				assertTrue( rows.absolute( -2 ) );
				assertEquals( "d", rows.getString( 2 ) );
				rows.afterLast();
				assertTrue( rows.isAfterLast() );
				// From after the last row, previous lands on row 5.
				assertTrue( rows.previous() );
				assertEquals( 5, rows.getInt( "ID" ) );
				// There are only five rows, so moving to row 9 fails.
				assertFalse( rows.absolute( 9 ) );
				rows.beforeFirst();
				int count = 0;
				while( rows.next() )
					count++;
				// The storage name is the message, telling which mode failed.
				assertEquals( storage, 5, count );
				rows.close();
			}
		}
	}

	@Test
	public void floatValuesAndEmptyResultsScroll() throws Exception
	{
		final String url = "jdbc:h2:mem:scrollfloat;DB_CLOSE_DELAY=-1";
		try( Connection connection = DriverManager.getConnection( url ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE TABLE F (ID INT, AMOUNT FLOAT)" );
			statement.execute( "INSERT INTO F VALUES (1, 0.1), (2, 2.5)" );
		}
		for( final String storage : new String[] { "disk", "net" } )
		{
			try( Connection connection = new ScrollableEmulationDriver().connect( "jdbc:subx-scrollable:" + storage + ":" + url, new Properties() );
				Statement statement = connection.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY ) )
			{
				final ResultSet rows = statement.executeQuery( "SELECT ID, AMOUNT FROM F ORDER BY ID" );
				// On a fresh result, previous fails and leaves the cursor before the first row.
				assertFalse( storage, rows.previous() );
				assertTrue( storage, rows.isBeforeFirst() );
				assertTrue( storage, rows.next() );
				// With a delta of 0, the float must come back exactly.
				assertEquals( storage, 0.1, rows.getDouble( "AMOUNT" ), 0 );
				rows.close();
				final ResultSet none = statement.executeQuery( "SELECT ID, AMOUNT FROM F WHERE ID > 2" );
				// With no rows, last fails, and afterLast does not count as being after the last
				// row.
				assertFalse( storage, none.last() );
				none.afterLast();
				assertFalse( storage, none.isAfterLast() );
				none.close();
			}
		}
	}
}
