/*
 * Before each test, writes a five-row table into a temporary folder from the Rows source. The
 * tests then check the same filters and groupings given as text and through the builder, paging,
 * refused queries, splitting and duplicating column readers, and a double column full of NaN.
 * Results are compared as text: the rows helper sorts them by the first field, so result order
 * does not matter.
 */
package com.dornelix.columnstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.ITableData;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.column.XColumn;
import com.dornelix.columnstore.api.column.XDoubleColumn;
import com.dornelix.columnstore.api.query.InvalidQueryException;
import com.dornelix.columnstore.api.query.XQuery;
import com.dornelix.columnstore.api.query.XQueryBuilder;
import com.dornelix.columnstore.api.query.XQueryResults;
import com.dornelix.columnstore.api.query.scalar.XComparator.Comp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J34: a table made in a temporary folder from rows, queried as text and through the builder.
 */
public class ColumnStoreQueryTest
{
	// SimpleDate.create counts month and day from 0: (2020, 2, 14) is 15 March 2020.
	private static final Object[][] cRows = {
		{ "north", 10, 1.5, "b", SimpleDate.create( 2020, 2, 14 ) }, { "south", 20, 2.5, null, SimpleDate.create( 2020, 2, 0 ) },
		{ "north", 30, 4.0, "a", SimpleDate.create( 2021, 11, 30 ) }, { "east", 40, 8.0, null, SimpleDate.create( 2021, 0, 9 ) },
		{ "south", 5, 16.0, null, SimpleDate.create( 2021, 0, 0 ) } };

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so every test starts
	 * from a newly written table.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private XTable table;

	@Before
	public void load() throws Exception
	{
		// Rows is read once, row by row; the table must hold all five rows.
		table = XTable.cFactory.create( new File( folder.getRoot(), "sales" ), new Rows() );
		assertEquals( 5, table.getRowCount() );
	}

	@Test
	public void filtersGroupsAndSumsFromText() throws Exception
	{
		// units >= 10 drops the south row with 5 units, and the region test drops east, leaving
		// north 10/1.5 and 30/4.0 and south 20/2.5: north counts 2 and sums 5.5, south counts 1
		// and sums 2.5.
		assertEquals( "{north=2 5.5, south=1 2.5}",
				rows( table.query( "SELECT region, COUNT(*), SUM(price) FROM sales WHERE units >= 10 AND region <> 'east' GROUP BY region" ) ) );
	}

	@Test
	public void filtersGroupsAndSumsFromBuilder()
	{
		assertEquals( "{north=2 5.5, south=1 2.5}", rows( XQueryBuilder.cFactory.create( table )
				.where( "units", Comp.GreaterThanOrEqualTo, 10 ).where( "region", Comp.NotEqualTo, "east" )
				.groupby( "region", false ).count().sum( "price" ).execute() ) );
	}

	@Test
	public void countsAWhereClause() throws Exception
	{
		// price > 3 keeps north 4.0, east 8.0 and south 16.0; NOT LIKE 'e%' drops east, leaving 2.
		assertEquals( 2, table.count( XQuery.cFactory.parseWhereClause( table, "price > 3 AND NOT region LIKE 'e%'" ) ) );
	}

	/**
	 * Months 2, 11 and 0 group as 3, 12 and 1. Month 3 holds notes b and null, giving b b. North's
	 * scaled units are 1e6 and 3e6: WAVG gives (1e12+9e12)/4e6 = 2.5e6, and COVARP, with
	 * deviations of ±1e6 around 2e6, gives 1e12.
	 */
	@Test
	public void groupsMonthsWithRollupAndWeighsLargeValues() throws Exception
	{
		// Grouped months count from 1 as MONTH does elsewhere, and the rollup skips groups whose
		// notes are all null.
		assertEquals( "{1=null null, 12=a a, 3=b b, null=a b}",
				rows( table.query( "SELECT MONTH(sold), MIN(note), MAX(note) FROM sales GROUP BY MONTH(sold) WITH ROLLUP" ) ) );
		// WAVG and COVARP multiply values above 46340 without int overflow.
		assertEquals( "{east=4000000.0 0.0, north=2500000.0 1.0E12, south=1700000.0 5.625E11}", rows( table.query(
				"SELECT region, WAVG(units * 100000, units * 100000), COVARP(units * 100000, units * 100000) FROM sales GROUP BY region" ) ) );
	}

	@Test
	public void pagesFromTheStartRow() throws Exception
	{
		final XQuery units = XQuery.cFactory.parse( table, "SELECT units, price, note FROM sales WHERE units > 5" );
		// units > 5 keeps 10, 20, 30 and 40; starting at row 1 and taking 2 gives the rows for 20
		// and 30.
		assertEquals( "{20=2.5 null, 30=4.0 a}", rows( table.query( units.getSelection(), units.getQualifier(), 1, 2 ) ) );
		final XQuery regions = XQuery.cFactory.parse( table, "SELECT region, COUNT(*) FROM sales GROUP BY region" );
		// Three regions exist; starting at group 1 leaves two, although up to 5 were asked for.
		// The reported row count must match the rows that nextRow gives.
		final XQueryResults groups = table.query( regions.getSelection(), null, regions.getGroupings(), 1, 5 );
		int count = 0;
		while( groups.nextRow() )
			count++;
		assertEquals( "2 2", groups.getRowCount() + " " + count );
	}

