/*
 * Draws a toggle-switch widget. An optional label is first laid out beside the switch with
 * WidgetRenderUtilities. A pill-shaped track, a round knob and an on/off caption are then painted,
 * centred, inside the largest 2:1 box that fits the remaining bounds. The on state, the enabled
 * flag and the scale are computed once in render and passed to the three draw helpers. These
 * helpers share one copied Graphics2D, so their font and colour changes stay off the caller's
 * context.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Objects;

import javax.swing.UIManager;

public class ToggleSwitchRenderer extends BasicComponentWrapperRenderer
{
    /**
     * Track and caption colours for each state; when disabled, every part uses disabledColor and
     * is outlined rather than filled.
     */
    private final static Color offBackground = Color.decode("#CCCCCC");
    private final static Color offForeground = Color.decode("#666666");

    private final static Color onBackground = Color.decode("#5EBC5E");
    private final static Color onForeground = Color.WHITE;

    private final static Color disabledColor = Color.white.darker();

    @Override
    protected void renderComponent(Graphics2D graphics, XComponentModelCanvasObject object, XAnonymousPropertyStore renderProperties)
    {
        QToggleSwitch model = (QToggleSwitch)object;
        SubxRectangle bounds = model.getObjectBounds();
        String text = model.getLabel();

        if( text != null && text.length() > 0 )
        {
            graphics.setFont(FontUtilities.getFont(model));
            FontMetrics fontMetrics = graphics.getFontMetrics();

            Rectangle2D stringBounds = fontMetrics.getStringBounds(text, graphics);

            // Cloned before layoutLabel edits bounds, so the label area starts as the full
            // component area and is cut down to the label's strip.
            SubxRectangle labelRect = bounds.clone();
            Position position = model.getLabelPosition();

            int h = fontMetrics.getHeight();
            int w = fontMetrics.stringWidth(text);

            // Shrinks bounds by the label size plus a gap on the labelled side, so the switch
            // drawn next fills only what remains.
            WidgetRenderUtilities.layoutLabel(position, bounds, labelRect, w, h);

            render(graphics, model, bounds);

            // Render text.
            graphics.setColor(model.canSetValue() ? model.getForegroundColor(): disabledColor);
            WidgetRenderUtilities.renderText(graphics, model.getLabel(), position, labelRect, stringBounds.getWidth(), stringBounds.getHeight());
        }
        else
        {
            render(graphics, model, bounds);
        }
    }

    private void render(Graphics2D graphics, QToggleSwitch model, SubxRectangle bounds)
    {
        // Works on a copy so the font and colours set below don't leak back to the caller; the
        // copy is disposed at the end.
        Graphics2D g = (Graphics2D)graphics.create();

        // On means the value is non-null, non-empty and differs from the off value, so any other
        // value counts as on.
        boolean on = model.getValue() != null && !model.getValue().isEmpty()
                && !Objects.equals(model.getValue(), model.getOffValue());
        boolean enabled = model.canSetValue();

        // Deal with scaling first
        double width = bounds.getWidth();
        double height = bounds.getHeight();

        // Fits a 2:1 box inside the bounds: 100x30 is too wide (100 > 60), so width becomes 60 and
        // height stays 30; 40x30 gives height 20.
        boolean useWidth = width <= (2 * height );

        if(useWidth)
            height = width / 2;
        else
            width = height * 2;

        // Base metrics on a 48 x 24 switch.
        double scale = width / 48;
        // Caption size is 8 at the 48x24 base and never below 6; at width 60 the scale is 1.25 and
        // the size is 10.
        float fontSize = Math.max(6, (float)(8 * scale));

        Font font = UIManager.getFont("Label.font");
        font = font.deriveFont(Font.BOLD, fontSize);

        g.setFont(font);

        // Centres the 2:1 box; for 100x30 the x offset is (100 - 60) / 2 = 20.
        double x = bounds.x + ( (bounds.getWidth() - width) / 2);
        double y = bounds.y + ( (bounds.getHeight() - height) / 2);

        SubxRectangle drawRect = new SubxRectangle(x, y, width, height);

        // The track is painted first so the knob and caption sit on top of it.
        drawOval(g, drawRect, scale, on, enabled);
        drawCircle(g, drawRect, scale, on, enabled);
        drawText(g, drawRect, scale, on, enabled);
        
        g.dispose();
    }

    private void drawCircle(Graphics2D g, SubxRectangle rect, double scale, boolean selected, boolean enabled)
    {
        // Inset of the knob from the track edge, at least one pixel; at scale 1 it is 2, giving a
        // 20-pixel knob in a 24-high track.
        double border = Math.max(1, 2 * scale);

        g.setColor(enabled ? onForeground : disabledColor);

        // On puts the knob at the right end: in a 48x24 track with border 2 its left edge is x +
        // 26, and off puts it at x + 2.
        double x;

        if(selected)
            x = rect.x + rect.width - rect.height + border;
        else
            x = rect.x + border;

        Ellipse2D e = new Ellipse2D.Double(x, rect.y + border, rect.height - 2*border, rect.height - 2*border);

        if( enabled )
            g.fill(e);
        else
            g.draw(e);
    }

    private void drawOval(Graphics2D g, SubxRectangle rect, double scale, boolean selected, boolean enabled)
    {
        g.setColor(enabled ? (selected ? onBackground : offBackground) : disabledColor);

        // An arc size equal to the height rounds each end into a full semicircle.
        RoundRectangle2D rr = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height,
                                                          rect.height, rect.height);

        if( enabled )
            g.fill(rr);
        else
            g.draw(rr);
    }

    private void drawText(Graphics2D g, SubxRectangle rect, double scale, boolean selected, boolean enabled)
    {
        // Don't render at all if it will be too small.
        if( scale < .6 )
            return;

        FontUtilities.setupAntialiasing(g, g.getFont());

        // The caption sits in the half not covered by the knob: left when on, right when off.
        String text = selected ? Messages.getString("ToggleSwitchRenderer.OnButton")
                               :  Messages.getString("ToggleSwitchRenderer.OffButton");

        FontMetrics fontMetrics = g.getFontMetrics();

        g.setColor(enabled ? (selected ? onForeground : offForeground) : disabledColor);

        int stringWidth = fontMetrics.stringWidth(text);

        // No room to squeeze the text in.
        if( stringWidth > rect.height )
            return;

        // Both branches centre the text in a square as wide as the height, shifted 2*scale toward
        // the track's middle; only the on branch clamps the centring offset at zero.
        int x;

        if( selected )
            x = (int)(rect.x + 2*scale + Math.max(0, (rect.height - stringWidth) / 2.0));
        else
            x = (int)(rect.x - 2*scale + rect.height + ((rect.height - stringWidth) / 2.0));

        // Centres the text box on the track's midline, then adds the ascent to get the baseline.
        int y = (int) (rect.y + rect.height / 2.0 - fontMetrics.getHeight() / 2 + fontMetrics.getAscent());

        g.drawString(text, x, y);
    }
}
