/*
 * Builds an aggregation matrix of summed amounts by region from a temporary CSV file, with
 * auto-update off, and updates it through the scripting functions. First the matrix-level update
 * must give East 12 + 25 = 37. The file is then rewritten and the source refreshed, so the matrix
 * needs an update again, and the model-level refresh must give 12 + 20 = 32. The helper reads one
 * number from the region axis and the data-item axis.
 */
package com.sytalin.datanav.scripting.core;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationTable;
import com.sytalin.aggregation.core.api.ICachedAggregatedDataSource;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.XTwoDimensionalDataAggregatedDataSource;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.api.quantizer.IdentityQuantizer;
import com.sytalin.aggregation.core.api.summarizer.StandardSummarizer;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J32 (the script API): a matrix of a document built from a text file by hand updating is updated
 * by the matrix function, and again by the model function after the file changes.
 */
public class DataNAVScriptTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void scriptsUpdateAggregationMatrices() throws Exception
	{
		// The file is deleted when the JVM exits, and the data is written in ASCII so the text
		// source reads the same bytes.
		final File file = File.createTempFile( "sales", ".csv" );
		file.deleteOnExit();
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\n".getBytes( StandardCharsets.US_ASCII ) );
		final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
		text.setFile( file );
		// The text source is wrapped as an aggregation source, and its first table's fields supply
		// the grouping and summed columns.
		final XTwoDimensionalDataAggregatedDataSource source = XTwoDimensionalDataAggregatedDataSource.cFactory.create( text );
		final IAggregationTable table = source.getAvailableTables().get( 0 );
		// The second and third fields of the table are used as region and amount.
		final IAggregationField region = table.getAvailableFields().get( 1 );
		final IAggregationField amount = table.getAvailableFields().get( 2 );

		final QModelDocument doc = sytalin.createDocument();
		// Once the source is registered with the model's manager, the first matrix of the document
		// is the one reshaped below.
		XAggregatedDataSourceManager.cFactory.getManager( doc.getModel() ).addDataSource( source );
		final QMatrix matrix = doc.getModel().getMatrices().get( 0 );
		final QAggregationMatrix aggregation = matrix.getInterface( QAggregationMatrix.class );
		// Auto-update is off, so values change only through the script calls and needsUpdate stays
		// true until one of them runs.
		aggregation.setAutoUpdate( false );
		// The first category is removed before region and the data item are added, so the axes are
		// known for the sum helper.
		matrix.removeCategory( matrix.getCategoryAt( 0 ) );
		matrix.addCategory( QQuantizedCategory.cFactory.create( new QuantizedField( region, new IdentityQuantizer() ) ).getCategory() );
		final QInternalCategory items = QInternalCategory.cFactory.create();
		// The amount field is summed per region group and attached to the new item category, which
		// is then added to the matrix.
		QDataItemCategory.cFactory.create( items, matrix, new SummarizedField( amount, new StandardSummarizer( StandardSummarizer.Kind.Sum ) ) );
		matrix.addCategory( items );

		// The script functions take the scripting Matrix wrapper over the document's modeling
		// view, not the engine matrix.
		final Matrix scripted = new MatrixImpl( doc.getModelingMatrixViewFor( matrix ) );
		assertTrue( Matrix_DataNAV.canUpdateDataNAV( scripted ) );
		assertTrue( aggregation.needsUpdate() );
		Matrix_DataNAV.updateDataNAV( scripted );
		// 37 is 12 + 25, the two East rows, so group 0 is East.
		assertEquals( 37.0, sum( matrix, 0 ), 0 );

		// Only East's second amount changes from 25 to 20, so the next expected sum is 12 + 20 =
		// 32.
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,20\n".getBytes( StandardCharsets.US_ASCII ) );
		( (ICachedAggregatedDataSource) source ).refresh();
		// Refreshing the cached source marks the matrix stale again, so the model-wide refresh has
		// work to do.
		assertTrue( aggregation.needsUpdate() );
		Model_DataNAV.refreshAllDataNAVMatrices( new ModelImpl( doc ) );
		assertEquals( 32.0, sum( matrix, 0 ), 0 );
	}

	/**
	 * The value at a group item of the region category (the first of the matrix's categories
	 * left) and the data item.
	 */
	private static double sum( final QMatrix matrix, final int group )
	{
		// Every index starts at zero, so each axis but region, including the single summed item,
		// is at its first entry.
		final int[] location = new int[ matrix.getCategories().size() ];
		location[ matrix.getAxisOf( matrix.getCategoryNamed( "region" ) ) ] = group;
		return matrix.getCell( XCoordinate.cFactory.createImmutableWithValues( location ) ).getValue().getNumberValue();
	}
}
