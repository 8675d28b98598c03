/*
 * Foreground counterpart of HasBackground, with the same hex-string color format and getter/setter
 * pairing.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasForeground
{
    @ScriptVisible( doc = "The foreground color of the receiver in hex format (e.g. blue would be \"#0000FF\")." )
    String getForegroundColor();

    void setForegroundColor( String color );
}
