/*
 * A formula function that returns its single argument unchanged; it differs from forcelist only in
 * its name, its description and in declaring single-value argument and return types.
 */
package com.sytalin.engine.internal.functions.internal;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

public class Slice extends Function {
    public static final String cName = "slice";

    public String getName() {
        return cName;
    }


    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cValue;
    }

    static final FunctionParameterType[] cTypes = {FunctionParameterType.cValue};

    public FunctionParameterType[] getArgumentTypes() {
        return cTypes;
    }


    public String getDescription() {
        return "Forces an aggressively sliced context for nested functions";
    }

    /**
     * The caller's result list is ignored.
     */
    public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
        return argumentValues[0];
    }
}
