/*
 * Formula function that builds a value list holding the first value of each argument, in argument
 * order.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

public class List extends Function {
  
  /**
   * Adds exactly one entry per argument; a multi-value argument contributes only its first value.
   */
  public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
    for (QValueList list : argumentValues) {
      result.addValue(list.getSafeFirstValue());
    }
    return result;
  }
  
  /**
   * One optional value followed by cRepeat, so further arguments repeat the same type; a fresh
   * array is built on every call.
   */
  public FunctionParameterType[] getArgumentTypes() {
    return new FunctionParameterType[]{ FunctionParameterType.cOptionalValue, FunctionParameterType.cRepeat };
  }
  
  public String[] getArgumentNames() {
    return new String[] { Messages.getString("List_ListFunctionArgument1Name"), "..." };
  }
  
  public String[] getArgumentDocs() {
    return new String[] { Messages.getString("List_ListFunctionArgument1Description"), "..." };
  }
  
  public String getName() {
    return "list";
  }
  
  public FunctionParameterType getReturnType() {
    return FunctionParameterType.cValueList;
  }
  
  public String getDescription() {
    return Messages.getString("List_ListFunctionDescription");
  }
  
}
