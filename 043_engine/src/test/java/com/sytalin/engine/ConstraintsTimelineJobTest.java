/*
 * Builds one model through the internal engine and checks, in order, an integer range constraint
 * on all of Plan's cells, a year and month timeline added by TimelineConfiguration.realize and
 * then relabelled from a clone, a region category whose item count follows the Settings::N cell,
 * and that the advisors and the constraint are back after a save to a temporary file and a reopen.
 * A second test saves and reopens a model that holds only a CountA summary item. The engine object
 * is kept because saveModelAs and openModel are called on it.
 */
package com.sytalin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytalin.engine.api.ICategoryStructureAdvisor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QConditionalExpression;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QCategorySizeItemGenerator;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNumberConstraint;
import com.sytalin.engine.iapi.QInternalEngine;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.engine.iapi.SummaryType;
import com.sytalin.engine.iapi.time.MonthCategoryConfiguration;
import com.sytalin.engine.iapi.time.TimelineConfiguration;
import com.dornelix.general.core.api.Month;

import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J18/J19: an input constraint validating what is entered, a timeline of years and months whose
 * month labels follow the chosen label generator, items generated from a cell's value, and the
 * timeline and constraint surviving a save and reopen (the advisor and constraint registrations).
 */
public class ConstraintsTimelineJobTest
{
	/**
	 * The rule gives each test a fresh folder for its saved model files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Joins item names with single spaces; names such as "Month 1" contain spaces, so the checks
	 * compare whole strings or prefixes rather than splitting them.
	 */
	private static String names( final QCategory category )
	{
		return category.getItems().stream().map( QItem::getName ).collect( Collectors.joining( " " ) );
	}

