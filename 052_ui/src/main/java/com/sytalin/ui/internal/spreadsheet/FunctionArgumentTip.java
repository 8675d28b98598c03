/*
 * A tooltip whose HTML text shows a function's name and its argument names, with the argument at
 * the stored index in bold.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.formula.IFunction;

import javax.swing.JToolTip;

public class FunctionArgumentTip extends JToolTip
{
    private IFunction function;
    private String[] arguments;
    private int currentArgument;
    /**
     * Reused for every rebuild and cleared at the start of updateToolTipText.
     */
    private StringBuffer buf;

    public FunctionArgumentTip(IFunction function) {
        this.function = function;
        arguments = function.getArgumentNames();
        currentArgument = 0;
        buf = new StringBuffer();

        // The text is built at once, so a new tip is ready with its first argument bold.
        updateToolTipText();
    }

    /**
     * Returns false and leaves the tip untouched when the text is unchanged. Example: arguments
     * {a, b} with index 1 give "&nbsp;NAME(a, <B>b</B>)". An index past the last argument bolds
     * nothing.
     */
    public boolean updateToolTipText() {
        buf.setLength(0);
        buf.append("<html><body>&nbsp;");
        buf.append(function.getName());
        buf.append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                buf.append(',');
                buf.append(' ');
            }
            if (i == currentArgument)
                buf.append("<B>");
            buf.append(arguments[i]);
            if (i == currentArgument)
                buf.append("</B>");
        }
        buf.append(')');
        buf.append("</body></html>");

        String string = buf.toString();
        if (string.equals(getTipText()))
            return false;

        setTipText(string);
        return true;
    }

    /**
     * Only stores the index; the text changes when updateToolTipText next runs, as refreshTip does
     * before showing the tip.
     */
    public void setArgumentIndex(int argumentIndex) {
        currentArgument = argumentIndex;
    }

    public int getArgumentIndex() {
        return currentArgument;
    }
}
