/*
 * Builds a one-matrix model, then turns formula strings into text through eval and compares that
 * text with the expected results. The data field is shared state that every test sets before its
 * first eval, because eval parses each expression against that matrix. A family's results are
 * joined with commas so that one assertEquals covers several functions.
 */
package com.sytalin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytalin.engine.api.QEngine;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.formula.GlobalFunctionRegistry;
import com.sytalin.engine.internal.functions.FunctionConstants;
import com.sytalin.engine.internal.functions.SytalinDateTime;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * J15: a sample of the formula functions of each family, evaluated by the engine against a small
 * matrix (X holds 4, 1, 3, 2), with the functions plugin.xml contributes in their categories.
 */
public class FunctionsJobTest
{
	/**
	 * Set at the start of each test. It holds R1:X to R4:X in sampleOfEachFamily and stays empty
	 * in edgeInputOfFunctions.
	 */
	private QMatrix data;

	/**
	 * Parses the expression against data, fails the test if there is a parse error, and joins the
	 * string form of every resulting value with commas. A list such as sort(X) reads "1,2,3,4" and
	 * a single value reads as one item.
	 */
	private String eval( final String expression )
	{
		final QExpression term = QExpression.cFactory.create( data, null, expression );
		// Uses the expression as the failure message, so a parse error names the formula that
		// failed.
		assertNull( expression, term.getError() );
		return term.evaluateValues( null ).stream().map( QValue::getStringRepresentation ).collect( Collectors.joining( "," ) );
	}

	@Test
	public void sampleOfEachFamily()
	{
		final QModel model = QEngine.cFactory.create().createModel();
		data = model.createMatrix( "Data" );
		// Rows R1 to R4 on category 0 and the single column X on category 1 give the coordinates
		// R1:X to R4:X that the loop below fills.
		CalculationJobTest.name( data.getCategoryAt( 0 ), "R1", "R2", "R3", "R4" );
		CalculationJobTest.name( data.getCategoryAt( 1 ), "X" );
		// The order of these values matters for the checks below: sum 10, average 10 / 4 = 2.5,
		// max 4, and match(3, X) = 3 because 3 is the third entry.
		final double[] x = { 4, 1, 3, 2 };
		for( int i = 0; i < x.length; i++ )
			data.getNodeCoordinate( "R" + ( i + 1 ) + ":X" ).getCell( null ).setNumberValue( x[ i ] );

		// math, statistics, financial
		assertEquals( "3,2.35,1,1024,10", String.join( ",", eval( "abs(-3)" ), eval( "round(2.345, 2)" ), eval( "mod(7, 3)" ), eval( "power(2, 10)" ), eval( "sum(X)" ) ) );
		// The median of the sorted values 1, 2, 3, 4 is (2 + 3) / 2 = 2.5, the same as the
		// average.
		assertEquals( "2.5,2.5,4", String.join( ",", eval( "average(X)" ), eval( "median(X)" ), eval( "max(X)" ) ) );
		// 100 * 0.1 / (1 - 1.1^-2) = 10 / 0.17355 = 57.619, returned with a negative sign.
		assertEquals( -57.619, Double.parseDouble( eval( "pmt(0.1, 2, 100)" ) ), 1e-3 );
		// 110 / 1.1 + 121 / 1.21 = 100 + 100 = 200.
		assertEquals( 200, Double.parseDouble( eval( "npv(0.1, 110, 121)" ) ), 1e-9 );
		// date: the functions plugin.xml contributes replace the built-in ones of the same name
		assertTrue( GlobalFunctionRegistry.instance().getFunctionNamed( "year" ) instanceof SytalinDateTime.Year );
		// 2024 is a leap year: 29 February is valid, one month after 31 January lands on 29
		// February, and the end of February gives day 29.
		assertEquals( "2024,2,29", String.join( ",", eval( "year(date(2024, 2, 29))" ), eval( "month(edate(date(2024, 1, 31), 1))" ), eval( "day(eomonth(date(2024, 2, 10), 0))" ) ) );
		// text
		assertEquals( "he,5,HELLO,ab1,xy", String.join( ",", eval( "left(\"hello\", 2)" ), eval( "len(\"hello\")" ), eval( "upper(\"hello\")" ), eval( "concatenate(\"a\", \"b\", 1)" ), eval( "\"x\" & \"y\"" ) ) );
		// lookup
		assertEquals( "3,3,b", String.join( ",", eval( "match(3, X)" ), eval( "select(X, X, 3)" ), eval( "choose(2, \"a\", \"b\")" ) ) );
		// logic
		assertEquals( "1,0,0,1", String.join( ",", eval( "and(1 > 0, 2 > 1)" ), eval( "or(1 > 2, 0)" ), eval( "if(sum(X) > 20, 1, 0)" ), eval( "between(5, 1, 10)" ) ) );
		// list
		assertTrue( Arrays.asList( GlobalFunctionRegistry.instance().getFunctionsInCategory( "List" ) ).containsAll( Arrays.asList( "sort", "split", "distinct", "size" ) ) );
		// Also checks that timelinedate is listed under the date and time category constant.
		assertTrue( Arrays.asList( GlobalFunctionRegistry.instance().getFunctionsInCategory( FunctionConstants.cDateTimeCategory ) ).contains( "timelinedate" ) );
		// sort returns the values in ascending order.
		assertEquals( "1,2,3,4", eval( "sort(X)" ) );
		assertEquals( "4", eval( "size(X)" ) );
		// distinct keeps the first occurrence of each value in input order, so 3, 1, 3 gives 3,1.
		assertEquals( "3,1", eval( "distinct(list(3, 1, 3))" ) );
		assertEquals( "a,b,c", eval( "split(\"a,b,c\", \",\")" ) );
		// Returns the second and third entries of 4, 1, 3, 2, which are 1 and 3.
		assertEquals( "1,3", eval( "sublist(X, 2, 3)" ) );
		// Keeps the entries that satisfy ">2" in their original order: 4 and then 3.
		assertEquals( "4,3", eval( "filter(X, \">2\")" ) );
	}

	@Test( timeout = 60000 )
	public void edgeInputOfFunctions()
	{
		// A fresh, empty matrix is enough because none of these expressions refers to a cell.
		data = QEngine.cFactory.create().createModel().createMatrix( "Data" );
		// A negative trimming fraction gives the error text #NUM! instead of a number.
		assertEquals( "#NUM!", eval( "trimmean(list(1, 2, 3, 4), -0.5)" ) );
		// permut(n, 1) = n. The result must print in full, without exponent notation.
		assertEquals( "10000000000", eval( "permut(1e10, 1)" ) );
		// "yd" counts days with the years ignored: from 20 December to the next 10 December is 365
		// - 10 = 355 days.
		assertEquals( "355", eval( "datedif(date(2020, 12, 20), date(2021, 12, 10), \"yd\")" ) );
		assertEquals( "a+b+c", eval( "substitute(\"a-b-c\", \"-\", \"+\")" ) );
		// The density with x = 0, shape 1 and scale 2 is (1 / 2) * e^0 = 0.5.
		assertEquals( 0.5, Double.parseDouble( eval( "gammadist(0, 1, 2, 0)" ) ), 1e-9 );
	}
}
