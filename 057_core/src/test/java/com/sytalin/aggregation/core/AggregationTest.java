/*
 * Checks that aggregation matrices are built correctly from an in-memory H2 table and from a CSV
 * file, and that their values are right before and after the data changes. Each test builds its
 * matrix with build, which puts two quantized categories on the first two axes and the sum and
 * count of one field on the third, then reads results through names and value. drillDown turns a
 * cell back into the rows behind it by combining the matrix qualifier with one comparator term for
 * each quantized axis. Both tests share the temporary folder, where configure points the
 * configuration directories before any test runs.
 */
package com.sytalin.aggregation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.ICachedAggregatedDataSource;
import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.ResultField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.qualifier.Comparator;
import com.sytalin.aggregation.core.api.qualifier.XComparatorQualifierTerm;
import com.sytalin.aggregation.core.api.qualifier.XExpression;
import com.sytalin.aggregation.core.api.qualifier.XLogicalQualifierTerm;
import com.sytalin.aggregation.core.api.quantizer.BinQuantizer;
import com.sytalin.aggregation.core.api.quantizer.DateFieldQuantizer;
import com.sytalin.aggregation.core.api.quantizer.IdentityQuantizer;
import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.sytalin.aggregation.core.api.summarizer.StandardSummarizer;
import com.sytalin.aggregation.core.iapi.drilldown.XDrillDownTwoDimensionalDataSource;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.general.Headless;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.context.XInternalThreadContext;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J32: matrices built from a database table and from a text file by quantized and summarized
 * fields, updated when the data changes, and drilled into.
 */
public class AggregationTest
{
	/**
	 * Created before configure runs and deleted after all tests; it holds the configuration
	 * directories, the CSV file and the saved model.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs once before both tests, so every Headless engine they create sees these configuration
	 * directories.
	 */
	@BeforeClass
	public static void configure() throws Exception
	{
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		System.setProperty( "subx.systemConfigurationDirectory", folder.newFolder( "system" ).getPath() );
	}

