package com.sytalin.ui.internal.spreadsheet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The completion parser: what is being typed at the end of a formula cut anywhere.
 */
public class FormulaASTParserTest
{
	@Test
	public void readsTheClausesOfAWholeFormula()
	{
		final FormulaSyntaxTree tree = FormulaASTParser.parse( null, "in Year, Total = Price * Units skip Year.Q1" );
		assertNotNull( tree.getInClause() );
		assertNotNull( tree.getLhsRange() );
		assertNotNull( tree.getRhsTerm() );
		assertNotNull( tree.getSkipClause() );
	}

	@Test
	public void theLastNodeIsTheNameBeingTyped()
	{
		final SyntaxTreeNode last = FormulaASTParser.parse( null, "Total = sum(Pri" ).getLastNode();
		assertEquals( "Pri", last.getToken() );
	}

	@Test
	public void aMetaFunctionKeepsItsKeyword()
	{
		final SyntaxTreeNode last = FormulaASTParser.parseTerm( null, "1 + @su", null ).getLastNode();
		assertEquals( SyntaxTreeNode.Type.KEYWORD, last.getType() );
		assertEquals( "@", last.getToken() );
	}
}
