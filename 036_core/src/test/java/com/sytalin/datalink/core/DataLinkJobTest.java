/*
 * Drives data links end to end inside one model document: a query on an in-memory H2 database, CSV
 * files and the clipboard are linked into plain matrices, a multi-dimensional matrix and data
 * tables. Each source is then changed, and the links are refreshed. Every check sums the numeric
 * cells of the target matrix and compares the result with hand-added figures. The helpers create
 * sources and sinks from their registries by id, create and process a link into a new matrix, and
 * count rows or sum cells. A sink that splits columns by role is given its data before its columns
 * are typed, because the columns are read only after setData.
 */
package com.sytalin.datalink.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.api.ISavedDataLinkManager;
import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.api.QSavedDataLink;
import com.sytalin.datalink.core.iapi.DataLinkManager;
import com.sytalin.datalink.core.iapi.DataLinkPreferences;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableDataSink;
import com.sytalin.datalink.core.iapi.sink.datatable.ImportColumn;
import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSink;
import com.sytalin.datalink.core.iapi.source.drilldown.Drilldown2DDataSource;
import com.sytalin.datalink.core.internal.FileBasedSavedDataLinkManager;
import com.sytalin.datalink.core.internal.SavedDataLinkConfiguration;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * J31: data links from a JDBC query, a text file and the clipboard into a matrix and into a
 * multi-dimensional matrix, refreshed after their sources change; a drill down to the rows behind
 * a cell; primary and foreign keys of data tables; a link saved and used again.
 */
public class DataLinkJobTest extends AbstractSytalinCoreTestCase
{
	/**
	 * Passed to every process and update call: the user sa with an empty password, the same
	 * credentials the test's own JDBC connections use.
	 */
	private static final IAuthInfoContext cDatabaseUser = new SimpleUsernamePasswordAuthContext( "sa", "" );

	@Test
	public void linksRefreshesDrillsDownKeysAndReuses() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		// The one temporary folder holds every CSV file of this test and, later, the folder of
		// saved links.
		final File folder = Files.createTempDirectory( "j31" ).toFile();

		// A JDBC query into a matrix, refreshed after the table changes
		final String url = "jdbc:h2:mem:j31;DB_CLOSE_DELAY=-1";
		// The try closes this connection at once; the H2 in-memory database survives because
		// DB_CLOSE_DELAY=-1 keeps it alive after its last connection closes, so the link's own
		// connection still finds the table.
		try( Connection connection = DriverManager.getConnection( url, "sa", "" ); Statement statement = connection.createStatement() )
		{
			statement.execute( "CREATE TABLE SALES (REGION VARCHAR(10), AMOUNT DOUBLE)" );
			statement.execute( "INSERT INTO SALES VALUES ('East', 10), ('West', 5)" );
		}
		final JDBC2DDataSource query = (JDBC2DDataSource) source( "model-jdbc-data-source" );
		query.setUrl( url );
		query.setSql( "SELECT REGION, AMOUNT FROM SALES ORDER BY REGION" );
		final QMatrix sales = link( doc, query, sink( doc, "matrix-data-sink" ) );
		// East 10 + West 5 = 15.
		assertEquals( 15, total( sales ), 0 );
		assertTrue( QDataLinkManager.cInstance.hasDataLink( sales ) );
		try( Connection connection = DriverManager.getConnection( url, "sa", "" ); Statement statement = connection.createStatement() )
		{
			statement.execute( "INSERT INTO SALES VALUES ('North', 20)" );
		}
		// Refreshes only the sales matrix; with North's 20 added, the total becomes 10 + 5 + 20 =
		// 35.
		assertTrue( QDataLinkManager.cInstance.updateDataLinks( doc, cDatabaseUser, Collections.singletonList( sales ) ).isEmpty() );
		assertEquals( 35, total( sales ), 0 );

