/*
 * A formula function that builds every combination of one value from each argument list, in
 * argument order. Each combination becomes a colon-joined string, added to the caller's result
 * list.
 */
package com.sytalin.engine.internal.functions.internal;

import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.internal.formula.Function;
import com.sytalin.engine.internal.value.ValueFactory;

public class InternalPermute extends Function {
    public static final String cName = "internalpermute";

    public String getName() {
        return cName;
    }


    public FunctionParameterType getReturnType() {
        return FunctionParameterType.cValueList;
    }

    private static final FunctionParameterType[] cTypes = {FunctionParameterType.cValueList, FunctionParameterType.cRepeat};


    public FunctionParameterType[] getArgumentTypes() {
        return cTypes;
    }

    public String getDescription() {
        return "permutes the input lists";
    }

    public QValueList evaluate(QValueList[] argumentValues, QValueList result) {
        StringBuffer buffer = new StringBuffer();
        permute(buffer, argumentValues, 0, result);
        return result;
    }

    /**
     * Depth-first recursion: each level appends one of its values after the prefix built by the
     * levels above, and the level past the last argument emits the whole buffer. For [a, b] and
     * [x, y] the output is a:x, a:y, b:x, b:y, and if any list is empty nothing is emitted.
     */
    private void permute(StringBuffer buffer, QValueList[] argumentValues, int argument, QValueList result) {
        if (argument < argumentValues.length) {
            int start = buffer.length();
            if (argument > 0) {
                buffer.append(':');
                start++;
            }

            QValueList args = argumentValues[argument];
            for (int ct = 0, end = args.size(); ct < end; ct++) {
                // Truncating to start drops the previous sibling value and everything that deeper
                // levels appended after it.
                buffer.setLength(start);
                buffer.append(args.getValue(ct).getStringRepresentation());
                permute(buffer, argumentValues, argument + 1, result);
            }
        } else {
            result.addValue(ValueFactory.instance().createStringValue(buffer.substring(0)));
        }
    }
}
