/*
 * Alignment is handled as plain strings, so scripts need no enum type. Each annotated getter names
 * the accepted values, and its unannotated setter is the write side of the same property.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasAlignment
{
    @ScriptVisible( doc = "The vertical alignment of the receiver - one of \"Top\", \"Bottom\", or \"Middle\"." )
    String getVerticalAlignment();

    void setVerticalAlignment( String alignment );

    @ScriptVisible(
            doc = "The horizontal alignment of the receiver - one of \"Left\", \"Right\", " +
                  "\"Center\", or \"Automatic\"."
    )
    String getHorizontalAlignment();

    void setHorizontalAlignment( String alignment );
}