		// A text file into a multi-dimensional matrix: regions and products become categories, the
		// amounts a summed data item
		final File csv = new File( folder, "sales.csv" );
		Files.write( csv.toPath(), "region,product,amount\nEast,A,10\nEast,A,2\nEast,B,5\nWest,A,7\n".getBytes( StandardCharsets.UTF_8 ) );
		final XText2DDataSource text = (XText2DDataSource) source( "text-data-source" );
		text.setFile( csv );
		final OLAP2DDataSink olap = (OLAP2DDataSink) sink( doc, "olap-data-sink" );
		// The sink gets the text's rows before getColumns is read, so the columns it returns match
		// region, product and amount.
		olap.setData( text.getData( null ) );
		final ColumnDefinition[] columns = olap.getColumns();
		// Region and product become categories; amount keeps its type.
		columns[0].setType( ColumnDefinition.Type.Category );
		columns[1].setType( ColumnDefinition.Type.Category );
		final QMatrix cube = link( doc, text, olap );
		assertNotNull( cube.getCategoryNamed( "region" ) );
		assertNotNull( cube.getCategoryNamed( "product" ) );
		// 10 + 2 + 5 + 7 = 24; the two East,A rows fall into one cell and add to 12.
		assertEquals( 24, total( cube ), 0 );
		// The rewritten file drops the second East,A row and adds West,B 3: 10 + 5 + 7 + 3 = 25,
		// after doUpdateAll refreshes every link of the document.
		Files.write( csv.toPath(), "region,product,amount\nEast,A,10\nEast,B,5\nWest,A,7\nWest,B,3\n".getBytes( StandardCharsets.UTF_8 ) );
		assertTrue( QDataLinkManager.cInstance.doUpdateAll( doc, cDatabaseUser ).isEmpty() );
		assertEquals( 25, total( cube ), 0 );

		// The rows behind the East cells
		final Drilldown2DDataSource drillDown = (Drilldown2DDataSource) source( "drilldown-data-source" );
		// The drill down reads the same text source that feeds the cube, so it sees the rewritten
		// file.
		drillDown.setTarget( QDataLinkManager.cInstance.getLinkFor( cube ).getSource() );
		drillDown.setFilter( "region", null, Collections.singleton( "East" ) );
		// The rewritten file has two East rows, East,A,10 and East,B,5.
		assertEquals( 2, rows( drillDown.getData( null ) ) );

		// The clipboard into a matrix
		SystemClipboard.instance().getSystemClipboard().setContents( new StringSelection( "name\tamount\nann\t4\nbob\t6\n" ), null );
		// The count before the import is the index at which the new matrix is expected.
		final int matrices = doc.getModel().getMatrices().size();
		// The clipboard holds tab-separated rows; ann 4 + bob 6 = 10.
		DataLinkManager.instance().doImportFromClipboard( doc, new HashMap<String, Object>() );
		assertEquals( matrices + 1, doc.getModel().getMatrices().size() );
		assertEquals( 10, total( doc.getModel().getMatrices().get( matrices ) ), 0 );

		// Primary and foreign keys: orders refer to customers by their id
		final File customersFile = new File( folder, "customers.csv" );
		// a data table needs a data column besides its key and the key's label
		Files.write( customersFile.toPath(), "id,name,credit\nc1,Ann,100\nc2,Bob,50\n".getBytes( StandardCharsets.UTF_8 ) );
		final XText2DDataSource customersText = (XText2DDataSource) source( "text-data-source" );
		customersText.setFile( customersFile );
		final DataTableDataSink customersTable = (DataTableDataSink) sink( doc, "data-table-sink" );
		customersTable.setNewMatrixName( "Customers" );
		customersTable.setData( customersText.getData( null ) );
		// The id column becomes the primary key and name its label, while credit stays a data
		// column.
		customersTable.getColumns().get( 0 ).setType( ImportColumn.Type.PrimaryKey );
		customersTable.getColumns().get( 1 ).setType( ImportColumn.Type.PrimaryKeyLabel );
		final QMatrix customers = link( doc, customersText, customersTable );
		// Finds the category that exposes the primary key; get() throws if no category does.
		final QPrimaryKeyCategory key = customers.getCategories().stream().map( c -> c.getInterface( QPrimaryKeyCategory.class ) )
			.filter( k -> k != null ).findFirst().get();
		assertSame( customers, key.getTargetMatrix() );
		assertEquals( Collections.singletonList( "id" ), key.getPrimaryKeyColumnNames() );

