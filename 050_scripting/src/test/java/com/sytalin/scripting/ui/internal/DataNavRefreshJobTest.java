/*
 * Installs the program's policy and opens a model. It writes a three-row CSV file and, inside one
 * model operation, rebuilds the model's first matrix as an aggregation of that file: the region
 * field as an identity-quantized category and the summed amount field as data items. Running the
 * refresh from the console must then fill the cells, and the test checks the East cell.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.quantizer.IdentityQuantizer;
import com.sytalin.aggregation.core.api.summarizer.StandardSummarizer;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * J32, J35: in a freshly started program, model.refreshAllDataNAVMatrices() typed in the Scripting
 * Console updates the matrix that sums a text file's amounts by region, under the permissions
 * scripts get.
 */
public class DataNavRefreshJobTest extends AbstractProgramWindowTest
{
	@Test
	public void consoleRefreshesTheAggregatedMatrix() throws Exception
	{
		// This is installed before the model opens, so the script in the console runs under the
		// permissions that scripting's written policy gives scripts.
		ProgramPolicy.install();
		final ModelFrame frame = openNewModel();
		final File file = File.createTempFile( "sales", ".csv" );
		file.deleteOnExit();
		// East has 12 and 25 and West has 3, so the East sum checked at the end is 12 + 25 = 37.
		Files.writeString( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\n" );
		final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
		// the matrix built from the file as the Data Sources pane builds it: regions down, the sum of the amounts
		onEventThread( () -> frame.perform( "Build", (VoidOperation) () -> {
			final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
			text.setFile( file );
			final XTwoDimensionalDataAggregatedDataSource source = XTwoDimensionalDataAggregatedDataSource.cFactory.create( text );
			// The table's field 1 is used as the region and field 2 as the amount; field 0 is not
			// used here.
			final IAggregationTable table = source.getAvailableTables().get( 0 );
			XAggregatedDataSourceManager.cFactory.getManager( frame.getModel() ).addDataSource( source );
			matrix.getInterface( QAggregationMatrix.class ).setAutoUpdate( false );
			// The matrix's existing first category is removed, so the region category becomes the
			// first dimension, and coordinate 0 on it is the East row that the final check reads.
			matrix.removeCategory( matrix.getCategoryAt( 0 ) );
			matrix.addCategory( QQuantizedCategory.cFactory.create( new QuantizedField( table.getAvailableFields().get( 1 ), new IdentityQuantizer() ) ).getCategory() );
			final QInternalCategory items = QInternalCategory.cFactory.create();
			// Creating the data item category ties the summed amount field to the items category
			// for this matrix; the category is added as the second dimension only after that.
			QDataItemCategory.cFactory.create( items, matrix, new SummarizedField( table.getAvailableFields().get( 2 ), new StandardSummarizer( StandardSummarizer.Kind.Sum ) ) );
			matrix.addCategory( items );
		} ) );

		final JLabel status = ScriptTimeLimitJobTest.runInConsole( frame, "model.refreshAllDataNAVMatrices()" );
		// runInConsole returns once the run has started, so the cells are read only after the
		// status says the script completed.
		FormulaJobTest.waitUntil( () -> status.getText().equals( "The script completed." ) );
		// East, the sum of its amounts
		assertEquals( 37.0, matrix.getCell( XCoordinate.cFactory.createImmutableWithValues( new int[] { 0, 0 } ) ).getValue().getNumberValue(), 0 );
	}
}
