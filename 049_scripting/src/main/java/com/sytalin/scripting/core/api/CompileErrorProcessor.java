package com.sytalin.scripting.core.api;

import org.codehaus.groovy.control.CompilationFailedException;

public class CompileErrorProcessor
{
    /**
     * With three or more colons, keeps the text after the third colon and before the first period
     * that ends a line: "a:b:c: unexpected token x.\ny" gives "Unexpected character x"; periods
     * inside the text (class names) stay.
     */
    public static String process(CompilationFailedException exception)
    {
        String error = exception.getMessage();
        int index = error.indexOf(':');
        index = error.indexOf(':', index + 1);
        index = index < 0 ? -1 : error.indexOf(':', index + 1);
        if (index > 0)
        {
            error = error.substring(index + 1).trim();
        }
        error = error.replace("unexpected token", "Unexpected character");
        index = error.indexOf(".\n");
        if (index > 0)
        {
            error = error.substring(0, index);
        }
        return error;
    }
}