		final File ordersFile = new File( folder, "orders.csv" );
		Files.write( ordersFile.toPath(), "order,customer,amount\no1,c1,3\no2,c2,4\no3,c1,5\n".getBytes( StandardCharsets.UTF_8 ) );
		final XText2DDataSource ordersText = (XText2DDataSource) source( "text-data-source" );
		ordersText.setFile( ordersFile );
		final DataTableDataSink ordersTable = (DataTableDataSink) sink( doc, "data-table-sink" );
		ordersTable.setNewMatrixName( "Orders" );
		ordersTable.setData( ordersText.getData( null ) );
		ordersTable.getColumns().get( 0 ).setType( ImportColumn.Type.PrimaryKey );
		// The customer column becomes the foreign key; getForeignKeys() is indexed at 0, since
		// customer is the only column typed as one.
		ordersTable.getColumns().get( 1 ).setType( ImportColumn.Type.ForeignKey );
		// Ties the foreign key to the customers' key category, so each order's customer id
		// resolves against c1 and c2.
		ordersTable.getForeignKeys().get( 0 ).setAssociatedCategory( key.getCategory() );
		final QMatrix orders = link( doc, ordersText, ordersTable );
		QForeignKeyItem foreignKey = null;
		// Scans every item of every category; if several items expose a foreign key, the last one
		// found is kept.
		for( final QCategory category : orders.getCategories() )
			for( final QItem item : category.getItems() )
				if( item.getInterface( QForeignKeyItem.class ) != null )
					foreignKey = item.getInterface( QForeignKeyItem.class );
		assertNotNull( foreignKey );
		assertEquals( key, foreignKey.getForeignKeyCategory() );

