/*
 * Implements the clearblank formula function, which copies its first argument's values in order
 * and replaces every empty value with a fill value. The fill value is the first value of the
 * optional second argument, or zero when that argument holds no values. The static arrays supply
 * the name, argument kinds and localized docs that the Function accessors return.
 */
package com.sytalin.engine.internal.functions;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.value.ValueListFactory;

public class ClearBlank extends Function
{
  public static final String DESCRIPTION = Messages.getString("ClearBlank_FunctionDescription");
  private static final FunctionParameterType[] ARG_TYPES = {FunctionParameterType.cAny, FunctionParameterType.cOptionalValue};
  private static final String NAME = "clearblank";
  private static final String[] ARG_NAMES = {Messages.getString("ClearBlank_Arg1Name"), Messages.getString("ClearBlank_Arg2Name")};
  private static final String[] ARG_DOCS = {Messages.getString("ClearBlank_Arg1Description"),
      Messages.getString("ClearBlank_Arg2Description")};
  
  @Override
    public FunctionParameterType[] getArgumentTypes() {
        return ARG_TYPES;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String[] getArgumentDocs() {
        return ARG_DOCS;
    }

    @Override
    public String[] getArgumentNames() {
        return ARG_NAMES;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
        if (result == null) {
            // A missing result list is created with the size of the first argument, since exactly
            // one output value is added per input value.
            result = ValueListFactory.instance().createMultipleValueList(argumentValues[0].size());
        }
        
        // Example: values [3, empty, 5] with no second argument give [3, 0, 5]; with a second
        // argument of 9 they give [3, 9, 5].
        QValue empties = argumentValues[1].size() > 0 ? argumentValues[1].getFirstValue() : ValueFactory.cZero;
        
        for (QValue v: argumentValues[0]) {
        	result.add(v.isEmpty() ? empties : v);
        }
    return result;    
  }
    @Override
    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cAny;
    }

    @Override
    public boolean isShortcutEmpties(int argument) {
        return false;
    }
}
