/*
 * Font styling as independent properties, each an annotated getter paired with an unannotated
 * setter. Scripts can change the face, the size and each style flag separately.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasFont
{
    @ScriptVisible( doc = "The font family name." )
    String getFontFace();

    void setFontFace( String face );

    /**
     * The size is a float, so fractional sizes such as 10.5 points can be set.
     */
    @ScriptVisible( doc = "The point size of the font." )
    float getFontSize();

    void setFontSize( float size );

    @ScriptVisible( doc = "True if font is bold." )
    boolean isFontBold();

    void setFontBold( boolean bold );

    @ScriptVisible( doc = "True if font is italic." )
    boolean isFontItalic();

    void setFontItalic( boolean italic );

    @ScriptVisible( doc = "True if font is strikethrough." )
    boolean isFontStrikethrough();

    void setFontStrikethrough( boolean strikethrough );

    @ScriptVisible( doc = "True if font is underlined." )
    boolean isFontUnderline();

    void setFontUnderline( boolean underline );
}
