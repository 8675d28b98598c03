/*
 * Measures and paints the text of a cell in the font of a single format. The height comes from
 * SubxPlainTextCell at the given width. Both painting methods set up antialiasing for the font,
 * replace an Automatic horizontal alignment with the caller's alignment, and then choose between
 * one line and wrapped text. The WrapStyle overload handles only the ONLY_AT_BREAKS case itself;
 * every other case goes to the plain overload.
 */
package com.sytalin.render.internal.general;

import com.sytalin.core.api.QFormat;
import com.dornelix.general.core.api.value.Alignment.HorizontalAlignment;
import com.dornelix.general.core.api.value.Alignment.VerticalAlignment;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.render.api.WrapStyle;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TextRenderer {
    /**
     * The height the text needs in the format's font when it wraps to the width.
     */
    public static int getHeight(Graphics g, String text, QFormat.Single format, int width) {
        Font font = FontUtilities.getFont(format);
        return SubxPlainTextCell.getHeight(g, text, font, width);
    }
    
    /**
     * Renders the text; with ONLY_AT_BREAKS a text without line breaks stays on one line, else it
     * wraps to the width as {@link #renderText(Graphics, String, QFormat.Single, Rectangle, HorizontalAlignment)} does.
     */
    public static void renderText(final Graphics g, String text,
        QFormat.Single format, final Rectangle rect,
        final HorizontalAlignment automaticHorizontalAlignment, final WrapStyle wrap) {
        // indexOf below zero means the text has no line break. A text that has one goes to the
        // wrapping overload even under ONLY_AT_BREAKS.
        if (wrap == WrapStyle.ONLY_AT_BREAKS && text.indexOf('\n') < 0) {
            final Font font = FontUtilities.getFont(format);
            FontUtilities.setupAntialiasing(g, font);
            HorizontalAlignment hAlign = format.getHorizontalAlignment();
            // Automatic defers to the caller, for example an alignment chosen from the value's
            // type.
            if (hAlign == HorizontalAlignment.Automatic)
                hAlign = automaticHorizontalAlignment;
            SubxPlainTextCell.renderSingleLine(g, text, font, rect, hAlign, format.getVerticalAlignment());
        } else {
            renderText(g, text, format, rect, automaticHorizontalAlignment);
        }
    }

    public static void renderText(final Graphics g, String text,
        QFormat.Single format, final Rectangle rect,
        final HorizontalAlignment automaticHorizontalAlignment) {
        
        final Font font = FontUtilities.getFont(format);
        
        FontUtilities.setupAntialiasing(g, font);
        
        VerticalAlignment vAlign = format.getVerticalAlignment();
        HorizontalAlignment hAlign = format.getHorizontalAlignment();
        
        if (hAlign == HorizontalAlignment.Automatic) {
            hAlign = automaticHorizontalAlignment;
        }
        
        // The line height of the format's font, not of the font currently set on g.
        int fontHeight = g.getFontMetrics(font).getHeight();
        
        // A rectangle shorter than one and a half lines has room for only one line. With a font
        // height of 12 the threshold is 18, so a height of 17 paints a single line and a height of
        // 18 wraps.
        if (rect.height < 1.5 * fontHeight) {
            SubxPlainTextCell.renderSingleLine(g, text, font, rect, hAlign, vAlign);
        } else {
            SubxPlainTextCell.renderText(g, text, font, rect, hAlign, vAlign);
        }
    }
}
