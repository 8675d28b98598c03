/*
 * Base for functions that fold any number of arguments, element by element, through the op a
 * subclass supplies. evaluate first checks that every argument has size 1 or one shared size. For
 * each position it then passes op a running result, starting at null, together with the next
 * argument's value. A single-value argument is reused at every position, and the first error found
 * becomes that position's result.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QFunctionContext;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.ValueFactory;

public abstract class LogicalFunction extends Function {
  
  protected abstract QValue op(QValue lVal, QValue rVal);
  
  public FunctionParameterType getReturnType() {
    return FunctionParameterType.cAny;
  }
  
  private final static FunctionParameterType cTypes[] = { FunctionParameterType.cAny, FunctionParameterType.cAny,
      FunctionParameterType.cRepeat };
  
  public FunctionParameterType[] getArgumentTypes() {
    return cTypes;
  }
  
  public QValueList evaluate(QFunctionContext context, QValueList resultList) {
    // Example: sizes 1, 3, 1 give size 3 with the single values repeated; sizes 3 and 2 return a
    // single #SIZE error at once.
    int end = context.getNumberOfArguments();
    int size = 1;
    for (int ct = 0; ct < end; ct++) {
      if (size == 1) {
        size = context.getArgument(ct).size();
      } else {
        int thisSize = context.getArgument(ct).size();
        if (thisSize != size && thisSize != 1) {
          return ValueListFactory.instance().createSingletonValueList(ValueFactory.instance().createErrorValue("#SIZE"));
        }
      }
    }
    for (int i = 0; i < size; i++) {
      // res starts null, so op receives null as its left value for the first argument.
      QValue res = null;
      for (int ct = 0; ct < end; ct++) {
        QValue value;
        if (context.getArgument(ct).size() > 1) {
          value = context.getArgument(ct).getValue(i);
        } else {
          value = context.getArgument(ct).getFirstValue();
        }
        // An error stops the fold for this position and is copied into the result.
        if (value.isError()) {
          res = ValueFactory.instance().createValue(value);
          break;
        }
        res = op(res, value);
      }
      if (res != null) {
        resultList.addValue(res);
      } else {
        resultList.addValue(ValueFactory.instance().createErrorValue("#VALUE!"));
      }
    }
    return resultList;
  }
  
  /**
   * Shared single-value lists available to subclasses: 0.0 for false, 1.0 for true, and a #VALUE!
   * error.
   */
  protected static ValueList falseList = ValueListFactory.instance().createSingletonValueList(
      ValueFactory.instance().createValue(0.0));
  protected static ValueList trueList = ValueListFactory.instance().createSingletonValueList(
      ValueFactory.instance().createValue(1.0));
  protected static ValueList errorList = ValueListFactory.instance().createSingletonValueList(
      ValueFactory.instance().createErrorValue("#VALUE!"));
  
}
