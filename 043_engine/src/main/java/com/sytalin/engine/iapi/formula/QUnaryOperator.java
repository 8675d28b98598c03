/*
 * Produces a string from a list of QTerm values.
 */
package com.sytalin.engine.iapi.formula;

import com.sytalin.engine.api.formula.term.QTerm;

import java.util.List;

public interface QUnaryOperator {

    String generateTermString(List<? extends QTerm> termList);

}
