/*
 * Pairs a QMatrix with an immutable XRange through two getters.
 */
package com.sytalin.engine.api;

import com.dornelix.general.core.api.region.XRange;

public interface QMatrixRange {
	
	public QMatrix getMatrix();
	
	public XRange.Immutable getRange();

}
