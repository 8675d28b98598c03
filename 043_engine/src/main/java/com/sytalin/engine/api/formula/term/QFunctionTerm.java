package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.internal.formula.FunctionTerm;

import java.util.List;

/**
 * Declares a term that applies a function to argument terms. The factory can look the function up
 * by name, optionally in a given model, which can throw TermException, or wrap an IFunction
 * directly. getType takes an argument offset.
 */
public interface QFunctionTerm extends QTerm {

  public interface Factory {

    QFunctionTerm createByName(String aFunctionName, QTerm... aArgs) throws TermException;

    QFunctionTerm createByName(QModel aModel, String aFunctionName, QTerm... aArgs) throws TermException;

    QFunctionTerm create(IFunction aFunction, QTerm... aArgs);
  }

  public static final QFunctionTerm.Factory cFactory = FunctionTerm.cFactory;

  IFunction getFunction();

  List<QTerm> getArgumentTerms();

  FunctionParameterType getType(int aOffset);
}
