/*
 * Copies a formula table's formulas, either the selection or all of them, to the system clipboard
 * or to the application clipboard. The Selection and All subclasses differ only in what
 * selectionOnly returns, and every writer built here receives that value. For the system
 * clipboard, HTML, CSV and text writers each register their flavors in one transferable
 * collection. This object becomes the owner, so a loss of ownership is passed on to the
 * application clipboard.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.ui.internal.clipboard.ClipboardFormula;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public abstract class FormulaTableClipboardWriter 
	implements ApplicationClipboardOwner
{
	protected FormulaTable formulaTable ;
	
	public static class Selection extends FormulaTableClipboardWriter
	{
		public Selection( FormulaTable aFormulaTable )
		{
			super( aFormulaTable ) ;
		}

		public boolean selectionOnly()
		{
			return true ;
		}
	}
	
	public static class All extends FormulaTableClipboardWriter
	{
		public All( FormulaTable aFormulaTable )
		{
			super( aFormulaTable ) ;
		}

		public boolean selectionOnly()
		{
			return false ;
		}
	}

	public FormulaTableClipboardWriter( FormulaTable aFormulaTable )
	{
		super() ;
		formulaTable = aFormulaTable ;
	}

	public abstract boolean selectionOnly() ;

	public void writeToSystemClipboard()
	{
		Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard() ;

		SubxTransferableCollection transferableManager = new SubxTransferableCollection() ;
		
		// Each writer's flavors are registered in turn, mapping every flavor to the writer that
		// supplies its data.
		FormulaHTMLWriter theHTMLWriter = new FormulaHTMLWriter( formulaTable, selectionOnly() ) ;
		DataFlavor[] theHTMLFlavors = theHTMLWriter.getTransferDataFlavors() ;
		for (DataFlavor element : theHTMLFlavors)
			transferableManager.addDataFlavor( element, theHTMLWriter ) ;
		
		FormulaCSVWriter theCSVWriter = new FormulaCSVWriter( formulaTable, selectionOnly() ) ;
		DataFlavor[] theCSVFlavors = theCSVWriter.getTransferDataFlavors() ;
		for (DataFlavor element : theCSVFlavors)
			transferableManager.addDataFlavor( element, theCSVWriter ) ;
			
		FormulaTextWriter theTextWriter = new FormulaTextWriter( formulaTable, selectionOnly() ) ;
		DataFlavor[] theTextFlavors = theTextWriter.getTransferDataFlavors() ;
		for (DataFlavor element  : theTextFlavors)
			transferableManager.addDataFlavor( element, theTextWriter ) ;
			
		// Passing this as owner routes the later lostOwnership callback back to this object.
		theClipboard.setContents( transferableManager, this ) ;

	}
	
	public void lostOwnership( Clipboard clipboard, Transferable transferable )
  	{	
  		// Tells the application clipboard that this owner no longer holds the system clipboard.
  		ApplicationClipboard.instance().lostOwnership( this ) ;
  	}

	public void writeToApplicationClipboard()
	{
		ApplicationClipboard theAppClipboard = ApplicationClipboard.instance() ;
		
		ClipboardFormula clipboardData = new ClipboardFormula( formulaTable, selectionOnly() ) ;
		// The data is posted under the formula-selection key, with this object as owner.
		theAppClipboard.post( ActionableFormulaTableSelection.cClipboardFormulaSelection, clipboardData, this ) ;
	}

}
