/*
 * A formula function that hands back its single argument unchanged; its only effect lies in
 * declaring one value-list argument and a value-list return type.
 */
package com.sytalin.engine.internal.functions.internal;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;

public class ForceListContext extends Function {
    public static final String cName = "forcelist";

    public String getName() {
        return cName;
    }


    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cValueList;
    }

    static final FunctionParameterType[] cTypes = {FunctionParameterType.cValueList};

    public FunctionParameterType[] getArgumentTypes() {
        return cTypes;
    }


    public String getDescription() {
        return "Forces a list context for nested functions";
    }

    /**
     * The caller's result list is left untouched, and the first argument list itself is returned.
     */
    public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
        return argumentValues[0];
    }
}
