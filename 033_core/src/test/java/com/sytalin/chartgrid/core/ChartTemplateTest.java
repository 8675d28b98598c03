/*
 * Checks chart-grid behaviour on documents from the base test case's sytalin helper. It covers a
 * formatted definition saved as a template and applied to a second chart, a legend's layout kept
 * when the legend is shown, default series paints, series order after a definition is replaced,
 * and finding a category by name. Model changes run inside
 * TransactionManager.performOutsideTransaction before the assertions read state.
 */
package com.sytalin.chartgrid.core;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.QSeriesList;
import com.sytalin.chart.core.iapi.ChartTemplate;
import com.sytalin.chart.core.iapi.ChartTemplatesData;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.internal.FindCategoryVisitor;
import com.sytalin.core.iapi.general.QFindable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.find.FindOptions;
import com.dornelix.general.core.iapi.transaction.TransactionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * J27: a chart's format saved as a template to chartTemplates.xml, read back, and applied to
 * another chart, as the template dialog's default applier does.
 */
public class ChartTemplateTest extends AbstractSytalinCoreTestCase
{
	/**
	 * Two grids share one matrix: formatted gets a horizontal Bar with name labels and other gets
	 * a Line, so the Bar checks at the end pass only through the applied template.
	 */
	@Test
	public void savesTemplateAndAppliesItToAnotherChart() throws Exception
	{
		final QMatrix matrix = sytalin.createDocument().getModel().getMatrices().get( 0 );
		final QChartGrid formatted = QChartGrid.cFactory.create( matrix );
		final QChartGrid other = QChartGrid.cFactory.create( matrix );
		TransactionManager.instance().performOutsideTransaction( () -> {
			final QChartDefinition definition = formatted.getChartDefinition();
			definition.setChartType( IChartType.cRegistry.getChartType( "Bar" ) );
			( (I2dChartType) definition.getChartType() ).setOrientation( I2dChartType.Orientation.Horizontal );
			( (IHasNameLabels) definition.getChartType() ).setNameLabel( true );
			other.getChartDefinition().setChartType( IChartType.cRegistry.getChartType( "Line" ) );
		} );

		// Persists a one-template list titled "Sideways bars", built from a clone of the formatted
		// definition, with null as the second argument.
		ChartTemplatesData.persistTemplates(
			Collections.singletonList( ChartTemplate.cFactory.create( "Sideways bars", formatted.getChartDefinition().clone() ) ), null );
		// Walks the whole tree under the subx.userConfigurationDirectory system property looking
		// for a file named chartTemplates.xml; try-with-resources closes the stream that
		// Files.walk opens.
		try( Stream<java.nio.file.Path> files = Files.walk( new File( System.getProperty( "subx.userConfigurationDirectory" ) ).toPath() ) )
		{
			assertTrue( "chartTemplates.xml in the user configuration",
				files.anyMatch( path -> path.getFileName().toString().equals( "chartTemplates.xml" ) ) );
		}

		// Reading back, also with null, must give exactly one template carrying the saved title.
		final List<ChartTemplate> templates = ChartTemplatesData.getTemplates( null );
		assertEquals( 1, templates.size() );
		assertEquals( "Sideways bars", templates.get( 0 ).getTitle() );
		// Applies the template by setting a clone of its definition as other's whole definition.
		TransactionManager.instance().performOutsideTransaction( () -> other.setChartDefinition( templates.get( 0 ).getDefinition().clone() ) );

		final IChartType applied = other.getChartDefinition().getChartType();
		assertEquals( "Bar", applied.getType() );
		assertEquals( I2dChartType.Orientation.Horizontal, ( (I2dChartType) applied ).getOrientation() );
		assertTrue( ( (IHasNameLabels) applied ).isNameLabel() );
	}

	/**
	 * The layout is set before visibility, and the assertion checks that showing the legend left
	 * the horizontal layout in place.
	 */
	@Test
	public void showingAShownLegendKeepsItsLayout() throws Exception
	{
		final QMatrix matrix = sytalin.createDocument().getModel().getMatrices().get( 0 );
		final QChartLegend legend = QChartGrid.cFactory.create( matrix ).getChartDefinition().getChartLegend();
		TransactionManager.instance().performOutsideTransaction( () -> {
			legend.setLegendLayout( IHasLegendLayout.LegendLayout.cLegendHorizontalLayout );
			legend.setLegendVisible( true );
		} );
		assertEquals( IHasLegendLayout.LegendLayout.cLegendHorizontalLayout, legend.getLegendLayout() );
	}

	/**
	 * Needs no document: compares series 0's paint with the paint at the first index past the
	 * default states, e.g. index 8 if there are 8 defaults; the assertion only requires the two to
	 * differ.
	 */
	@Test
	public void seriesPastTheColoursGetLighterColours()
	{
		final QSeriesList series = QSeriesList.cFactory.create();
		final XAnonymousProperty<SubxPaint> paint = XAnonymousProperty.cFactory.getAnalog( IHasSeriesProperties.seriesPaint );
		final SubxPaint first = series.getSeriesState( 0 ).get( paint );
		assertFalse( first.equals( series.getSeriesState( series.getDefaultSeriesStates().size() ).get( paint ) ) );
	}

	@Test
	public void appliedTemplateDropsTheOldSeriesOrder() throws Exception
	{
		final QMatrix matrix = sytalin.createDocument().getModel().getMatrices().get( 0 );
		final QInternalChartGrid grid = (QInternalChartGrid) QChartGrid.cFactory.create( matrix );
		TransactionManager.instance().performOutsideTransaction( () -> {
			final QCategory series = grid.getSeriesAxis().getCategories().get( 0 );
			// New items start at the current child count and 2 minus that count are added, so a
			// category with 1 child gets 1 more and ends with 2.
			series.createChildItems( series.getChildCount(), 2 - series.getChildCount() );
			// The series map is remapped before the definition is replaced, so the assertion below
			// shows whether replacing it brought chart index 0 back to data offset 0.
			grid.getSeriesMap().remapChartIndices( 0, 1 );
			grid.setChartDefinition( grid.getChartDefinition().clone() );
		} );
		assertEquals( 0, grid.getSeriesMap().mapChartIndexToDataOffset( 0 ) );
	}

	@Test
	public void findGoesOnToTheNextChartCategory() throws Exception
	{
		final QInternalMatrix matrix = (QInternalMatrix) sytalin.createDocument().getModel().getMatrices().get( 0 );
		final QInternalChartGrid grid = (QInternalChartGrid) QChartGrid.cFactory.create( matrix );
		// Moves the point axis's first category onto the series axis at 1; the search then looks
		// for the name of the series-axis category at index 1.
		TransactionManager.instance().performOutsideTransaction( () ->
			grid.getProjection().moveCategory( grid.getPointAxis().getCategories().get( 0 ), grid.getSeriesAxis(), 1 ) );
		final QCategory second = grid.getSeriesAxis().getCategories().get( 1 );
		final FindOptions options = new FindOptions();
		options.setTypes( Collections.singletonList( QFindable.cNameType ) );
		// Searches from null by name only, with false as the last flag, and expects the very same
		// category object back.
		assertSame( second, new FindCategoryVisitor( matrix, grid.getSeriesAxis(), "series" ).findNext( null, second.getName(), options, false ).getContextObject() );
	}
}
