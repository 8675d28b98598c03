package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.internal.formula.EmptyTerm;
import com.dornelix.general.core.api.factory.IFactory;

/**
 * Declares the empty term, made through a factory taken from EmptyTerm.
 */
public interface QEmptyTerm extends QTerm {
  public static final IFactory<QEmptyTerm> cFactory = EmptyTerm.cFactory;
}
