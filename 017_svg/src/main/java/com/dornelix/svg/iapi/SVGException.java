/*
 * Checked exception for failures while reading or compiling SVG, optionally carrying the
 * underlying cause.
 */
package com.dornelix.svg.iapi;

public class SVGException extends Exception
{

    public SVGException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SVGException(String message)
    {
        super(message);
    }

}