		// A link saved to the folder of saved links, read back and made again in the model
		PreferencesProvider.instance().getUserPreferences().put( DataLinkPreferences.CONFIG_STORAGE_LOCATION_KEY, new File( folder, "saved" ).getPath() );
		final ITwoDimensionalDataSink savedSink = sink( doc, "matrix-data-sink" );
		final QSavedDataLink.Mutable saved = new SavedDataLinkConfiguration().mutableCopy();
		saved.setName( "Sales" );
		saved.setDescription( "Sales by region" );
		// The saved source is the H2 query, whose table still holds East, West and North.
		saved.setSource( query, doc.getModel() );
		saved.setSink( savedSink );
		assertTrue( ISavedDataLinkManager.getInstance().storeSavedDataLink( saved, true ) );
		final FileBasedSavedDataLinkManager reader = new FileBasedSavedDataLinkManager();
		try
		{
			// Looked up as "sales", in lower case, though the name set above was "Sales".
			final QSavedDataLink read = reader.getSavedDataLink( "sales" );
			assertEquals( "Sales by region", read.getDescription() );
			final QDataLink again = read.reconstitute( doc );
			again.process( cDatabaseUser, doc );
			// The rebuilt link reads the same three rows: 10 + 5 + 20 = 35.
			assertEquals( 35, total( again.getSink().getTarget() ), 0 );
		}
		finally
		{
			// Disposed in finally, so the reader is released even when an assertion above fails.
			reader.dispose();
		}
	}

	@Test
	public void aRefreshKeepsTheNameOfTheFirstRow() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final File csv = new File( Files.createTempDirectory( "j31" ).toFile(), "sales.csv" );
		Files.write( csv.toPath(), "region,amount\nEast,10\nWest,5\n".getBytes( StandardCharsets.UTF_8 ) );
		final XText2DDataSource text = (XText2DDataSource) source( "text-data-source" );
		text.setFile( csv );
		final QMatrix sales = link( doc, text, sink( doc, "matrix-data-sink" ) );
		// Only the first item of the default Row category is renamed, to East.
		sales.getCategoryNamed( "Row" ).getItems().get( 0 ).setName( "East" );
		assertTrue( QDataLinkManager.cInstance.doUpdateAll( doc, cDatabaseUser ).isEmpty() );
		// After the refresh, the renamed first row keeps East, and the second keeps its default
		// name Row2.
		assertEquals( List.of( "East", "Row2" ), names( sales.getCategoryNamed( "Row" ) ) );
	}

	@Test
	public void aRefreshPlacesANewKeyAmongTheOldOnes() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final File csv = new File( Files.createTempDirectory( "j31" ).toFile(), "customers.csv" );
		Files.write( csv.toPath(), "id,name,credit\nc1,Ann,100\nc2,Bob,50\n".getBytes( StandardCharsets.UTF_8 ) );
		final XText2DDataSource text = (XText2DDataSource) source( "text-data-source" );
		text.setFile( csv );
		final DataTableDataSink table = (DataTableDataSink) sink( doc, "data-table-sink" );
		table.setData( text.getData( null ) );
		table.getColumns().get( 0 ).setType( ImportColumn.Type.PrimaryKey );
		table.getColumns().get( 1 ).setType( ImportColumn.Type.PrimaryKeyLabel );
		link( doc, text, table );
		// c3 is written between c1 and c2, so the refresh must place the new key in file order.
		Files.write( csv.toPath(), "id,name,credit\nc1,Ann,100\nc3,Cy,70\nc2,Bob,50\n".getBytes( StandardCharsets.UTF_8 ) );
		assertTrue( QDataLinkManager.cInstance.doUpdateAll( doc, cDatabaseUser ).isEmpty() );
		// The labels follow the file's order, Ann, Cy, Bob, rather than having the new key
		// appended at the end.
		assertEquals( List.of( "Ann", "Cy", "Bob" ), names( table.getPrimaryKey().getRendezvousCategory() ) );
	}

	private static List<String> names( final QCategory category )
	{
		// Item names in category order; an empty category gives an empty list.
		return category.getItems().stream().map( QItem::getName ).collect( Collectors.toList() );
	}

	private static ITwoDimensionalDataSource source( final String id )
	{
		// The factory's create returns a general object, so it is cast to a two-dimensional
		// source.
		return (ITwoDimensionalDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( id ).create();
	}

	private static ITwoDimensionalDataSink sink( final QModelDocument doc, final String id )
	{
		// The sink factory is given the document's model, which the new matrix later joins.
		return TwoDimensionalDataSinkRegistry.instance().findFactory( id ).createDataSink( doc.getModel() );
	}

	/**
	 * Runs a new link into a new matrix, which joins the model and keeps the link.
	 */
	private static QMatrix link( final QModelDocument doc, final ITwoDimensionalDataSource source, final ITwoDimensionalDataSink sink ) throws Exception
	{
		final QDataLink link = QDataLinkManager.cInstance.createDataLink( doc, source, sink );
		link.process( cDatabaseUser, doc );
		// The target matrix is read only after process has made it.
		final QMatrix matrix = link.getSink().getTarget();
		assertSame( doc.getModel(), matrix.getModel() );
		return matrix;
	}

	private static double total( final QMatrix matrix )
	{
		final QInternalMatrix internal = (QInternalMatrix) matrix;
		double total = 0;
		// Walks every location of the matrix's full range; text and empty cells are skipped, so a
		// matrix with no numbers sums to 0.
		for( final XCoordinate location : internal.getFullRange() )
		{
			final QInternalCell cell = internal.getCell( location );
			if( cell.isNumber() )
				total += cell.getValue().getNumberValue();
		}
		return total;
	}

	private static int rows( final ITwoDimensionalData data )
	{
		int rows = 0;
		// Rewinds first, so records read by an earlier caller are counted too; the loop counts
		// records until nextRecord returns false.
		data.rewind();
		while( data.nextRecord() )
			rows++;
		return rows;
	}
}
