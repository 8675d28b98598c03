/*
 * A FUNCTION syntax node that looks up its function in the global registry by name, both on
 * construction and whenever the token changes. It renders its children either joined by the
 * function name (infix) or as name(arg, arg).
 */
package com.sytalin.ui.internal.spreadsheet.formula;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.internal.formula.GlobalFunctionRegistry;

public class FunctionSTNode extends SyntaxTreeNode {

    /**
     * When the lookup yields null, rendering falls back to call notation.
     */
    IFunction function;

    public FunctionSTNode(String functionName) {
        super(SyntaxTreeNode.Type.FUNCTION, functionName);
        this.function = GlobalFunctionRegistry.instance()
            .getFunctionNamed(functionName);
    }

    @Override
    public void setToken(String token) {
        super.setToken(token);
        // Keeps the looked-up function in step with the name, so rendering follows the new token.
        this.function = GlobalFunctionRegistry.instance()
            .getFunctionNamed(token);
    }

    @Override
    public void setType(SyntaxTreeNode.Type type) {
        // The type stays FUNCTION. The superclass constructor assigns the field directly, so
        // building the node does not reach this throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public String generateTermString() {
        StringBuilder b = new StringBuilder();

        if (function != null && function.isInfix()) {
            // infix notation, ie a+b

            for (int ct = 0; ct < children.size(); ct++) {
                if (ct > 0)
                    b.append(function.getName());
                b.append(children.get(ct).generateTermString());
            }
        } else {

            // A token "SUM" with children A1 and B2 gives "SUM(A1, B2)". This node's own prefix
            // and postFix are not written.
            b.append(getToken());
            b.append('(');
            for (int ct = 0; ct < children.size(); ct++) {
                if (ct > 0)
                    b.append(", ");
                b.append(children.get(ct).generateTermString());
            }
            b.append(')');
        }
        return b.toString();
    }
}
