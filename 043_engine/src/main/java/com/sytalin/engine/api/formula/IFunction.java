package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValueList;

/**
 * Contract for functions that can be called from formulas.
 */
public interface IFunction {

  /**
   * Called by the function context when evaluating this function.
   *
   * @param aContext    The context holds the arguments to the function.
   * @param aResultHint Helps avoid value list construction - may or may not be used.
   */
  QValueList evaluate(QFunctionContext aContext, QValueList aResultHint);

  /**
   * Called by a formula object when registering the function
   */
  void register(QExpressionContext aFormula);

  /**
   * Called by a formula object if a function is no longer used
   */
  void unregister(QExpressionContext aFormula);

  /**
   * @return The types of arguments accepted by this function.
   */
  FunctionParameterType[] getArgumentTypes();

  /**
   * @return The return type of this function.
   */
  FunctionParameterType getReturnType();

  /**
   * @return The description of this function.  Null is acceptable.
   */
  String getDescription();

  /**
   * @return The names of the arguments for this function.  Null is acceptable.
   */
  String[] getArgumentNames();

  /**
   * @return The doc strings for the arguments of this function.  Null is an acceptable return value.
   */
  String[] getArgumentDocs();

  /**
   * @return A boolean flag indicating whether this function can be called using infix notation.
   */
  boolean isInfix();

  /**
   * @return The function name used by formulas
   */
  String getName();

  /**
   * @return A copy of this function object.  Useful for user functions which might store per
   * instance state/context data.
   */
  IFunction copyFunction();

  /**
   * AbstractFunction returns true here by default.
   */
  boolean getPropagateFlags();

  /**
   * AbstractFunction returns false here; override it to ask for single-threaded evaluation.
   */
  boolean isSingleThreadOnly();
}
