/*
 * Runs one calculation scenario once for each strategy id listed in strategies(), each time on a
 * fresh model set to that strategy. The Sales matrix gets price and quantity inputs for three
 * products, a Revenue formula, a Fruit group and a sum summary item, and the Summary matrix reads
 * the summary's revenue and sums the group. Values are read only after
 * waitForCalculationToComplete, first for the starting inputs and again after one quantity
 * changes. FormulaRulesTest also calls the static helper name, so changing it affects both
 * classes.
 */
package com.sytalin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEngine;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.engine.iapi.SummaryType;
import com.sytalin.engine.iapi.calculation.CalculationStrategyManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * J15: a model made by the engine's factory, with two matrices, categories, a group, a summary and
 * formulas, computes its values and recomputes them after an input changes, with each registered
 * calculation strategy.
 */
@RunWith( Parameterized.class )
public class CalculationJobTest
{
	/**
	 * The {0} pattern puts the strategy id in each test's name, so a failure shows which strategy
	 * broke.
	 */
	@Parameters( name = "{0}" )
	public static List<String> strategies()
	{
		return Arrays.asList( "com.sytalin.engine.DefaultStrategy", "com.sytalin.engine.MultiThreadedStrategy",
			"com.sytalin.engine.SwathStrategy", "com.sytalin.engine.OldStrategy" );
	}

	private final String strategy;

	public CalculationJobTest( final String strategy )
	{
		this.strategy = strategy;
	}

	/**
	 * Finds a cell by its colon-joined item path, such as "Apples:Revenue"; the cast assumes the
	 * cell found there holds a value.
	 */
	static double value( final QMatrix matrix, final String cell ) throws Exception
	{
		return ( (QHasValue) matrix.getNodeCoordinate( cell ).getCell( null ) ).getValue().getNumberValue();
	}

	/**
	 * The loop names items 0 to names.length - 1, so after createChildItems the category must hold
	 * at least that many items.
	 */
	static void name( final QCategory category, final String... names )
	{
		category.createChildItems( 1, names.length - 1 );
		for( int i = 0; i < names.length; i++ )
			( (QItem) category.getItems().get( i ) ).setName( names[ i ] );
	}

	@Test
	public void computesAndRecomputes() throws Exception
	{
		// Checking registration first makes an unknown strategy id fail here rather than as a
		// wrong value later.
		assertTrue( CalculationStrategyManager.instance().getAllStrategies().contains( strategy ) );
		final QModel model = QEngine.cFactory.create().createModel();
		( (QInternalModel) model ).setCalculationStrategy( strategy );
		assertEquals( strategy, ( (QInternalModel) model ).getCalculationStrategy() );

		final QMatrix sales = model.createMatrix( "Sales" );
		final QCategory product = sales.getCategoryAt( 0 );
		product.setName( "Product" );
		name( product, "Apples", "Pears", "Plums" );
		name( sales.getCategoryAt( 1 ), "Price", "Quantity", "Revenue" );
		// The group must hold Apples and Pears only: the expected Fruit Revenue of 35 is 20 + 15,
		// without Plums' 4.
		product.groupChildNodes( 0, 2 ).setName( "Fruit" );
		// The test does not choose the summary item's name, so it keeps the name to address the
		// item's cells and to build the Summary formula.
		final String total = ( (QInternalParentNode) product ).createSummaryItem( SummaryType.cSumSummary ).getName();
		// Each row is the price and quantity of items 0, 1 and 2, giving revenues 2*10 = 20, 3*5 =
		// 15 and 4*1 = 4.
		final double[][] inputs = { { 2, 10 }, { 3, 5 }, { 4, 1 } };
		for( int i = 0; i < 3; i++ )
		{
			sales.getNodeCoordinate( product.getItems().get( i ).getName() + ":Price" ).getCell( null ).setNumberValue( inputs[ i ][ 0 ] );
			sales.getNodeCoordinate( product.getItems().get( i ).getName() + ":Quantity" ).getCell( null ).setNumberValue( inputs[ i ][ 1 ] );
		}
		sales.getFormulae().get( 0 ).setStringRepresentation( "Revenue = Price * Quantity" );

		final QMatrix summary = model.createMatrix( "Summary" );
		name( summary.getCategoryAt( 0 ), "Total Revenue", "Fruit Revenue" );
		// The summary name goes in single quotes, as 'Total Revenue' does, so that it is read as
		// one name.
		summary.getFormulae().get( 0 ).setStringRepresentation( "'Total Revenue' = Sales::'" + total + "':Revenue" );
		summary.createFormula().setStringRepresentation( "'Fruit Revenue' = sum(Sales::Fruit:Revenue)" );
		// Every formula must be free of errors before calculation, so that a wrong value below
		// cannot come from a formula error.
		for( final QMatrix matrix : model.getMatrices() )
			matrix.getFormulae().forEach( formula -> assertNull( formula.getErrorMessage() ) );

		model.waitForCalculationToComplete();
		assertEquals( 20, value( sales, "Apples:Revenue" ), 0 );
		// The sum summary also adds the Quantity column, 10 + 5 + 1 = 16, and its Revenue gives
		// Total Revenue = 20 + 15 + 4 = 39.
		assertEquals( 16, value( sales, total + ":Quantity" ), 0 );
		assertEquals( 39, value( summary, "Total Revenue" ), 0 );
		assertEquals( 35, value( summary, "Fruit Revenue" ), 0 );

		// Raising Pears' quantity from 5 to 7 makes its revenue 21, Total Revenue 20 + 21 + 4 = 45
		// and Fruit Revenue 20 + 21 = 41; the second wait is needed before these are read.
		sales.getNodeCoordinate( "Pears:Quantity" ).getCell( null ).setNumberValue( 7 );
		model.waitForCalculationToComplete();
		assertEquals( 21, value( sales, "Pears:Revenue" ), 0 );
		assertEquals( 45, value( summary, "Total Revenue" ), 0 );
		assertEquals( 41, value( summary, "Fruit Revenue" ), 0 );
		// The last calculation run must also have ended without an exception.
		assertNull( model.getLastCalculationRunException() );
	}
}
