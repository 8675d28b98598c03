/*
 * Builds two data tables in an open model window from CSV files: customers with a primary key, and
 * orders whose customer column is a foreign key to that key. It then fires the foreign-key action
 * on the orders grid and checks that the dialog's combo box selects the key. The table helper
 * writes the file, then on the event thread creates a text source and a data-table sink from their
 * registries, types the first two columns, processes the link and returns the new matrix.
 */
package com.sytalin.ui.internal;

import static com.sytalin.ui.internal.FilterJobTest.fireOn;

import com.dornelix.general.data.core.api.auth.SimpleUsernamePasswordAuthContext;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.TwoDimensionalDataSinkRegistry;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableDataSink;
import com.sytalin.datalink.core.iapi.sink.datatable.ImportColumn;
import com.sytalin.datalink.ui.internal.sink.datatable.PrimaryKeyComboBox;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J31 Data > Set Foreign Key...: in a data table of orders whose customer column refers to the
 * primary key of a data table of customers, the dialog of the customer column shows that key.
 */
public class ForeignKeyJobTest extends AbstractProgramWindowTest
{
	@Test
	public void setForeignKeyShowsTheKeyThatIsSet() throws Exception
	{
		final ModelFrame frame = openNewModel();
		final File folder = Files.createTempDirectory( "j31keys" ).toFile();
		// No key to refer to, so customers' second column becomes the label of its primary key.
		final QMatrix customers = table( frame, new File( folder, "customers.csv" ), "id,name,credit\nc1,Ann,100\nc2,Bob,50\n", "Customers", null );
		// The matrix is read on the event thread; get() throws if no category exposes a primary
		// key.
		final QPrimaryKeyCategory key = onEventThread( () -> customers.getCategories().stream().map( c -> c.getInterface( QPrimaryKeyCategory.class ) )
			.filter( k -> k != null ).findFirst().get() );
		// Orders pass the customers' key, so their customer column becomes a foreign key to it.
		final QMatrix orders = table( frame, new File( folder, "orders.csv" ), "order,customer,amount\no1,c1,3\no2,c2,4\n", "Orders", key );

		// The grid is matched by its projected matrix, so the customers grid is never picked.
		final MatrixGridComponent<?> grid = find( c -> c instanceof MatrixGridComponent && ( (MatrixGridComponent<?>) c ).getProjection().getMatrix() == orders );
		fireOn( frame, grid, "customer", "DataLinkForeignKey" );
		final PrimaryKeyComboBox combo = find( c -> c instanceof PrimaryKeyComboBox );
		// The combo box must already select the key that was set when the orders table was made.
		assertEquals( key, onEventThread( combo::getSelectedItem ) );
		onEventThread( () -> {
			// Closes the window that holds the combo box, which the action opened.
			SwingUtilities.getWindowAncestor( combo ).dispose();
			return null;
		} );
	}

	/**
	 * Links the text into a new data table named so: its first column the primary key, the second
	 * the key's label, or with a key to refer to, a foreign key to it
	 */
	private static QMatrix table( final ModelFrame frame, final File file, final String text, final String name, final QPrimaryKeyCategory refersTo ) throws Exception
	{
		Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
		// Every source, sink and link call runs on the event thread, and the target matrix comes
		// back from there.
		return onEventThread( () -> {
			final XText2DDataSource source = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
			source.setFile( file );
			final DataTableDataSink sink = (DataTableDataSink) TwoDimensionalDataSinkRegistry.instance().findFactory( "data-table-sink" ).createDataSink( frame.getModel() );
			sink.setNewMatrixName( name );
			sink.setData( source.getData( null ) );
			sink.getColumns().get( 0 ).setType( ImportColumn.Type.PrimaryKey );
			// The choice between label and foreign key depends only on whether refersTo is null.
			sink.getColumns().get( 1 ).setType( refersTo == null ? ImportColumn.Type.PrimaryKeyLabel : ImportColumn.Type.ForeignKey );
			if( refersTo != null )
				sink.getForeignKeys().get( 0 ).setAssociatedCategory( refersTo.getCategory() );
			final QDataLink link = QDataLinkManager.cInstance.createDataLink( frame.getModelDocument(), source, sink );
			link.process( new SimpleUsernamePasswordAuthContext( "sa", "" ), frame.getModelDocument() );
			return link.getSink().getTarget();
		} );
	}
}
