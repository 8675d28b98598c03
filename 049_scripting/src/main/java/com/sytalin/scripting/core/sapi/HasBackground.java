/*
 * Background color as a hex string; the setter is the write side of the annotated getter.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasBackground
{
    @ScriptVisible( doc = "The background color of the receiver in hex format (e.g. blue would be \"#0000FF\")." )
    String getBackgroundColor();

    void setBackgroundColor( String color );
}
