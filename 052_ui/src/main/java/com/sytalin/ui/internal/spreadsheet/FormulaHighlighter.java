/*
 * Builds syntax-coloring rules for formula text and attaches them to a formula editor's styled
 * document. The constructor picks one of two rule sets: a full set while editing, and a smaller
 * display set that colors only comments and bang-delimited text. Callers that change text in bulk
 * wrap the change in textWillChange and textDidChange, so per-edit updates are skipped and one
 * rescan runs at the end.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.dornelix.general.ui.iapi.syntax.SyntaxHighlighter;
import com.dornelix.general.ui.iapi.syntax.SyntaxUtilities;
import com.dornelix.general.ui.iapi.syntax.rules.DelimiterRule;
import com.dornelix.general.ui.iapi.syntax.rules.RegexRule;
import com.dornelix.general.ui.iapi.syntax.rules.RuleScanner;
import com.dornelix.general.ui.iapi.syntax.rules.WordListRule;

import java.awt.Color;

import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class FormulaHighlighter extends SyntaxHighlighter
{
	static final Color sLessDarkBlue = new Color(0,0,204) ;
	static final Color sDarkBlue = new Color( 0, 0, 128 ) ;
	static final Color sDarkPurple = new Color( 128, 0, 128 ) ;
	static final Color sDarkGreen = new Color( 0, 128, 0 ) ;
	static final Color sLessDarkPurple = new Color( 204, 64, 204 ) ;

	public FormulaHighlighter( FormulaTextEditor editor, boolean editing )
	{
		RuleScanner scanner = new RuleScanner() ;
		// Editing mode colors function names, numbers, the keywords in, skip, using and as,
		// bracketed and quoted spans, comments and any other word. The function rule uses a
		// lookahead, so in "sum (a)" it colors only "sum". The number rule takes "12.5%" as one
		// token, but in "3." it takes only "3".
		if ( editing )
		{
			scanner.addRule( new DelimiterRule( "'", "'", SyntaxUtilities.createAttributes( sLessDarkBlue, null, null ) ) ) ;				//$NON-NLS$
			scanner.addRule( new DelimiterRule( "[", "]", SyntaxUtilities.createAttributes( sDarkPurple, null, null ) ) ) ;					//$NON-NLS$
			scanner.addRule( new RegexRule( "\\w+(?=\\s*\\()", SyntaxUtilities.createAttributes( Color.black, null, null ) ) ) ;		  		//$NON-NLS$
			scanner.addRule( new DelimiterRule( "\"", "\"", SyntaxUtilities.createAttributes( sDarkBlue, null, null ) ) ) ;						//$NON-NLS$
			scanner.addRule( new RegexRule( "\\d+(\\.\\d+)?%?", SyntaxUtilities.createAttributes( sDarkBlue, null, null ) ) ) ;     //$NON-NLS$
			scanner.addRule( new WordListRule( new String[]{"in","skip","using","as"}, true, SyntaxUtilities.createAttributes( sDarkPurple, null, null ) ) ) ;  //$NON-NLS$ //$NON-NLS$ //$NON-NLS$ //$NON-NLS$
			scanner.addRule( new DelimiterRule( "//", "\n", SyntaxUtilities.createAttributes( sDarkGreen, null, Boolean.TRUE ) ) ) ;     			//$NON-NLS$
			scanner.addRule( new DelimiterRule( "/*", "*/", SyntaxUtilities.createAttributes( sDarkGreen, null, Boolean.TRUE ) ) ) ;     			//$NON-NLS$
			scanner.addRule( new DelimiterRule( "!", "!", SyntaxUtilities.createAttributes( sLessDarkPurple, null, null ) ) ) ;	//$NON-NLS$
			scanner.addRule( new RegexRule( "\\w+", SyntaxUtilities.createAttributes( sLessDarkBlue, null, null ) ) ) ;		  		//$NON-NLS$
		}
		else
		{
			// Quoted spans get null attributes here, so only comments and bang-delimited text
			// receive a color.
			scanner.addRule( new DelimiterRule( "'", "'", SyntaxUtilities.createAttributes( null, null, null ) ) ) ;				//$NON-NLS$
			scanner.addRule( new DelimiterRule( "\"", "\"", SyntaxUtilities.createAttributes( null, null, null ) ) ) ;						//$NON-NLS$
			scanner.addRule( new DelimiterRule( "//", "\n", SyntaxUtilities.createAttributes( sDarkGreen, null, Boolean.TRUE ) ) ) ;     			//$NON-NLS$
			scanner.addRule( new DelimiterRule( "/*", "*/", SyntaxUtilities.createAttributes( sDarkGreen, null, Boolean.TRUE ) ) ) ;     			//$NON-NLS$
			scanner.addRule( new DelimiterRule( "!", "!", SyntaxUtilities.createAttributes( Color.black, null, null ) ) ) ;			//$NON-NLS$
		}
			
		setScanner( scanner ) ;
		
		// The kit is installed before the document is fetched, so the cast applies to the document
		// in place after the kit change. A document that is not a StyledDocument would throw
		// ClassCastException here.
		editor.setEditorKit(new StyledEditorKit());
		setDocument((StyledDocument)editor.getDocument());
	}
	
	// Keeps the formula scanner from running while the text is being changed
	private transient boolean suppressUpdate = false ;
	public void textWillChange()
	{
		suppressUpdate = true ;
	}
	public void textDidChange()
	{
		suppressUpdate = false ;
		// This one rescan stands in for every update skipped while the flag was set. If
		// textDidChange never follows textWillChange, updates stay off.
		rescan() ;
	}
	
	protected void update(int index, int length) 
	{
		if (!suppressUpdate)
			super.update( index, length ) ;
	}
}
