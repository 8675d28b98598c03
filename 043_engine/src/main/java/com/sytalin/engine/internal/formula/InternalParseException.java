package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.formula.parser.ParseException;

/**
 * Subclass of parse exception for use in scenarios where client code
 * needs this exception type.
 */
public class InternalParseException extends ParseException
{
    /**
     * Default constructor
     */
    public InternalParseException()
    {
        super();
    }

    /**
     * Constructor with detail message
     * @param message the message detailing the cause of the exception.
     */
    public InternalParseException(String message)
    {
        // Carries a formatted message, as when addArgument refuses an argument.
        super(message);
    }
}
