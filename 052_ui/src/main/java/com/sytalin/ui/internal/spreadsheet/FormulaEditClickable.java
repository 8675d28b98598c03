package com.sytalin.ui.internal.spreadsheet;

/**
 * This is to implement logic enabling clicking on a cell, a 
 * row header, or a blank table area 
 * to end the FormulaCell's editor (commit the value).
 */
public interface FormulaEditClickable
{
	/** Ask the headers what to do. */
	public boolean wantsToEndEdit();
}
