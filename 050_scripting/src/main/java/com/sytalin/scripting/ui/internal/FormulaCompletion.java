/*
 * Provides autocompletion entries for picking formulae of a matrix. The number of parameters
 * chooses the form: none selects all formulae, one index selects a single formula, and a from and
 * to pair selects a range. Each entry has its own Provider that formats parameters with ':', '-'
 * and '|'. It hands prefix detection to the shared SytalinCompletionProvider so typed text is
 * measured the same way as in the main completion list.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.engine.api.QMatrix;

import java.util.Arrays;

import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;

public class FormulaCompletion extends FunctionCompletion
{
	/**
	 * Used only to name the matrix in the summaries.
	 */
	protected QMatrix matrix;

	public FormulaCompletion(SytalinCompletionProvider provider, QMatrix matrix)
	{
		super(new Provider(provider), "Formula:", null);
		this.matrix = matrix;

		// A single index parameter makes getName return "Formula".
		setParams(Arrays.asList(new ParameterizedCompletion.Parameter[] {
				new ParameterizedCompletion.Parameter("int", "index") }));
	}

	public FormulaCompletion(SytalinCompletionProvider provider, QMatrix matrix, boolean all)
	{
		super(new Provider(provider), "Formula:", null);
		this.matrix = matrix;

		// With all true, no parameters are set, so the count is 0 and the entry becomes "All
		// Formulae". Otherwise it is a from and to range.
		if (!all)
		{
			setParams(Arrays.asList(new ParameterizedCompletion.Parameter[] {
					new ParameterizedCompletion.Parameter("int", "from"),
					new ParameterizedCompletion.Parameter("int", "to") }));
		}
	}

	/* (non-Javadoc)
	 * @see org.fife.ui.autocomplete.FunctionCompletion#getName()
	 */
	@Override
	public String getName()
	{
		// The label depends only on the parameter count. The shown constructors set 0, 1 or 2, and
		// any other count gives null.
		switch (getParamCount())
		{
			case 0: return "All Formulae";
			case 1: return "Formula";
			case 2: return "Formula Range";
			default: return null;
		}
	}

	/* (non-Javadoc)
	 * @see org.fife.ui.autocomplete.FunctionCompletion#getSummary()
	 */
	@Override
	public String getSummary()
	{
		// Summaries follow the same count mapping as getName and append the matrix name.
		switch (getParamCount())
		{
		case 0: return "Select all the formulae in " + matrix.getName();
		case 1: return "Select a single formula from " + matrix.getName();
		case 2: return "Select a formula range from " + matrix.getName();
		default: return null;
		}
	}

	private static class Provider extends DefaultCompletionProvider
	{
		protected SytalinCompletionProvider sytalinProvider;
		public Provider(SytalinCompletionProvider sytalinProvider)
		{
			this.sytalinProvider = sytalinProvider;
			// Parameters open with ':', are separated by "-" and close with '|', giving a form
			// like ":3-7|".
			setParameterizedCompletionParams(':', "-", '|'); //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see org.fife.ui.autocomplete.CompletionProvider#getAlreadyEnteredText(javax.swing.text.JTextComponent)
		 */
		@Override
		public String getAlreadyEnteredText(JTextComponent comp)
		{
			// Delegation keeps prefix detection the same as the shared provider's, instead of the
			// default valid-character rule.
			return sytalinProvider.getAlreadyEnteredText(comp);
		}
	}
}