	@Test
	public void invalidQueriesAreRefused()
	{
		// The four texts are a SUM over a String column, an unknown column, an unclosed
		// parenthesis, and an Integer column compared with text. fail names any text that was
		// accepted.
		for( final String text : new String[] { "SELECT SUM(region)", "SELECT region WHERE nosuch > 1", "SELECT COUNT(* FROM sales", "units = 'ten'" } )
		{
			try
			{
				table.query( text );
				fail( text );
			}
			catch( final InvalidQueryException e )
			{
			}
		}
	}

	@Test
	public void splitsAndCopiesColumnsPartWay()
	{
		// More pieces than rows, and a copy made after two rows were read, each give every row once.
		for( final XColumnDefinition definition : table.getColumns() )
		{
			final XColumn column = definition.getData();
			column.rewind();
			final List<Object> all = values( column ), pieces = new ArrayList<Object>();
			// Eight pieces for five rows, so some pieces are empty; joined in order they must
			// still give every row once.
			for( final XColumn piece : column.split( 8 ) )
			{
				piece.rewind();
				pieces.addAll( values( piece ) );
			}
			assertEquals( all, pieces );
			column.rewind();
			// After two rows are consumed, the duplicate starts at the reader's position and gives
			// rows 2 to 4.
			column.skip( 2 );
			assertEquals( all.subList( 2, 5 ), values( column.duplicate() ) );
		}
	}

	@Test
	public void splitsAgainAfterThePiecesWereRead()
	{
		for( final XColumnDefinition definition : table.getColumns() )
		{
			final XColumn column = definition.getData();
			column.rewind();
			final List<Object> all = values( column ), pieces = new ArrayList<Object>();
			// The first set of pieces is read to the end and discarded; a second split must still
			// start from the first row.
			for( final XColumn piece : column.split( 2 ) )
				values( piece );
			for( final XColumn piece : column.split( 2 ) )
				pieces.addAll( values( piece ) );
			assertEquals( all, pieces );
		}
	}

	@Test
	public void storesNaNInADoubleColumn() throws Exception
	{
		// A run of NaN rows is one dictionary entry and one run, so it reads back as written.
		final File file = new File( folder.getRoot(), "nan.column" );
		final XDoubleColumn.Writer writer = XDoubleColumn.cFactory.createWriter( file );
		// Rows 0–149 are NaN. Later rows take (row/10)%2 + 1.5 with integer division: row 150
		// gives 15%2+1.5 = 2.5, and row 1149 gives 114%2+1.5 = 1.5.
		for( int row = 0; row < 1150; row++ )
			writer.write( row < 150 ? Double.NaN : row / 10 % 2 + 1.5 );
		writer.close( true );
		final List<Object> values = values( XDoubleColumn.cFactory.create( file ) );
		assertEquals( "1150 NaN 2.5 1.5", values.size() + " " + values.get( 149 ) + " " + values.get( 150 ) + " " + values.get( 1149 ) );
	}

	private static List<Object> values( final XColumn column )
	{
		final List<Object> values = new ArrayList<Object>();
		// Reads from the reader's current position to its end; callers rewind first when they want
		// every row.
		while( column.next() )
			values.add( column.get() );
		return values;
	}

	/**
	 * The rows as group=rest, ordered by group.
	 */
	private static String rows( final XQueryResults results )
	{
		final Map<Object,String> rows = new TreeMap<Object,String>();
		while( results.nextRow() )
			rows.put( String.valueOf( results.getField( 0 ) ), results.getField( 1 ) + " " + results.getField( 2 ) );
		return rows.toString();
	}

	private static class Rows implements ITableData
	{
		/**
		 * Starts before the first row, so the first nextRecord moves to row 0.
		 */
		private int row = -1;

		public int getColumnCount()
		{
			return 5;
		}

		public int getRowCount()
		{
			return cRows.length;
		}

		public String getColumnName( final int index )
		{
			return new String[] { "region", "units", "price", "note", "sold" }[ index ];
		}

		public ColumnType getColumnType( final int index )
		{
			return new ColumnType[] { ColumnType.String, ColumnType.Integer, ColumnType.Double, ColumnType.String, ColumnType.Date }[ index ];
		}

		public boolean nextRecord()
		{
			return ++row < cRows.length;
		}

		public boolean isNull( final int index )
		{
			return cRows[ row ][ index ] == null;
		}

		public int getIntValue( final int index )
		{
			return ( (Integer)cRows[ row ][ index ] ).intValue();
		}

		public double getDoubleValue( final int index )
		{
			return ( (Double)cRows[ row ][ index ] ).doubleValue();
		}

		public String getStringValue( final int index )
		{
			return (String)cRows[ row ][ index ];
		}

		public SimpleDate getDateValue( final int index )
		{
			return (SimpleDate)cRows[ row ][ index ];
		}
	}
}