	@Test
	public void constraintsTimelineAndGeneratedItems() throws Exception
	{
		final QInternalEngine engine = QInternalEngine.cFactory.create();
		final QInternalModel model = engine.createModel();
		final QInternalMatrix plan = (QInternalMatrix) model.createMatrix( "Plan" );

		// J18: whole numbers from 1 to 10
		plan.setCellValueConstraint( QInputCellConstraintList.cFactory.create( QNumberConstraint.cFactory.create( QNumberConstraint.cIntegerType,
			QConditionalExpression.Parser.parse( ">= 1 and <= 10" ) ) ), plan.getFullRange() );
		// The constraint was set on getFullRange(), so it covers this cell, which is addressed by
		// one item from each of Plan's two categories.
		final QCell cell = plan.getNodeCoordinate( "A1:B1" ).getCell( null );
		// 12 is above the upper bound of 10, so the cell must report itself invalid.
		cell.setNumberValue( 12 );
		assertFalse( cell.isValid() );
		// validate checks text against the constraint at that location and returns the message;
		// 2.5 fails the whole-number rule.
		assertEquals( "The value must be a whole number >= 1 and <= 10.", plan.getCellValueConstraint( cell.getLocation() ).validate( "2.5" ) );
		// 7 lies within 1 to 10, so the same cell turns valid again.
		cell.setNumberValue( 7 );
		assertTrue( cell.isValid() );

		// J19: a timeline of two years from April 2024, with months, then months labelled "Month n"
		final TimelineConfiguration timeline = new TimelineConfiguration();
		timeline.setStartYear( 2024 );
		timeline.setStartMonth( Month.April );
		timeline.getYearConfiguration().setNumberOfItems( 2 );
		timeline.getMonthConfiguration().setIncluded( true );
		// realize adds Year and Month categories to plan: two years from 2024 give 2024 and 2025,
		// and the months start at April as set above.
		timeline.realize( plan );
		assertEquals( "2024 2025", names( plan.getCategoryNamed( "Year" ) ) );
		assertTrue( names( plan.getCategoryNamed( "Month" ) ).startsWith( "April May June" ) );
		// The clone is changed and realized, and the original configuration is left as it is.
		final TimelineConfiguration relabelled = timeline.clone();
		final MonthCategoryConfiguration months = relabelled.getMonthConfiguration();
		// Picks the option whose label for index 0 is "Month 1"; get() throws
		// NoSuchElementException if no option gives that label.
		months.setLabelGenerator( months.getLabelGeneratorOptions().stream().filter( g -> "Month 1".equals( g.getLabel( 0, months ) ) ).findFirst().get() );
		relabelled.realize( plan );
		assertTrue( names( plan.getCategoryNamed( "Month" ) ).startsWith( "Month 1 Month 2" ) );
		// The Month category's advisor must be registered under this factory id.
		assertEquals( "com.sytalin.engine.MonthCategoryConfiguration", ICategoryStructureAdvisor.cRegistry.getFactoryId( plan.getCategoryNamed( "Month" ).getCategoryStructureAdvisor() ) );

		// J19: as many regions as Settings::N says
		final QMatrix settings = model.createMatrix( "Settings" );
		( (QItem) settings.getCategoryAt( 0 ).getItems().get( 0 ) ).setName( "N" );
		// N = 3 should give the three items A1 A2 A3 that are checked once calculation completes.
		settings.getNodeCoordinate( "N" ).getCell( null ).setNumberValue( 3 );
		final QCategory region = plan.getCategoryAt( 0 );
		// The generator takes the size of the category from the expression Settings::N, so the
		// region items follow that cell through calculation.
		region.setCategoryStructureAdvisor( QCategorySizeItemGenerator.cFactory.create( QExpression.cFactory.createModelExpression( model, null, "Settings::N" ) ) );
		model.waitForCalculationToComplete();
		assertEquals( "A1 A2 A3", names( region ) );
		// Raising N to 5 is checked only after the next calculation has completed.
		settings.getNodeCoordinate( "N" ).getCell( null ).setNumberValue( 5 );
		model.waitForCalculationToComplete();
		assertEquals( 5, region.getItems().size() );

		final String path = folder.newFile( "plan.xml" ).getPath();
		engine.saveModelAs( model, path, false );
		// The model opened from the file is separate from the one still in memory, which the
		// checks below compare it with.
		final QInternalMatrix reopened = (QInternalMatrix) engine.openModel( null, path ).getMatrixNamed( "Plan" );
		assertTrue( reopened.getCategoryNamed( "Month" ).getCategoryStructureAdvisor() instanceof MonthCategoryConfiguration );
		assertEquals( names( plan.getCategoryNamed( "Month" ) ), names( reopened.getCategoryNamed( "Month" ) ) );
		assertTrue( reopened.getCategoryAt( 0 ).getCategoryStructureAdvisor() instanceof QCategorySizeItemGenerator );
		// The reopened coordinate has four parts, the two first categories plus Year and Month; a
		// null from validate("7") means the constraint, set before the timeline existed, still
		// accepts 7 there.
		assertNull( reopened.getCellValueConstraint( reopened.getNodeCoordinate( "A1:B1:2024:Month 1" ).getCoordinate( null ) ).validate( "7" ) );
	}

	@Test
	public void countASummarySurvivesSaveAndReopen() throws Exception
	{
		final QInternalEngine engine = QInternalEngine.cFactory.create();
		final QInternalModel model = engine.createModel();
		final QMatrix sales = model.createMatrix( "Sales" );
		// The summary item's name is not chosen by the test, so it is kept and used to find the
		// item again after the reopen.
		final String count = ( (QInternalParentNode) sales.getCategoryAt( 0 ) ).createSummaryItem( SummaryType.cCountASummary ).getName();
		final String path = folder.newFile( "sales.xml" ).getPath();
		engine.saveModelAs( model, path, false );
		final QInternalMatrix reopened = (QInternalMatrix) engine.openModel( null, path ).getMatrixNamed( "Sales" );
		assertTrue( ( (QInternalItem) reopened.getNodeNamed( count ) ).isSummaryItem() );
	}
}
