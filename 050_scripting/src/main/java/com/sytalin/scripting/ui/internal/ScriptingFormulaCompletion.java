/*
 * Completion entry that selects formulae of a matrix and is inserted after the text "Formula:".
 * The constructor picks one of three shapes: one int index, a from/to pair, or no parameters for
 * all formulae. getName and getSummary choose their text from the parameter count, and the summary
 * names the matrix.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.engine.api.QMatrix;

import java.util.Arrays;

import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.ParameterizedCompletion;

public class ScriptingFormulaCompletion extends FunctionCompletion {
	protected QMatrix matrix;
	
	/**
	 * Each completion gets its own provider, which forwards lookup of already typed text to the
	 * scripting provider.
	 */
	private static class Provider extends DefaultCompletionProvider{
		
		protected ScriptingCompletionProvider sytalinProvider;

		
		public Provider(ScriptingCompletionProvider sytalinProvider){
			super();
			this.sytalinProvider = sytalinProvider;
			// Parameters are entered after ':', separated by '-' and closed by '|', so a range
			// reads from-to between those marks.
			setParameterizedCompletionParams(':', "-",'|');
		}
		
		
		@Override
		public String getAlreadyEnteredText(JTextComponent comp) {
			return sytalinProvider.getAlreadyEnteredText(comp);
		}
	}
	
	public ScriptingFormulaCompletion(ScriptingCompletionProvider provider, QMatrix matrix) {
		super(new Provider(provider), "Formula:", null);
		this.matrix = matrix;
		setParams(Arrays.asList(new ParameterizedCompletion.Parameter("int", "index")));
	}
	
	public ScriptingFormulaCompletion(ScriptingCompletionProvider provider, QMatrix matrix, boolean all) {
		super(new Provider(provider), "Formula:", null);
		this.matrix = matrix;
		// With all set to true no parameters are added, so the count is 0 and the entry means all
		// formulae; false gives the two-int range.
		if(!all){
			setParams(Arrays.asList(new ParameterizedCompletion.Parameter("int", "from"),new ParameterizedCompletion.Parameter("int","to")));
		}
	}
	
	@Override
	public String getName() {	
		// Any other count returns null, which these constructors never produce.
		switch(getParamCount()){
		case 0: return "All Formulae";
		case 1: return "Formula";
		case 2: return "Formula Range";
		}
		return null;
	}

	
	@Override
	public String getSummary() {
		switch(getParamCount()){
		case 0: return "Select all the formulae in "+matrix.getName();
		case 1: return "Select a single formula from "+matrix.getName();
		case 2: return "Select a formula range from "+matrix.getName();
		}
		return null;
	}

}
