package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.ui.iapi.syntax.SyntaxHighlighter;
import com.dornelix.general.ui.iapi.syntax.SyntaxUtilities;
import com.dornelix.general.ui.iapi.syntax.rules.DelimiterRule;
import com.dornelix.general.ui.iapi.syntax.rules.RegexRule;
import com.dornelix.general.ui.iapi.syntax.rules.RuleScanner;
import com.dornelix.general.ui.iapi.syntax.rules.WordListRule;
import com.dornelix.jdbc.core.iapi.SQLUtilities;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
 * Colours SQL in an editor pane while it is edited: comments, string literals, quoted
 * identifiers, the SQL keywords of {@link SQLUtilities#getSQLKeywords()} and numbers.
 */
public class SQLHighlighter extends SyntaxHighlighter
{
	private static final Color cComment = new Color( 0, 128, 0 );
	private static final Color cString = new Color( 160, 0, 160 );
	private static final Color cKeyword = new Color( 0, 0, 160 );
	private static final Color cNumber = new Color( 128, 64, 0 );

	private SQLHighlighter( final JEditorPane pane )
	{
		final RuleScanner scanner = new RuleScanner();
		scanner.addRule( new DelimiterRule( "--", "\n", SyntaxUtilities.createAttributes( cComment, null, Boolean.TRUE ) ) );
		scanner.addRule( new DelimiterRule( "/*", "*/", SyntaxUtilities.createAttributes( cComment, null, Boolean.TRUE ) ) );
		scanner.addRule( new DelimiterRule( "'", "'", SyntaxUtilities.createAttributes( cString, null, null ) ) );
		scanner.addRule( new DelimiterRule( "\"", "\"", SyntaxUtilities.createAttributes( null, null, null ) ) );
		scanner.addRule( new WordListRule( SQLUtilities.getSQLKeywords().toArray( new String[0] ), false, SyntaxUtilities.createAttributes( cKeyword, Boolean.TRUE, null ) ) );
		// Other words are taken whole, so the digits of a name like "col1" are not a number.
		scanner.addRule( new RegexRule( "[\\p{L}_][\\w$]*", SyntaxUtilities.createAttributes( null, null, null ) ) );
		scanner.addRule( new RegexRule( "\\d+(\\.\\d+)?", SyntaxUtilities.createAttributes( cNumber, null, null ) ) );
		setScanner( scanner );

		// The styled kit brings a new, empty document: the text is put back into it.
		final String text = pane.getText();
		pane.setEditorKit( new StyledEditorKit() );
		if( text != null && text.length() > 0 )
			pane.setText( text );
		setDocument( (StyledDocument) pane.getDocument() );
	}

	/**
	 * Gives the pane a styled document, keeping its text, and highlights it from then on.
	 */
	public static void setup( final JEditorPane pane )
	{
		new SQLHighlighter( pane );
	}
}
