/*
 * A formula function that joins its arguments element by element into strings, with a colon
 * between the parts. It appends one string per row to the caller's result list and returns that
 * list.
 */
package com.sytalin.engine.internal.functions.internal;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;

public class InternalConcatenate extends Function {
    public static final String cName = "internalconcatenate";

    public String getName() {
        return cName;
    }


    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cAny;
    }

    private static final FunctionParameterType[] cTypes = {FunctionParameterType.cAny, FunctionParameterType.cRepeat};


    public FunctionParameterType[] getArgumentTypes() {
        return cTypes;
    }

    public String getDescription() {
        return "flexible string concatenation";
    }

    public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
        // The row count is the length of the longest argument, so if every argument is empty,
        // nothing is added.
        int size = 0;
        for (QValueList element : argumentValues) {
            size = Math.max(size, element.size());
        }
        StringBuffer buffer = new StringBuffer();
        for (int ct = 0; ct < size; ct++) {
            buffer.setLength(0);
            for (int i = 0; i < argumentValues.length; i++) {
                if (i > 0) {
                    buffer.append(':');
                }
                // Shorter lists wrap around through the modulo, so arguments [a, b, c] and [x]
                // give a:x, b:x, c:x. An empty list adds no text but still gets its colon.
                if (argumentValues[i].size() > 0) {
                    buffer.append(argumentValues[i].getValue(ct % argumentValues[i].size()).getStringRepresentation());
                }
            }
            result.addValue(ValueFactory.instance().createStringValue(buffer.substring(0)));
        }
        return result;
    }
}
