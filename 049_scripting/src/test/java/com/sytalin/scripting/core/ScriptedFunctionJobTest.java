/*
 * Registers a scripted function set in a model's first library and uses its function in a matrix
 * formula, checking the computed Gross cell as the script text changes. With Net at 50, a factor
 * of 1.2 gives 60, and a changed factor of 1.5 gives 75 after a full recalculation. A
 * two-parameter version called with 1 for taxed gives 60 again.
 */
package com.sytalin.scripting.core;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedFunctionSet;

import org.junit.Test;

/**
 * J35: a scripted function joins the model's formula functions and computes in a formula; a
 * changed script text changes the result.
 */
public class ScriptedFunctionJobTest extends AbstractScriptingJobTest
{
	@Test
	public void scriptedFunctionComputesInAFormula() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QMatrix matrix = doc.getModel().createMatrix( "Prices" );
		matrix.getCategoryAt( 0 ).createChildItems( 1, 1 );
		( (QItem) matrix.getCategoryAt( 0 ).getItems().get( 0 ) ).setName( "Net" );
		( (QItem) matrix.getCategoryAt( 0 ).getItems().get( 1 ) ).setName( "Gross" );
		// The name of the second category's first item is read rather than assumed, to build the
		// coordinate of the Net cell.
		matrix.getNodeCoordinate( "Net:" + matrix.getCategoryAt( 1 ).getItems().get( 0 ).getName() ).getCell( null ).setNumberValue( 50 );

		final QScriptedFunctionSet functions = QScriptedFunctionSet.Factory.create( "Tax", "double withTax(double x) { x * 1.2 }" );
		QScriptManager.cFactory.get( doc ).getAllLibraries().get( 0 ).addScript( functions );
		assertEquals( "withTax", functions.getFunctions().get( 0 ).getName() );

		matrix.getFormulae().get( 0 ).setStringRepresentation( "Gross = withTax(Net)" );
		assertNull( matrix.getFormulae().get( 0 ).getErrorMessage() );
		// The wait comes before Gross is read, so the value checked is the computed one.
		doc.getModel().waitForCalculationToComplete();
		assertEquals( 60, gross( matrix ), 1e-9 );

		functions.setScript( "double withTax(double x) { x * 1.5 }" );
		// After only the script text changes, a full recalculation is started so that Gross is
		// computed with the new factor: 50 * 1.5 = 75.
		doc.getModel().recalcAll();
		doc.getModel().waitForCalculationToComplete();
		assertEquals( 75, gross( matrix ), 1e-9 );

		// Number and boolean parameters get the formula's arguments
		functions.setScript( "double withTax(Number x, boolean taxed) { taxed ? x * 1.2 : x }" );
		matrix.getFormulae().get( 0 ).setStringRepresentation( "Gross = withTax(Net, 1)" );
		doc.getModel().waitForCalculationToComplete();
		// The argument 1 reaches the boolean parameter as true, so 50 * 1.2 = 60.
		assertEquals( 60, gross( matrix ), 1e-9 );
	}

	/**
	 * Reads the Gross cell in the same column as Net, using the first item of the second category.
	 */
	private static double gross( final QMatrix matrix ) throws Exception
	{
		return ( (QHasValue) matrix.getNodeCoordinate( "Gross:" + matrix.getCategoryAt( 1 ).getItems().get( 0 ).getName() ).getCell( null ) ).getValue().getNumberValue();
	}
}
