/*
 * Groups formula functions that test what kind a value is (empty, number, text, error, #N/A) and
 * answer with 1, 0 or a type code. It also holds functions that replace errors or zeros across a
 * list and functions that produce error values. The abstract base fixes one value argument and a
 * value result, and most nested classes supply only evaluate, a name and a description from the
 * message bundle. ClearError and ClearZero override the argument and return types to take any list
 * plus an optional replacement. Err and NotApplicable extend Function directly and declare their
 * own argument types.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.ValueFactory;

public abstract class Information extends Function {
  private static final FunctionParameterType[] cArgumentTypes = { FunctionParameterType.cValue };
  
  public FunctionParameterType getReturnType() {
    return FunctionParameterType.cValue;
  }
  
  public FunctionParameterType[] getArgumentTypes() {
    return cArgumentTypes;
  }
  
  /**
   * Public static arrays are shared by every subclass that doesn't override the getter, so
   * changing an element affects all of them.
   */
  public static String[] argNameArr = FunctionConstants.cOneValueArgDescription;
  
  public String[] getArgumentNames() {
    return argNameArr;
  }
  
  public static String[] argDocArr = { Messages.getString("Information0") };
  
  public String[] getArgumentDocs() {
    return argDocArr;
  }
  
  public String getSampleMatrix() {
    return "Basic";
  }
  
  public boolean isShortcutEmpties(int argNum) {
    return false;
  }
  
  public static class IsBlank extends Information {
    
    public static String cDescription = Messages.getString("Information2");
    
    /**
     * Yields 1 when the first value is empty and 0 otherwise. An argument list holding no values
     * yields 0 without reading a first value.
     */
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      if (args[0].size() > 0) {
        QValue arg_0_v = args[0].getFirstValue();
        boolean result = arg_0_v.isEmpty();
        resultList.addValue(ValueFactory.instance().createValue(result ? 1 : 0));
      } else {
        resultList.addValue(ValueFactory.cZero);
      }
      return resultList;
    }
    
    public final static String cName = "isblank";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  /**
   * Inherits IsBlank's evaluate and description; only the name differs.
   */
  public static class IsEmpty extends Information.IsBlank {
    public final static String cName = "isempty";
    
    public String getName() {
      return cName;
    }
  }
  
  public static class IsErr extends Information {
    
    public static String cDescription = Messages.getString("Information5");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue arg_0_v = args[0].getFirstValue();
      // Errors count except #N/A: a #N/A input yields 0, while #VALUE! yields 1.
      boolean result = arg_0_v.isError() && !"#N/A".equals(arg_0_v.getErrorValue());
      resultList.addValue(ValueFactory.instance().createValue(result ? 1 : 0));
      return resultList;
    }
    
    public final static String cName = "iserr";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class ClearError extends Information {
    
    public static String cDescription = Messages.getString("Information7") + Messages.getString("Information8");
    
    /**
     * Copies each value of the first argument, putting the second argument's first value in place
     * of every error. The empty value is used instead when the second argument holds nothing.
     * Output length equals input length. args must hold two lists, since args[1] is read
     * unconditionally.
     */
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValueList valueList = args[0];
      QValue cleanupValue = ValueFactory.cEmptyValue;
      if (args[1].size() > 0) {
        cleanupValue = args[1].getFirstValue();
      }
      for (int ct = 0, end = valueList.size(); ct < end; ct++) {
        QValue qv = valueList.getValue(ct);
        if (qv.isError()) {
          resultList.addValue(cleanupValue);
        } else {
          resultList.addValue(qv);
        }
      }
      return resultList;
    }
    
    public final static String cName = "clearerror";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
    
    private static final FunctionParameterType[] cArgumentTypes = { FunctionParameterType.cAny,
        FunctionParameterType.cOptionalValue };
    
    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cAny;
    }
    
    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }
    
    public static String[] argNameArr = { Messages.getString("Information10"), Messages.getString("Information11") };
    
    public String[] getArgumentNames() {
      return argNameArr;
    }
    
    public static String[] argDocArr = { Messages.getString("Information12"), Messages.getString("Information13") };
    
    public String[] getArgumentDocs() {
      return argDocArr;
    }
  }
  
  public static class ClearZero extends Information {
    
    public static String cDescription = Messages.getString("Information14") + Messages.getString("Information15");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValueList valueList = args[0];
      QValue cleanupValue = ValueFactory.cEmptyValue;
      if (args[1].size() > 0) {
        cleanupValue = args[1].getFirstValue();
      }
      for (int ct = 0, end = valueList.size(); ct < end; ct++) {
        QValue qv = valueList.getValue(ct);
        // A value is replaced only when it is a number equal to 0; anything else passes through
        // unchanged.
        if (qv.isNumber() && qv.getNumberValue() == 0) {
          resultList.addValue(cleanupValue);
        } else {
          resultList.addValue(qv);
        }
      }
      return resultList;
    }
    
    public final static String cName = "clearzero";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
    
    private static final FunctionParameterType[] cArgumentTypes = { FunctionParameterType.cAny,
        FunctionParameterType.cOptionalValue };
    
    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cAny;
    }
    
    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }
    
    public static String[] argNameArr = { Messages.getString("Information17"), Messages.getString("Information18") };
    
    public String[] getArgumentNames() {
      return argNameArr;
    }
    
    public static String[] argDocArr = { Messages.getString("Information19"), Messages.getString("Information20") };
    
    public String[] getArgumentDocs() {
      return argDocArr;
    }
  }
  
  public static class IsError extends Information {
    
    public static String cDescription = Messages.getString("Information21");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue arg_0_v = args[0].getFirstValue();
      // Any error, #N/A included, gives 1.
      resultList.addValue(ValueFactory.instance().createValue(arg_0_v.isError() ? 1 : 0));
      return resultList;
    }
    
    public final static String cName = "iserror";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class Err extends Function {
    
    public static String cDescription = Messages.getString("Information23");
    
    static final FunctionParameterType[] argumentTypes = { FunctionParameterType.cOptionalValue };
    
    public FunctionParameterType[] getArgumentTypes() {
      return argumentTypes;
    }
    
    public QValueList evaluate(QValueList[] argumentValues, QValueList resultList) {
      // Defaults to #VALUE!, and a text first argument supplies the error text instead. An omitted
      // argument is detected by identity with the shared empty value list.
      String error = "#VALUE!";
      if (argumentValues.length > 0 && argumentValues[0] != ValueListFactory.cEmptyValueList
          && argumentValues[0].getFirstValue().isString()) {
        error = argumentValues[0].getFirstValue().getStringValue();
      }
      QValue errorValue = ValueFactory.instance().createErrorValue(error);
      resultList.addValue(errorValue);
      return resultList;
    }
    
    public final static String cName = "err";
    
    public String getName() {
      return cName;
    }
    
    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }
    
    public String getDescription() {
      return cDescription;
    }
    
    public static String[] argNameArr = { Messages.getString("Information25") };
    
    public String[] getArgumentNames() {
      return argNameArr;
    }
    
    public static String[] argDocArr = { Messages.getString("Information26") };
    
    public String[] getArgumentDocs() {
      return argDocArr;
    }
    
    public String getSampleMatrix() {
      return "Basic";
    }
  }
  
  public static class IsNA extends Information {
    
    public static String cDescription = Messages.getString("Information28");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue arg_0_v = args[0].getFirstValue();
      // Needs an exact match on #N/A; any other error gives 0.
      boolean result = arg_0_v.isError() && arg_0_v.getErrorValue().equals("#N/A");
      resultList.addValue(ValueFactory.instance().createValue(result ? 1 : 0));
      return resultList;
    }
    
    public final static String cName = "isna";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class IsNonText extends Information {
    
    public static String cDescription = Messages.getString("Information30");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue arg_0_v = args[0].getFirstValue();
      // The complement of IsText: anything not text, including empties and errors, gives 1.
      resultList.addValue(ValueFactory.instance().createValue(arg_0_v.isString() ? 0 : 1));
      return resultList;
    }
    
    public final static String cName = "isnontext";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class IsNumber extends Information {
    
    public static String cDescription = Messages.getString("Information32");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue arg_0_v = args[0].getFirstValue();
      resultList.addValue(ValueFactory.instance().createValue(arg_0_v.isNumber() ? 1 : 0));
      return resultList;
    }
    
    public final static String cName = "isnumber";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class IsText extends Information {
    
    public static String cDescription = Messages.getString("Information34");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue arg_0_v = args[0].getFirstValue();
      resultList.addValue(ValueFactory.instance().createValue(arg_0_v.isString() ? 1 : 0));
      return resultList;
    }
    
    public final static String cName = "istext";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class Number extends Information {
    
    public static String cDescription = Messages.getString("Information36");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue v = args[0].getFirstValue();
      QValue result;
      // Numbers and errors are copied through; text or any other value becomes 0.0.
      if (v.isNumber() || v.isError()) {
        result = ValueFactory.instance().createValue(v);
      } else {
        result = ValueFactory.instance().createValue(0.0);
      }
      resultList.addValue(result);
      return resultList;
    }
    
    public final static String cName = "N";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class NotApplicable extends Function {
    
    public static String cDescription = Messages.getString("Information38");
    
    private static final FunctionParameterType[] cArgumentTypes = {};
    
    public FunctionParameterType[] getArgumentTypes() {
      return cArgumentTypes;
    }
    
    /**
     * Takes no arguments and always returns the #N/A error.
     */
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      resultList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
      return resultList;
    }
    
    public final static String cName = "na";
    
    public String getName() {
      return cName;
    }
    
    public FunctionParameterType getReturnType() {
      return FunctionParameterType.cValue;
    }
    
    public String getDescription() {
      return cDescription;
    }
    
    public String getSampleMatrix() {
      return "Basic";
    }
  }
  
  public static class TypeFn extends Information {
    
    public static String cDescription = Messages.getString("Information41");
    
    /**
     * Example: a three-cell argument gives 64 before any value is inspected. A single number or
     * empty cell gives 1, text gives 2, an error gives 16, and any other kind gives 0.
     */
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      int typeValue = 0;
      if (args[0].size() > 1) {
        typeValue = 64;
      } else {
        QValue arg_0_v = args[0].getFirstValue();
        if (arg_0_v.isNumber() || arg_0_v.isEmpty()) {
          typeValue = 1;
        } else if (arg_0_v.isString()) {
          typeValue = 2;
        } else if (arg_0_v.isError()) {
          typeValue = 16;
        }
      }
      resultList.addValue(ValueFactory.instance().createValue(typeValue));
      return resultList;
    }
    
    public final static String cName = "type";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
  
  public static class ErrorType extends Information {
    
    public static String cDescription = Messages.getString("Information43");
    
    public QValueList evaluate(QValueList[] args, QValueList resultList) {
      QValue argValue = args[0].getFirstValue();
      // Input that is not an error returns #N/A early.
      if (!argValue.isError()) {
        resultList.addValue(ValueFactory.instance().createErrorValue("#N/A"));
        return resultList;
      }
      
      // Example: #DIV/0! maps to 2 and #N/A to 7; an error text not listed here, or a null one,
      // stays 0.
      int result = 0;
      String errValue = argValue.getErrorValue();
      if (errValue != null) {
        if (errValue.equals("#DIV/0!")) {
          result = 2;
        } else if (errValue.equals("#VALUE!")) {
          result = 3;
        } else if (errValue.equals("#NUM!")) {
          result = 6;
        } else if (errValue.equals("#N/A")) {
          result = 7;
        }
      }
      resultList.addValue(ValueFactory.instance().createValue(result));
      return resultList;
    }
    
    public final static String cName = "errortype";
    
    public String getName() {
      return cName;
    }
    
    public String getDescription() {
      return cDescription;
    }
  }
}