	@Test
	public void matrixFromDatabaseTable() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection
		// closes, so the table made here survives for the data source and for the later insert.
		final String url = "jdbc:h2:mem:aggregation;DB_CLOSE_DELAY=-1";
		try( Connection connection = DriverManager.getConnection( url, "sa", "" ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(10), AMOUNT DOUBLE, SOLD DATE)" );
			// Worked totals: East 2023 is rows 1 and 4 (10 + 20 = 30, count 2), East 2024 is row 2
			// (5), and West 2023 is row 3 (7).
			statement.execute( "INSERT INTO SALES VALUES (1, 'East', 10, '2023-02-01'), (2, 'East', 5, '2024-03-01'), (3, 'West', 7, '2023-05-01'), (4, 'East', 20, '2023-07-01')" );
		}
		// Pushed on the thread context and popped in the finally block, so the credentials do not
		// stay on the thread after this test.
		XInternalThreadContext.cInstance.push( IAuthInfoContext.class, new SimpleUsernamePasswordAuthContext( "sa", "" ) );
		try
		{
			final XSQLAggregatedDataSource source = XSQLAggregatedDataSource.cFactory.create();
			source.setUrl( url );
			source.setSchema( "PUBLIC" );
			source.addTable( "SALES" );
			source.setLabel( "Sales" );
			final IAggregationTable table = source.getAvailableTables().get( 0 );
			// The table's row field is the primary key column, which drillDown later reads back as
			// the row keys.
			assertEquals( "ID", table.getRowField().getName() );

			final QModel model = new Headless().createModel();
			XAggregatedDataSourceManager.cFactory.getManager( model ).addDataSource( source );
			final QMatrix matrix = model.createMatrix();
			// Axis 0 holds regions by identity, axis 1 holds years from the date column, and axis
			// 2 holds the sum and count of AMOUNT.
			final QAggregationMatrix aggregation = build( matrix, new QuantizedField( field( table, "REGION" ), new IdentityQuantizer() ), new QuantizedField( field( table, "SOLD" ), new DateFieldQuantizer() ), field( table, "AMOUNT" ) );
			assertSame( source, aggregation.getDataSource() );
			assertEquals( Arrays.asList( "East", "West" ), names( matrix, 0 ) );
			assertEquals( Arrays.asList( "2023", "2024" ), names( matrix, 1 ) );
			// Cell (East, 2023, sum) is 10 + 20; the next line reads the count of those same two
			// rows.
			assertEquals( 30.0, value( matrix, 0, 0, 0 ), 0 );
			assertEquals( 2.0, value( matrix, 0, 0, 1 ), 0 );

			// The same field quantized twice groups by its own values, not by the summed amounts.
			final IAggregationField region = field( table, "REGION" );
			// North is not inserted yet, so grouping twice by REGION must give exactly East and
			// West; the null third argument means this query has no qualifier.
			final IQueryResults<ResultField> twice = source.query( List.of( new QuantizedField( region, new IdentityQuantizer() ), new QuantizedField( region, new IdentityQuantizer() ) ),
				List.of( new SummarizedField( field( table, "AMOUNT" ), new StandardSummarizer( StandardSummarizer.Kind.Sum ) ) ), null );
			// Counts result rows by advancing the cursor until nextRow returns false.
			int groups = 0;
			while( twice.nextRow() )
				groups++;
			assertEquals( 2, groups );
			// A sum of whole numbers beyond the integer range is not cut to its maximum.
			assertEquals( 4294967294.0, new StandardSummarizer( StandardSummarizer.Kind.Sum ).summarize( List.of( new Object[] { Integer.MAX_VALUE }, new Object[] { Integer.MAX_VALUE } ) ) );

			// Only amounts above 6 (a parameter of the generated SQL), then a new row in the table.
			final XComparatorQualifierTerm above = XComparatorQualifierTerm.cFactory.create( field( table, "AMOUNT" ) );
			// With AMOUNT > 6, only row 2 (5, in 2024) drops out, so rows 1, 3 and 4 remain and
			// they are all in 2023.
			above.setComparator( Comparator.GreaterThan );
			above.setArgument( 1, XExpression.Value.cFactory.create( 6.0 ) );
			aggregation.setQualifier( above );
			// The qualifier change alone must re-run the query, because no explicit update is
			// called before this check.
			assertEquals( Arrays.asList( "2023" ), names( matrix, 1 ) );
			try( Connection connection = DriverManager.getConnection( url, "sa", "" ); Statement statement = connection.createStatement() )
			{
				// This row has an amount of 8, which is above 6, so it passes the qualifier and
				// brings back 2024 through North.
				statement.execute( "INSERT INTO SALES VALUES (5, 'North', 8, '2024-01-09')" );
			}
			// Because the table changed outside the matrix, an explicit update is needed before
			// the new rows appear.
			aggregation.update();
			assertEquals( Arrays.asList( "East", "North", "West" ), names( matrix, 0 ) );
			// Cell (North, 2024, sum) holds only the new row's 8. Drilling into East 2023 under
			// AMOUNT > 6 returns the keys of rows 1 and 4.
			assertEquals( 8.0, value( matrix, 1, 1, 0 ), 0 );

			// The rows behind East in 2023: the quantized values of the cell with the qualifier.
			assertEquals( Arrays.asList( 1, 4 ), drillDown( aggregation, matrix, 0, 0 ) );
		}
		finally
		{
			XInternalThreadContext.cInstance.pop( IAuthInfoContext.class );
		}
	}

	@Test
	public void matrixFromTextFile() throws Exception
	{
		final File file = folder.newFile( "sales.csv" );
		// Three data lines with amounts 12, 3 and 25.
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\n".getBytes( StandardCharsets.US_ASCII ) );
		// The text source is found by its registry key and cast, because its file is set through
		// the concrete type.
		final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
		text.setFile( file );
		// The text source is wrapped so the aggregation can query it like a table; its one table
		// supplies the fields.
		final XTwoDimensionalDataAggregatedDataSource source = XTwoDimensionalDataAggregatedDataSource.cFactory.create( text );
		source.setLabel( "Sales file" );
		final IAggregationTable table = source.getAvailableTables().get( 0 );

		final Headless engine = new Headless();
		final QModel model = engine.createModel();
		XAggregatedDataSourceManager.cFactory.getManager( model ).addDataSource( source );
		final QMatrix matrix = model.createMatrix();
		// The bins are sized from the values of the amount field itself, and the check below
		// expects a width of 5.
		final BinQuantizer bins = new BinQuantizer();
		bins.initializeFromField( field( table, "amount" ) );
		assertEquals( 5, bins.getWidth(), 0 );
		final QAggregationMatrix aggregation = build( matrix, new QuantizedField( field( table, "region" ), new IdentityQuantizer() ), new QuantizedField( field( table, "amount" ), bins ), field( table, "amount" ) );
		// Only bins that hold data get items: 3 goes to 0 - 5, 12 goes to 10 - 15 and 25 goes to
		// 25 - 30, so 5 - 10, 15 - 20 and 20 - 25 are absent.
		assertEquals( Arrays.asList( "0 - 5", "10 - 15", "25 - 30" ), names( matrix, 1 ) );
		// Cell (East, 10 - 15, sum) holds the single amount 12.
		assertEquals( 12.0, value( matrix, 0, 1, 0 ), 0 );

		// The file changes; refreshing the cached source updates the matrix built from it.
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\nWest,14\n".getBytes( StandardCharsets.US_ASCII ) );
		( (ICachedAggregatedDataSource) source ).refresh();
		assertEquals( 14.0, value( matrix, 1, 1, 0 ), 0 );
		// Drilling into West and 10 - 15 finds only the fourth data line, whose key is 4.
		assertEquals( Arrays.asList( 4 ), drillDown( aggregation, matrix, 1, 1 ) );

		// Saved and opened again, the matrix is still built from the file.
		final File saved = new File( folder.getRoot(), "sales.sytalin" );
		// The model is saved to the temporary folder so it can be loaded by a separate engine.
		engine.saveModelAs( (QInternalModel) model, saved.getPath(), false );
		// A fresh Headless engine loads the file, so the matrix and its data source come only from
		// what was saved.
		final QAggregationMatrix opened = new Headless().getModel( saved.getPath() ).getMatrices().get( 0 ).getInterface( QAggregationMatrix.class );
		assertEquals( "Sales file", opened.getDataSource().getLabel() );
		// West's amount becomes 11, which stays in bin 10 - 15, so the reopened matrix must read
		// the file again and show 11 in place of 14.
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\nWest,11\n".getBytes( StandardCharsets.US_ASCII ) );
		opened.update();
		assertEquals( 11.0, value( opened.getMatrix(), 1, 1, 0 ), 0 );
	}

	/**
	 * Looks for an exact name match; if no field has that name, an AssertionError carrying the
	 * name fails the test.
	 */
	private static IAggregationField field( final IAggregationTable table, final String name )
	{
		for( final IAggregationField field : table.getAvailableFields() )
		{
			if( field.getName().equals( name ) )
				return field;
		}
		throw new AssertionError( name );
	}

	/**
	 * The matrix by two quantized fields on its first axes and the sum and count of a field on the
	 * third, as the table query action builds it.
	 */
	private static QAggregationMatrix build( final QMatrix matrix, final QuantizedField first, final QuantizedField second, final IAggregationField data )
	{
		// Each call removes the category at index 0, so two calls drop the matrix's first two
		// categories before the quantized ones are added.
		matrix.removeCategory( matrix.getCategoryAt( 0 ) );
		matrix.removeCategory( matrix.getCategoryAt( 0 ) );
		final QAggregationMatrix aggregation = matrix.getInterface( QAggregationMatrix.class );
		// Auto-update stays off while the three categories are added one at a time; the assertions
		// show the matrix is pending until auto-update is switched back on.
		aggregation.setAutoUpdate( false );
		matrix.addCategory( QQuantizedCategory.cFactory.create( first ).getCategory() );
		matrix.addCategory( QQuantizedCategory.cFactory.create( second ).getCategory() );
		final QInternalCategory items = QInternalCategory.cFactory.create();
		// Sum is listed before Count, so index 0 on the third axis is the sum and index 1 is the
		// count, as the value calls expect.
		QDataItemCategory.cFactory.create( items, matrix, Arrays.asList( new SummarizedField( data, new StandardSummarizer( StandardSummarizer.Kind.Sum ) ), new SummarizedField( data, new StandardSummarizer( StandardSummarizer.Kind.Count ) ) ) );
		matrix.addCategory( items );
		assertTrue( aggregation.needsUpdate() );
		aggregation.setAutoUpdate( true );
		assertTrue( !aggregation.needsUpdate() );
		return aggregation;
	}

	private static List<String> names( final QMatrix matrix, final int axis )
	{
		final List<String> names = new ArrayList<String>();
		// Names come back in the category's item order, which the tests compare with sorted lists.
		for( final QItem item : matrix.getCategoryAt( axis ).getItems() )
			names.add( item.getName() );
		return names;
	}

	private static double value( final QMatrix matrix, final int... location )
	{
		// One index per axis; for example, (0, 0, 1) is the first region, the first year, and the
		// count.
		return matrix.getCell( XCoordinate.cFactory.createImmutableWithValues( location ) ).getValue().getNumberValue();
	}

	/**
	 * The row numbers (keys) behind a cell: its quantized values as a qualifier, with the matrix's
	 * own, over the rows of the table by its row field, as a drill-down source.
	 */
	private static List<Object> drillDown( final QAggregationMatrix aggregation, final QMatrix matrix, final int first, final int second )
	{
		// The AND term holds the matrix qualifier, if there is one, plus one comparator per
		// quantized axis, so the drill-down sees the same rows the cell summarized.
		final XLogicalQualifierTerm and = XLogicalQualifierTerm.cFactory.create();
		if( aggregation.getQualifier() != null )
			and.addTerm( aggregation.getQualifier() );
		final int[] location = { first, second };
		for( int axis = 0; axis < 2; axis++ )
		{
			final QQuantizedCategory category = aggregation.getQuantizedCategories().get( axis );
			// The comparator gets the axis's own quantizer as well as its field, so it is compared
			// with the item's quantized value (a year or a bin) and not with the raw column value.
			final XComparatorQualifierTerm term = XComparatorQualifierTerm.cFactory.create( category.getQuantizedField().getField(), category.getQuantizedField().getQuantizer() );
			term.setArgument( 1, XExpression.Value.cFactory.create( category.getQuantizedItemValue( matrix.getCategoryAt( axis ).getItemAt( location[ axis ] ) ) ) );
			and.addTerm( term );
		}
		final IAggregationTable table = aggregation.getRootTable();
		// The row field is quantized by identity, so each matching row gives its own key.
		final QuantizedField rows = new QuantizedField( table.getRowField(), new IdentityQuantizer() );
		// The drill-down source lists the root table's rows that match the AND term, with no
		// summaries, and is wrapped to be queried like any aggregated source.
		final IAggregatedDataSource detail = XTwoDimensionalDataAggregatedDataSource.cFactory.create( XDrillDownTwoDimensionalDataSource.cFactory.create( table, and, List.of( rows ), List.<SummarizedField>of() ) );
		final IAggregationField key = detail.getAvailableTables().get( 0 ).getAvailableFields().get( 1 );
		final QuantizedField keys = new QuantizedField( key, new IdentityQuantizer() );
		// Groups by the key with no summaries and no qualifier, so the cursor yields one row per
		// key.
		final IQueryResults<ResultField> results = detail.query( List.of( keys ), List.<SummarizedField>of(), null );
		final List<Object> found = new ArrayList<Object>();
		while( results.nextRow() )
			found.add( results.getValue( keys ) );
		return found;
	}
}
