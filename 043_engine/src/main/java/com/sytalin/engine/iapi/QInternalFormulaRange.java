package com.sytalin.engine.iapi;

import com.sytalin.engine.api.formula.QExpressionRange;

/**
 * An extension of {@link QExpressionRange} with methods useful for implementation
 * of the calculation engine in Sytalin.
 * 
 * 
 */
public interface QInternalFormulaRange extends QExpressionRange {

	public String generateString();

}
