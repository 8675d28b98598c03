/*
 * Two tests over in-memory H2 databases. The first registers the H2 driver from its jar, finds it
 * by URL, connects through it, reads a join query into the query model, checks that the generated
 * SQL reads back to the same text and returns the expected rows, then removes the driver. The
 * second builds a query by hand from two schemas that each hold a table T and runs it.
 */
package com.dornelix.jdbc.core.iapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.api.XDriverRegistry;
import com.dornelix.jdbc.core.iapi.meta.Database;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.query.Query;
import com.dornelix.jdbc.core.iapi.query.QueryColumn;
import com.dornelix.jdbc.core.iapi.query.QueryParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J29: a JDBC driver added from its jar, kept and removed; a query read into the query model over
 * a real database, written back as SQL that runs and reads the same again.
 */
public class JdbcCoreTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void driversAreManagedAndQueriesParsedAndRegenerated() throws Exception
	{
		// Both directories are set before DriverRegistry.instance() is called; the jar check below
		// shows the registry keeps the driver's jar under this temporary folder.
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		System.setProperty( "subx.systemConfigurationDirectory", folder.newFolder( "system" ).getPath() );
		final XDriverRegistry registry = DriverRegistry.instance();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; until H2 is
		// added, the registry finds no driver for this URL.
		final String url = "jdbc:h2:mem:j29;DB_CLOSE_DELAY=-1";
		assertNull( registry.getDriver( url ) );

		final DriverInfo.Mutable h2 = new DriverInfo.Mutable();
		h2.setDriverName( "H2" );
		h2.setDriverClassName( "org.h2.Driver" );
		// The jar is the one the H2 classes were loaded from, found through the code source of
		// org.h2.Driver.
		h2.setJar( new File( org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI() ) );
		registry.addDriver( h2, ConfigurationScope.UserScope );
		// A rollback right after a commit has nothing left to undo, so the lookup below checks
		// that the addition was committed.
		registry.commit();
		registry.rollback();
		final XDriverInfo driver = registry.getDriver( url );
		assertEquals( "H2", driver.getDriverName() );
		// The jar found is no longer at the place it was added from but under the configuration
		// folder.
		assertTrue( driver.getJar().getPath().startsWith( folder.getRoot().getPath() ) );
		assertSame( driver, registry.getDriver( url, driver.getDriverVersion() ) );

		try( Connection connection = driver.getDriver().connect( url, new Properties() ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20))" );
			statement.execute( "CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT, AMOUNT DOUBLE)" );
			statement.execute( "INSERT INTO CUSTOMERS VALUES (1, 'Ann'), (2, 'Bob'), (3, NULL)" );
			statement.execute( "INSERT INTO ORDERS VALUES (1, 1, 20), (2, 2, 30), (3, 3, 40), (4, 1, 5)" );

			final Database database = new Database( connection );
			// Mixes a computed, aliased column, an inner join, and an AND over a bracketed OR with
			// LIKE and IS NULL.
			final Query query = QueryParser.parseQuery( database, "select c.NAME, o.AMOUNT * 2 as DOUBLED from PUBLIC.CUSTOMERS c "
					+ "inner join PUBLIC.ORDERS o on c.ID = o.CUSTOMER_ID where o.AMOUNT > 10 and (c.NAME like 'A%' or c.NAME is null)" );
			assertFalse( query.hasError() );
			assertEquals( 2, query.getColumns().size() );
			assertEquals( 2, query.getTables().size() );
			final String sql = query.generate();
			// Generating, parsing that text and generating again must give identical SQL.
			assertEquals( sql, QueryParser.parseQuery( database, sql ).generate() );

			try( ResultSet rows = statement.executeQuery( sql ) )
			{
				int count = 0;
				double total = 0;
				while( rows.next() )
				{
					count++;
					total += rows.getDouble( "DOUBLED" );
				}
				// Of the four orders, only order 1 (Ann, 20) and order 3 (NULL name, 40) pass the
				// filter; Ann's order 4 is only 5 and Bob fails the name test, so there are 2 rows
				// and 40 + 80 = 120.
				assertEquals( 2, count );
				assertEquals( 120, total, 0 );
			}
		}

		registry.removeDriver( driver );
		registry.commit();
		// The removal is committed the same way, so the URL again finds no driver.
		registry.rollback();
		assertNull( registry.getDriver( url ) );
	}

	@Test
	public void sameNamedTablesOfTwoSchemasStayApart() throws Exception
	{
		// Opened through DriverManager, without the registry.
		try( Connection connection = DriverManager.getConnection( "jdbc:h2:mem:j29schemas;DB_CLOSE_DELAY=-1" ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE SCHEMA A" );
			statement.execute( "CREATE SCHEMA B" );
			statement.execute( "CREATE TABLE A.T (ID INT PRIMARY KEY, X INT)" );
			statement.execute( "CREATE TABLE B.T (ID INT PRIMARY KEY, Y INT)" );
			statement.execute( "CREATE TABLE A.U (ID INT PRIMARY KEY, Z INT)" );
			statement.execute( "INSERT INTO A.T VALUES (1, 5)" );
			statement.execute( "INSERT INTO B.T VALUES (1, 7)" );
			statement.execute( "INSERT INTO A.U VALUES (1, 3)" );

			final Database database = new Database( connection );
			final DatabaseObject b = database.findTableNamed( null, "B", "T" );
			final Query query = new Query( database );
			query.addTable( database.findTableNamed( null, "A", "T" ) );
			query.addColumn( new QueryColumn( query, b.findChild( "Y" ) ) );
			// The table itself is added as a column: the labels checked below show it yields every
			// column of B.T, ID and Y.
			query.addColumn( new QueryColumn( query, b ) );
			query.addTable( database.findTableNamed( null, "A", "U" ) );
			assertFalse( query.hasError() );

			try( ResultSet rows = statement.executeQuery( query.generate() ) )
			{
				assertEquals( 3, rows.getMetaData().getColumnCount() );
				assertEquals( "Y", rows.getMetaData().getColumnLabel( 1 ) );
				assertEquals( "ID", rows.getMetaData().getColumnLabel( 2 ) );
				assertEquals( "Y", rows.getMetaData().getColumnLabel( 3 ) );
				assertTrue( rows.next() );
				// 7 is B.T's Y, not A.T's X of 5, so the two tables named T were kept apart.
				assertEquals( 7, rows.getInt( 1 ) );
			}
		}
	}
}
