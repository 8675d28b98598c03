/*
 * Builds an in-memory H2 database, registers a named connection to it and checks that the name
 * outlives its manager by reading it back through a new one. A JDBC source made by its factory
 * then sums a query's rows, and a DELETE is refused while validation is on. The second test copies
 * a table with a quoted lower-case name between two in-memory databases and counts the copied
 * rows.
 */
package com.dornelix.general.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.general.data.core.api.jdbc.IConnectionConfigurationManager;
import com.dornelix.general.data.core.api.jdbc.NamedConnection;
import com.dornelix.general.data.core.api.jdbc.SQLValidationException;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;
import com.dornelix.general.data.core.iapi.jdbc.JDBCUtilities;
import com.dornelix.general.data.core.internal.jdbc.DefaultConnectionConfigurationManager;
import com.dornelix.jdbc.core.api.ConnectionInfo;
import com.dornelix.jdbc.core.api.XDriverRegistry;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.meta.DatabaseSchema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J29: a named connection to a database through its registered driver, kept between sessions,
 * and a JDBC data source reading a query's rows there; statements that are not queries are
 * refused while SQL validation is on.
 */
public class JdbcSourcesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void namedConnectionsAndQueries() throws Exception
	{
		// The rule gives every test a new folder, so stored connections start empty each time.
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		System.setProperty( "subx.systemConfigurationDirectory", folder.newFolder( "system" ).getPath() );
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after this setup connection closes, so
		// the source's later connection still finds the table.
		final String url = "jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1";
		try( Connection connection = DriverManager.getConnection( url, "sa", "" ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE TABLE ORDERS (NAME VARCHAR(20), AMOUNT DOUBLE)" );
			statement.execute( "INSERT INTO ORDERS VALUES ('ann', 12), ('bob', 30)" );
		}

		final IConnectionConfigurationManager manager = IConnectionConfigurationManager.cRegistry.getManager();
		// The stored connection records the version of the driver registered for its URL.
		final NamedConnection sales = manager.addConfiguration( "Sales", new ConnectionInfo( url ) );
		assertEquals( XDriverRegistry.cInstance.getDriver( url ).getDriverVersion(), sales.getVersion() );
		// A second manager instance reads the stored configuration, proving the connection was
		// kept rather than held in memory only.
		assertEquals( url, new DefaultConnectionConfigurationManager().getConfiguration( "Sales" ).getURL() );

		final JDBC2DDataSource source = (JDBC2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "jdbc-data-source" ).create();
		source.setUrl( sales.getURL() );
		source.setSql( "SELECT NAME, AMOUNT FROM ORDERS ORDER BY NAME" );
		// The credentials match the setup connection's "sa" user with an empty password.
		final ITwoDimensionalData data = source.getData( new SimpleUsernamePasswordAuthContext( "sa", "" ) );
		assertTrue( source.canGetData() );
		assertEquals( "NAME", data.getColumnName( 0 ) );
		data.rewind();
		double total = 0;
		while( data.nextRecord() )
			total += ( (Number) data.getColumn( 1 ) ).doubleValue();
		// 12 + 30 = 42 exactly; the delta is 0.
		assertEquals( 42, total, 0 );

		source.setSql( "DELETE FROM ORDERS" );
		try
		{
			source.getData( null );
			fail( "a DELETE ran" );
		}
		catch( final TwoDimensionalDataSourceException e )
		{
			// The refusal surfaces as a data source exception whose cause is the validation error.
			assertTrue( e.getCause() instanceof SQLValidationException );
		}

		// Removal returns true and a fresh manager no longer finds "Sales", so the removal was
		// stored too.
		assertTrue( manager.removeConfiguration( "Sales" ) );
		assertNull( new DefaultConnectionConfigurationManager().getConfiguration( "Sales" ) );
	}

	@Test
	public void aTableWithALowerCaseNameIsCopied() throws Exception
	{
		// Two separate in-memory databases, alive while these connections stay open.
		try( Connection from = DriverManager.getConnection( "jdbc:h2:mem:copyFrom", "sa", "" ); Connection to = DriverManager.getConnection( "jdbc:h2:mem:copyTo", "sa", "" ); Statement statement = from.createStatement() )
		{
			// Quoted, so H2 keeps the lower-case name instead of upper-casing it.
			statement.execute( "CREATE TABLE \"items\" (NAME VARCHAR(20))" );
			statement.execute( "INSERT INTO \"items\" VALUES ('ann'), ('bob')" );
			DatabaseObject items = null;
			// Picks the table named exactly "items" from the PUBLIC schema; if none matched, items
			// would stay null.
			for( final DatabaseObject table : new DatabaseSchema( from, "PUBLIC" ).getChildren() )
				if( table.getName().equals( "items" ) )
					items = table;
			JDBCUtilities.copyTable( from, to, items );
			// The copy is checked by querying the quoted lower-case name in the target database.
			try( ResultSet rows = to.createStatement().executeQuery( "SELECT COUNT(*) FROM \"items\"" ) )
			{
				rows.next();
				assertEquals( 2, rows.getInt( 1 ) );
			}
		}
	}
}
