/*
 * Checks the UI registries, table dragging and drill-down. The registries must return the expected
 * setup panels, wizlet factory and browser for a bin quantizer, a weighted average summarizer and
 * an SQL data source. A CSV file then becomes a text data source, and its table is adapted to
 * IProvidesFields. A headless matrix built from that source is grouped by region with an identity
 * quantizer and sums amount. Its first cell is checked as a number and through DrilldownState. Two
 * more tests check the TreePanel's child lists.
 */
package com.sytalin.aggregation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.quantizer.BinQuantizer;
import com.sytalin.aggregation.core.api.quantizer.IdentityQuantizer;
import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.sytalin.aggregation.core.api.summarizer.StandardSummarizer;
import com.sytalin.aggregation.core.api.summarizer.WeightedAverageSummarizer;
import com.sytalin.aggregation.ui.api.FieldList;
import com.sytalin.aggregation.ui.api.IDataSourceBrowser;
import com.sytalin.aggregation.ui.api.IProvidesFields;
import com.sytalin.aggregation.ui.internal.AggregatorSetupPanelRegistry;
import com.sytalin.aggregation.ui.internal.DrilldownState;
import com.sytalin.aggregation.ui.internal.qualifier.TreeLayout;
import com.sytalin.aggregation.ui.internal.qualifier.TreePanel;
import com.sytalin.aggregation.ui.internal.WeightedAverageSummarizerSetupPanel;
import com.sytalin.aggregation.ui.internal.sql.BinQuantizerSetupPanel;
import com.sytalin.aggregation.ui.internal.sql.SQLDataSourceBrowser;
import com.sytalin.aggregation.ui.internal.wizard.AggregatedDataSourceWizletFactoryRegistry;
import com.sytalin.aggregation.ui.internal.wizard.jdbc.AggregatedJDBCDataSourceWizlet;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.general.Headless;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.awt.Point;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J32 (the screens' side): the registered setup panels, wizlets and browsers are found for their
 * aggregators and sources, a table drags as its fields, and a cell of a matrix built from a text
 * file gives the drill-down state of its groups and data item.
 */
public class AggregationUiTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void registrationsAndDrillDownState() throws Exception
	{
		// The user configuration folder points into the temporary folder before any registry is
		// used.
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		assertTrue( AggregatorSetupPanelRegistry.instance().getQuantizerSetupPanel( new BinQuantizer(), true ) instanceof BinQuantizerSetupPanel );
		assertTrue( AggregatorSetupPanelRegistry.instance().getSummarizerSetupPanel( new WeightedAverageSummarizer(), true ) instanceof WeightedAverageSummarizerSetupPanel );
		// One SQL data source is used for both the wizlet factory lookup and the browser lookup.
		final XSQLAggregatedDataSource database = XSQLAggregatedDataSource.cFactory.create();
		assertTrue( AggregatedDataSourceWizletFactoryRegistry.instance().findWizletFactory( database ) instanceof AggregatedJDBCDataSourceWizlet.Factory );
		assertTrue( IDataSourceBrowser.cRegistry.getBrowser( database ) instanceof SQLDataSourceBrowser );

		final File file = folder.newFile( "sales.csv" );
		// Three data rows: East 12, West 3, East 25.
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\n".getBytes( StandardCharsets.US_ASCII ) );
		final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
		text.setFile( file );
		final XTwoDimensionalDataAggregatedDataSource source = XTwoDimensionalDataAggregatedDataSource.cFactory.create( text );
		final IAggregationTable table = source.getAvailableTables().get( 0 );
		// The fields at index 1 and 2 are region and amount. The dragged list below has two
		// fields, region first, because the adapter leaves out row fields.
		final IAggregationField region = table.getAvailableFields().get( 1 );
		final IAggregationField amount = table.getAvailableFields().get( 2 );
		final FieldList dragged = AdaptableUtilities.getInterface( table, IProvidesFields.class ).getFields();
		assertEquals( 2, dragged.size() );
		assertSame( region, dragged.get( 0 ) );

		// The model is headless, so no screen is needed.
		final QModel model = new Headless().createModel();
		// The source is registered with the model's manager before the matrix is built, and the
		// last assertion expects the matrix to report this same source.
		XAggregatedDataSourceManager.cFactory.getManager( model ).addDataSource( source );
		final QInternalMatrix matrix = (QInternalMatrix) model.createMatrix();
		final QAggregationMatrix aggregation = matrix.getInterface( QAggregationMatrix.class );
		// The category at index 0 is removed twice, which takes out the first two categories of
		// the new matrix before the aggregation categories are added.
		matrix.removeCategory( matrix.getCategoryAt( 0 ) );
		matrix.removeCategory( matrix.getCategoryAt( 0 ) );
		// An identity quantizer groups rows by their region text exactly as it appears.
		final QQuantizedCategory regions = QQuantizedCategory.cFactory.create( new QuantizedField( region, new IdentityQuantizer() ) );
		matrix.addCategory( regions.getCategory() );
		final QInternalCategory items = QInternalCategory.cFactory.create();
		// The data item category is attached to the new items category and this matrix, and it
		// sums amount. The items category is then added to the matrix.
		QDataItemCategory.cFactory.create( items, matrix, new SummarizedField( amount, new StandardSummarizer( StandardSummarizer.Kind.Sum ) ) );
		matrix.addCategory( items );
		// Worked example: cell (0,0) is the first region, East, summed over its rows, so 12 + 25 =
		// 37. West's 3 is not counted.
		assertEquals( 37.0, matrix.getCell( XCoordinate.cFactory.createImmutableWithValues( new int[] { 0, 0 } ) ).getValue().getNumberValue(), 0 );

		// The drill-down state for the same cell must give back the table, the amount field and
		// the East group.
		final DrilldownState state = DrilldownState.getState( matrix, XCoordinate.cFactory.createImmutableWithValues( new int[] { 0, 0 } ) );
		assertSame( table, state.getTable() );
		assertSame( amount, state.getSelectedDataItem().getField().getField() );
		// The quantized item stored for the first quantized category maps back to the region value
		// East.
		assertEquals( "East", regions.getQuantizedItemValue( state.getQuantizedItems().get( state.getQuantizedCategories().get( 0 ) ) ) );
		assertSame( source, aggregation.getDataSource() );
	}

	@Test( timeout = 10000 )
	public void qualifierTreeTakesTileUnderRemovedParent()
	{
		// A child is added under a parent, the parent is removed, and the child is reparented onto
		// that removed parent. The timeout turns a hang into a failure. Afterwards the layout must
		// list the child once under that parent.
		final TreePanel tree = new TreePanel();
		final JLabel parent = new JLabel( "and" ), child = new JLabel( "a" );
		tree.add( parent, null );
		tree.add( child, parent );
		tree.remove( parent );
		tree.reparent( child, parent );
		assertEquals( Collections.singletonList( child ), ((TreeLayout) tree.getLayout()).getChildren( parent ) );
	}

	@Test
	public void qualifierTreeHitTestKeepsSiblingOrder()
	{
		final TreePanel tree = new TreePanel();
		final JLabel parent = new JLabel( "and" ), first = new JLabel( "a" ), second = new JLabel( "b" );
		tree.add( parent, null );
		tree.add( first, parent );
		tree.add( second, parent );
		// The hit test result is not used: the test only checks that the call leaves the two
		// siblings in the order they were added.
		tree.getParentAt( new Point( 0, 0 ) );
		assertEquals( Arrays.asList( first, second ), ((TreeLayout) tree.getLayout()).getChildren( parent ) );
	}
}
