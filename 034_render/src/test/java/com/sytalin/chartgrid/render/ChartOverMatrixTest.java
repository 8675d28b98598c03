/*
 * Checks that a chart grid over a document's first matrix hands the matrix data to the chart
 * layers. The first test fills a 4 x 4 matrix and switches the grid through four chart types. For
 * each type it compares every value, point label and one-offset series label from a
 * ChartDataWrapper against cells reached through the grid's axes, with only fetching the single
 * item at an offset and valueAt reading the cell. The second test checks a series label at the end
 * of a three-item axis under Plot.
 */
package com.sytalin.chartgrid.render;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.ChartDataWrapper;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QChartGridDataset;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.util.List;

import org.junit.Test;

/**
 * J27: a chart over a model matrix shown as bar, line, pie and XY plot reads each value, series
 * name and point name from the matrix, as its chart type lays the series out.
 */
public class ChartOverMatrixTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void chartTypesReadTheirDataFromTheMatrix() throws Exception
	{
		final QInternalMatrix matrix = (QInternalMatrix) sytalin.createDocument().getModel().getMatrices().get( 0 );
		TransactionManager.instance().performOutsideTransaction( () -> {
			// Each category is grown to 4 children: new items start at the current count, and 4
			// minus that count are added.
			for( final QCategory category : matrix.getCategories() )
				category.createChildItems( category.getChildCount(), 4 - category.getChildCount() );
			// Cell (a, b) holds 10a + b + 1, e.g. (2, 3) holds 24, so all 16 values differ and a
			// swapped axis or offset shows up as a wrong number.
			for( int a = 0; a < 4; a++ )
				for( int b = 0; b < 4; b++ )
					matrix.setCellValue( XCoordinate.cFactory.createImmutableWithValues( new int[] { a, b } ),
						QInternalValueFactory.cInstance.createNumberValue( 10 * a + b + 1 ) );
		} );
		final QInternalChartGrid grid = (QInternalChartGrid) QChartGrid.cFactory.create( matrix );

		for( final String type : new String[] { "Bar", "Line", "Pie", "Plot" } )
		{
			final IChartType chartType = IChartType.cRegistry.getChartType( type );
			TransactionManager.instance().performOutsideTransaction( () -> grid.getChartDefinition().setChartType( chartType ) );
			final int offsets = chartType.getOffsetsPerSeries();
			assertEquals( type, "Plot".equals( type ) ? 2 : 1, offsets );

			final QChartDataSource data = new ChartDataWrapper( QChartGridDataset.Factory.create( grid ), chartType,
				grid.getSeriesMap(), grid.getPointMap() );
			// Series items are grouped offsets at a time, giving 4 series for Bar, Line and Pie
			// and 2 for Plot.
			assertEquals( type, 4 / offsets, data.getSeriesCount() );
			assertEquals( type, 4, data.getPointCount() );
			for( int point = 0; point < data.getPointCount(); point++ )
			{
				final QItem pointItem = only( grid.getPointAxis().getItemsAtOffset( point ) );
				assertEquals( type, pointItem.getName(), data.getPointLabel( point ) );
				for( int series = 0; series < data.getSeriesCount(); series++ )
				{
					for( int offset = 0; offset < offsets; offset++ )
					{
						// For Plot, series 1 at offset 1 reads the series-axis item at 1 * 2 + 1 =
						// 3.
						final QItem seriesItem = only( grid.getSeriesAxis().getItemsAtOffset( series * offsets + offset ) );
						assertEquals( type + " series " + series + " offset " + offset + " point " + point,
							valueAt( matrix, seriesItem, pointItem ), data.getValueAt( series, offset, point ), 0 );
					}
					// Series labels are compared only when each series has one offset.
					if( offsets == 1 )
						assertEquals( type, only( grid.getSeriesAxis().getItemsAtOffset( series ) ).getName(), data.getSeriesLabel( series ) );
				}
			}
		}
	}

	@Test
	public void lastPlotSeriesLabelStopsAtTheAxisEnd() throws Exception
	{
		final QInternalMatrix matrix = (QInternalMatrix) sytalin.createDocument().getModel().getMatrices().get( 0 );
		final QInternalChartGrid grid = (QInternalChartGrid) QChartGrid.cFactory.create( matrix );
		TransactionManager.instance().performOutsideTransaction( () -> {
			final QCategory series = grid.getSeriesAxis().getCategories().get( 0 );
			series.createChildItems( series.getChildCount(), 3 - series.getChildCount() );
			grid.getChartDefinition().setChartType( IChartType.cRegistry.getChartType( "Plot" ) );
		} );
		// Asks the dataset directly for series label 2 and expects the name of the item at axis
		// offset 2, the last of the three.
		assertEquals( only( grid.getSeriesAxis().getItemsAtOffset( 2 ) ).getName(), QChartGridDataset.Factory.create( grid ).getSeriesLabel( 2 ) );
	}

	private static QItem only( final List<? extends QItem> items )
	{
		assertEquals( 1, items.size() );
		return items.get( 0 );
	}

	/**
	 * The number in the matrix cell where the two items cross.
	 */
	private static double valueAt( final QInternalMatrix matrix, final QItem first, final QItem second )
	{
		// Each item's index goes to the position of its category's axis, so argument order does
		// not matter; indexes 1 and 2 on axes 0 and 1 give {1, 2}, which holds 13 after the fill.
		final int[] offsets = new int[ 2 ];
		offsets[ matrix.getAxisOf( first.getCategory() ) ] = first.getItemIndex();
		offsets[ matrix.getAxisOf( second.getCategory() ) ] = second.getItemIndex();
		return matrix.getCell( XCoordinate.cFactory.createImmutableWithValues( offsets ) ).getValue().getNumberValue();
	}
}
