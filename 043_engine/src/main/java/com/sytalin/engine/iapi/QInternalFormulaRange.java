package com.sytalin.engine.iapi;

import com.sytalin.engine.api.formula.QExpressionRange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

/**
 * An extension of {@link QExpressionRange} with methods useful for implementation
 * of the calculation engine in Sytalin.
 * 
 * 
 */
public interface QInternalFormulaRange extends QExpressionRange {

	public String generateString();

	/**
	 * The cells the range stands for while its formula calculates the cell at the location.
	 */
	public XRange getRangeForCalculationLocation(XCoordinate location);

}
