/*
 * A single cell format built from a font, a foreground colour, a background paint and two
 * alignments, none of which can be changed after construction. The font getters are read straight
 * from the Font, so bold, italic, size and family always agree with it. create keeps an existing
 * format's alignments while swapping in a new font and colours.
 */
package com.sytalin.core.iapi;

import com.sytalin.core.api.QFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;

public class SimpleFormat
    implements QFormat.Single
{
    public static QFormat.Single create(QFormat.Single original, Font newFont, Color newForegroundColor, SubxPaint newBackgroundColor) {
        return new SimpleFormat(newFont, newForegroundColor, newBackgroundColor, original.getVerticalAlignment(), original.getHorizontalAlignment());
    }
    
    private final Font font;
    private final Color foreground;
    private final SubxPaint background;
    private Alignment.VerticalAlignment vertical;
    private Alignment.HorizontalAlignment horizontal;
    
    /**
     * Alignment defaults to vertically Middle and horizontally Automatic when none is given.
     */
    public SimpleFormat(Font font, Color foregroundColor, SubxPaint backgroundColor) {
        this(font, foregroundColor, backgroundColor, Alignment.VerticalAlignment.Middle, Alignment.HorizontalAlignment.Automatic);
    }
    
    public SimpleFormat(Font font, Color foregroundColor, SubxPaint backgroundColor, Alignment.VerticalAlignment vertical, Alignment.HorizontalAlignment horizontal) {
        this.font = font;
        this.foreground = foregroundColor;
        this.background = backgroundColor;
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    @Override
    public String getFontFace() {
        // The family name is returned, such as "Dialog", not the font's face name that includes
        // its style.
        return font.getFamily();
    }

    @Override
    public float getFontSize() {
        // getSize2D keeps fractional point sizes, such as 10.5, that getSize would round down.
        return font.getSize2D();
    }

    @Override
    public boolean isFontBold() {
        return font.isBold();
    }

    @Override
    public boolean isFontItalic() {
        return font.isItalic();
    }

    @Override
    public boolean isFontStrikethrough() {
        // Font has no direct getter for strikethrough or underline, so these are read through
        // FontUtilities.
        return FontUtilities.isStrikethrough(font);
    }

    @Override
    public boolean isFontUnderline() {
        return FontUtilities.isUnderline(font);
    }

    @Override
    public SubxPaint getBackgroundColor() {
        return background;
    }

    @Override
    public Color getForegroundColor() {
        return foreground;
    }

    @Override
    public Alignment.VerticalAlignment getVerticalAlignment() {
        return vertical;
    }

    @Override
    public Alignment.HorizontalAlignment getHorizontalAlignment() {
        return horizontal;
    }

}
