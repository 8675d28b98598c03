package com.sytalin.ui.internal.spreadsheet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

		// an "=" in the using clause ends the parse there, and no skip clause is read into it
		final String text = "Total = Price using Year = 1";
		final FormulaSyntaxTree cut = FormulaASTParser.parse( null, text );
		assertNull( cut.getSkipClause() );
		assertEquals( text.indexOf( "= 1" ), cut.getParsePostion() );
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
