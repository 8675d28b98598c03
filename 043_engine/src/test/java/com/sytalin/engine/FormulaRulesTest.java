/*
 * Tests formula errors and warnings on a Sales matrix whose first category holds Price, Quantity
 * and Revenue: a parse error with its position, an unknown item name, a cycle between two formulas
 * and a size warning after a category is removed. Each test builds its own model, and the formulas
 * use the matrix's first formula or new ones.
 */
package com.sytalin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytalin.engine.api.QEngine;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;

import org.junit.Test;

/**
 * The rules calculation rests on: a formula that does not parse keeps its error and the position
 * where parsing stopped, and formulas that depend on each other are reported as a circular
 * reference.
 */
public class FormulaRulesTest
{
	private static QMatrix matrix( final QModel model )
	{
		final QMatrix sales = model.createMatrix( "Sales" );
		CalculationJobTest.name( sales.getCategoryAt( 0 ), "Price", "Quantity", "Revenue" );
		return sales;
	}

	@Test
	public void invalidFormulaEndsInParseErrorWithPosition()
	{
		final QFormula formula = matrix( QEngine.cFactory.create().createModel() ).getFormulae().get( 0 );
		formula.setStringRepresentation( "Revenue = Price * (Quantity" );
		assertTrue( formula.hasError() );
		assertTrue( formula.getErrorMessage(), formula.getErrorMessage().contains( "Was expecting \")\"" ) );
		// 27 is both the length of the text and the 1-based end column of Quantity, the last token
		// read before the missing ")".
		assertEquals( 27, formula.getErrorPosition() );

		// This text parses, so the error is about the unknown name; setting new text on the same
		// formula replaces the earlier message.
		formula.setStringRepresentation( "Revenue = Price * Quantit" );
		assertEquals( "There is no item or group named Quantit in Sales.", formula.getErrorMessage() );
		formula.setStringRepresentation( "Revenue = Price * Quantity" );
		assertFalse( formula.hasError() );
	}

	@Test
	public void circularReferenceIsReported()
	{
		final QModel model = QEngine.cFactory.create().createModel();
		final QMatrix sales = matrix( model );
		final QFormula revenue = sales.getFormulae().get( 0 );
		revenue.setStringRepresentation( "Revenue = Price * Quantity" );
		// Cycle flags are read only after calculation completes.
		model.waitForCalculationToComplete();
		assertFalse( revenue.isInvolvedInCycles() );

		final QFormula price = sales.createFormula();
		// Price now depends on Revenue, which depends on Price, so both formulas must be flagged
		// as part of the cycle.
		price.setStringRepresentation( "Price = Revenue / 2" );
		model.waitForCalculationToComplete();
		assertTrue( revenue.isInvolvedInCycles() && price.isInvolvedInCycles() );
		assertEquals( "This formula is part of a circular reference.", revenue.getWarningString() );
		revenue.suppressCycleWarnings();
		// After suppression the warning is an empty string, not null.
		assertEquals( "", revenue.getWarningString() );
	}

	@Test
	public void sizeWarningFollowsCategoryRemoval()
	{
		final QMatrix sales = matrix( QEngine.cFactory.create().createModel() );
		CalculationJobTest.name( sales.getCategoryAt( 1 ), "East", "West" );
		CalculationJobTest.name( sales.createCategory(), "Y1", "Y2", "Y3" );
		final QFormula revenue = sales.getFormulae().get( 0 );
		revenue.setStringRepresentation( "Revenue = Price:Y1 .. Price:Y2" );
		// The warning is read only after the East and West category is removed, and the test
		// expects it to name category C.
		sales.removeCategory( sales.getCategoryAt( 1 ) );
		assertEquals( "The left side has more items than the right side in the category C.", revenue.getWarningString() );
	}
}
