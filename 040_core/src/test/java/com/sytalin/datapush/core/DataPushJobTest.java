/*
 * Imports a three-row CSV into a new matrix, configures a data push of that matrix into an
 * in-memory H2 table, and checks the result. The first schema check must report the missing table.
 * Its changes are executed and the recheck must be empty before the push runs. The table is then
 * read back over JDBC, and its VALUE column must sum to the matrix's 35 over three rows.
 */
package com.sytalin.datapush.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.iapi.DataLinkManager;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * J33: a push configured on a matrix creates its table, pushes the cells as rows and the rows read
 * back from the database hold the matrix's values.
 */
public class DataPushJobTest extends AbstractSytalinCoreTestCase
{
	/**
	 * Every call gets the same answers: fixed credentials, no retry after an error, and custom
	 * fields accepted without prompting.
	 */
	private static final IDataPushContext cContext = new IDataPushContext()
	{
		public AuthInfo getAuthenticationInfo( final String uri, final AuthInfo lastAuth )
		{
			return new AuthInfo( "sa", "", false );
		}

		public boolean shouldRetry( final String uri, final String message )
		{
			return false;
		}

		public boolean promptForCustomFields( final List<? extends QCustomField> customFields )
		{
			return true;
		}
	};

	@Test
	public void pushesAMatrixIntoATable() throws Exception
	{
		// A matrix of sales by region, imported from a text file
		final QModelDocument doc = sytalin.createDocument();
		final File csv = Files.createTempFile( "j33", ".csv" ).toFile();
		csv.deleteOnExit();
		// The amounts 10 + 5 + 20 sum to 35, the total the rows read back must reach.
		Files.write( csv.toPath(), "region,amount\nEast,10\nWest,5\nNorth,20\n".getBytes( StandardCharsets.UTF_8 ) );
		final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
		text.setFile( csv );
		final Map<String, Object> options = new HashMap<String, Object>();
		// The first line is used as headers, so region and amount are fields, not data rows.
		options.put( "first-column-header", Boolean.TRUE );
		// The imported matrix is appended, so it is read at this old count's index.
		final int count = doc.getModel().getMatrices().size();
		DataLinkManager.instance().importData( doc, text, options );
		final QMatrix sales = doc.getModel().getMatrices().get( count );

		// The push: a database, a table it creates, and one row per cell
		final String url = "jdbc:h2:mem:j33;DB_CLOSE_DELAY=-1";
		// A connection is opened and closed at once so the database exists before the push
		// connects.
		DriverManager.getConnection( url, "sa", "" ).close();
		final DataPushConfig push = (DataPushConfig) DataPushManager.createDataPush( sales );
		push.setUrl( url );
		push.setTable( "PUSHED_SALES" );
		// The configuration is committed before getDataPush is asked for it, and that call must
		// return this same object.
		push.commit();
		assertSame( push, DataPushManager.getDataPush( sales ) );
		assertTrue( push.isComplete() );
		// The first check must list changes, and once they are executed the recheck must be empty,
		// or the push has no table to write to.
		final List<QSchemaChange> changes = push.checkSchema( null, cContext );
		assertFalse( "the table is missing", changes.isEmpty() );
		for( final QSchemaChange change : changes )
			change.executeSql( cContext );
		assertTrue( push.checkSchema( null, cContext ).isEmpty() );
		assertTrue( push.push( cContext ) );

		// The rows read back
		int rows = 0;
		double total = 0;
		try( Connection connection = DriverManager.getConnection( url, "sa", "" ); Statement statement = connection.createStatement();
			ResultSet result = statement.executeQuery( "SELECT * FROM PUSHED_SALES" ) )
		{
			final ResultSetMetaData meta = result.getMetaData();
			// The VALUE column is found by label, ignoring case, and stays -1 when there is none;
			// with several matches the last one wins.
			int value = -1;
			for( int column = 1; column <= meta.getColumnCount(); column++ )
				if( "VALUE".equalsIgnoreCase( meta.getColumnLabel( column ) ) )
					value = column;
			assertTrue( "a VALUE column", value > 0 );
			while( result.next() )
			{
				rows++;
				total += result.getDouble( value );
			}
		}
		assertEquals( 3, rows );
		// The delta 0 asks for an exact match, 10 + 5 + 20.
		assertEquals( 35, total, 0 );
	}
}
