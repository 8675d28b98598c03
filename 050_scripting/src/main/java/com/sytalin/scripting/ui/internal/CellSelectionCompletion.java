/*
 * Provides autocompletion entries for choosing matrix cells. The main completion takes a row and a
 * column written as "<row, column>". The rangeEnd flag changes its summary so it can describe the
 * second cell of a range. The AllCells shorthand expands "*" to "*|" to select every cell.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.engine.api.QMatrix;

import java.util.Arrays;

import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;
import org.fife.ui.autocomplete.ShorthandCompletion;

public class CellSelectionCompletion extends FunctionCompletion
{
	public static class AllCells extends ShorthandCompletion
	{
		public AllCells(QMatrix matrix)
		{
			// Typing "*" completes to "*|". The matrix is used only for the description text.
			super(new Provider(), "*", "*|", "All Cells", "Select all the cells in " + matrix.getName());
		}
	}

	protected QMatrix matrix;
	protected boolean rangeEnd;

	public CellSelectionCompletion(QMatrix matrix, boolean rangeEnd)
	{
		// The name is empty and there is no return type. getName supplies the label shown in the
		// list.
		super(new Provider(), "", null);
		setParams(Arrays.asList(new ParameterizedCompletion.Parameter[] {
				new ParameterizedCompletion.Parameter("int", "row"),
				new ParameterizedCompletion.Parameter("int", "column") }));
		this.rangeEnd = rangeEnd;
	}

	/* (non-Javadoc)
	 * @see org.fife.ui.autocomplete.FunctionCompletion#getName()
	 */
	@Override
	public String getName()
	{
		return "Cell Selection";
	}

	/* (non-Javadoc)
	 * @see org.fife.ui.autocomplete.FunctionCompletion#getSummary()
	 */
	@Override
	public String getSummary()
	{
		// When rangeEnd is true, this completion is the cell after the hyphen in a range.
		// Otherwise it is a single cell that may start a range.
		if (rangeEnd)
			return "The cell that marks the end of the range.";
		else
			return "Select a cell (add a hyphen to extend this single cell to a cell range)";
	}

	private static class Provider extends DefaultCompletionProvider
	{
		public Provider()
		{
			// Parameters are wrapped in angle brackets and separated by ", ", for example "<3,
			// 5>".
			setParameterizedCompletionParams('<', ", ", '>');
		}

		@Override
		protected boolean isValidChar(char ch)
		{
			// Only '*' and '<' count as already-typed prefix characters. So "*" matches AllCells
			// and "<" starts a cell selection, and any other character ends the prefix.
			if (ch == '*')
				return true;
			if (ch == '<')
				return true;
			return false;
		}
	}
}
