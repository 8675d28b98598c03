package com.sytalin.engine.iapi.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.term.QTerm;
import com.dornelix.general.core.api.region.XCoordinate;

/**
 * Term operations used inside the engine beyond the public QTerm interface.
 */
public interface QInternalTerm extends QTerm {
	QValueList evaluateSlice(XCoordinate sliceCoordinate);

	String generateTermString(boolean evaluated);

	/**
	 * Whether the term reads the cell; one reading no cells says false.
	 */
	default boolean referencesCell(QCell cell) {
		return false;
	}
}
