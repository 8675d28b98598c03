/*
 * Pixel width and height of a visual object, each a getter paired with a setter.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasSize
{
    @ScriptVisible( doc = "The width of this object in pixels." )
    int getWidth();

    void setWidth( int width );

    @ScriptVisible( doc = "The height of this object in pixels." )
    int getHeight();

    void setHeight( int height );
}
