/*
 * Shared layout and drawing helpers for widget renderers. layoutLabel splits a component's area
 * between a label and the widget by editing both rectangles in place. renderText then draws the
 * label inside the rectangle that layoutLabel produced, so both calls take the same position and
 * text size. renderSVG draws an SVG scaled into a given box.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.iapi.paint.XSVGInstance;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class WidgetRenderUtilities
{
    /**
     * Gaps between label and widget: the vertical one is used for LEFT and RIGHT, the horizontal
     * one for TOP and BOTTOM.
     */
    private static final int VERTICAL_LABEL_GAP = 8;
    private static final int HORIZONTAL_LABEL_GAP = 6;

    public static void layoutLabel(Position position, SubxRectangle bounds, SubxRectangle labelRect,
                                   double stringWidth, double stringHeight)
    {
        // Expects labelRect to start as a copy of bounds; for TOP with a 14-high label, bounds
        // moves down and shrinks by 20 and labelRect keeps the top 14 rows.
        switch( position )
        {
            case TOP:
                bounds.y += stringHeight + HORIZONTAL_LABEL_GAP;
                bounds.height -= stringHeight + HORIZONTAL_LABEL_GAP;

                labelRect.height = stringHeight;
                break;

            case BOTTOM:
                bounds.height -= stringHeight + HORIZONTAL_LABEL_GAP;
                labelRect.height = stringHeight;
                labelRect.y = labelRect.y + bounds.height + HORIZONTAL_LABEL_GAP;
                break;

            case LEFT:
                bounds.x += stringWidth + VERTICAL_LABEL_GAP;
                bounds.width -= stringWidth + VERTICAL_LABEL_GAP;

                labelRect.width = stringWidth;
                break;

            case RIGHT:
                // The label is right-aligned within the original width before bounds is narrowed,
                // so the widget keeps the left side.
                labelRect.x = labelRect.x + labelRect.width - stringWidth;
                labelRect.width = stringWidth;
                bounds.width -= stringWidth + VERTICAL_LABEL_GAP;
                break;
        }
    }

    public static void renderSVG(Graphics2D graphics, IHasBackground.Single model, XSVGInstance svg, SubxRectangle bound)
    {
        graphics.setPaint(model.getBackgroundColor());

        // Set up scaling using a different graphics that is clipped.
        Graphics2D g2 = (Graphics2D)graphics.create(bound.intX(), bound.intY(), bound.intWidth(), bound.intHeight());
        svg.draw(g2, new SubxRectangle(0, 0, bound.width, bound.height));
        g2.dispose();
    }

    public static void renderText(Graphics2D graphics, String text, Position position, SubxRectangle labelRect,
                                  double stringWidth, double stringHeight)
    {
        FontUtilities.setupAntialiasing(graphics, graphics.getFont());
        FontMetrics fm = graphics.getFontMetrics();

        double x = labelRect.x;
        double y = labelRect.y;

        // Labels above or below are centred across the width, and side labels are centred down the
        // height; negative slack is clamped so the text starts at the edge.
        if( position == Position.TOP || position == Position.BOTTOM )
        {
            x += Math.max((labelRect.width - stringWidth) / 2.0, 0);
        }
        else
        {
            y += Math.max((labelRect.height - stringHeight) / 2.0, 0);
        }

        // drawString takes a baseline, so the ascent is added to the top edge.
        graphics.drawString(text, (float)x, (float)y + fm.getAscent());
    }
}
