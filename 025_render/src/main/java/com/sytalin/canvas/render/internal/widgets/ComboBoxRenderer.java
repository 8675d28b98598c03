/*
 * Paints a closed combo box: the current value's text on the left, cut to fit the space before a
 * down-arrow icon at the right. When the object's single line style is set to no line, a two-tone
 * rounded default border is drawn as well. Text and arrow positions come from the object size, the
 * border thickness and a fixed padding.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QComboBox;
import com.sytalin.canvas.render.internal.Images;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxRoundedRectangularShape;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.render.iapi.RenderUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;

public class ComboBoxRenderer extends BasicComponentWrapperRenderer
{
    /**
     * Arrow icon loaded per renderer instance; its width sets where the text box ends.
     */
    Icon icon = Images.instance().getIcon("down_arrow.png");

    Color defaultBorderColor = new Color(146, 196, 239); // Blue Border
                                                          // Default Color
    Color defaultDarkerBorderColor = new Color(109, 158, 202); // Blue Darker
                                                                // Border
                                                                // Default
                                                                // Color

    @Override
    public void defaultRenderComponent(Graphics2D graphics, XComponentModelCanvasObject componentObj)
    {
        QComboBox model = (QComboBox) componentObj;
        Dimension size = model.getObjectSize().getDimension();

        IHasLine.Single border = componentObj.getInterface(IHasLine.Single.class);
        // Two pixels is assumed when the object exposes no single-line interface.
        int borderSize = 2;
        if (border != null)
        {
            borderSize = border.getLineThickness();
        }
        int padding = 4; // To not touch Border

        // Example: a 120x24 box with border 2 and a 16-pixel icon gives text x 6, y 2, width
        // 120-16-4-4 = 96 and height 20; the arrow then starts at x 102 and ends 2 pixels short of
        // the right edge.
        Rectangle textRect = new Rectangle(borderSize + padding, borderSize, size.width - icon.getIconWidth() - 2
                * borderSize - padding, size.height - 2 * borderSize);

        graphics.setFont(FontUtilities.getFont(model));
        graphics.setColor(model.getForegroundColor());

        QValue value = model.getValue();
        // A null value leaves the text area blank, but the arrow is still drawn.
        if (value != null)
        {
            renderText(graphics, value.getStringRepresentation(), textRect);
        }

        int x = textRect.x + textRect.width;
        int y = textRect.y + Math.max(0, (textRect.height - icon.getIconHeight()) / 2);

        icon.paintIcon(null, graphics, x, y);

        // The default border is drawn only when a line interface exists and reports no line; the
        // inner outline uses the bounds shrunk by one pixel on each side, in the darker color.
        if (border != null && border.getLinePattern() == XLineStyle.LinePattern.cNoLine)
        {
            SubxRectangle bounds = componentObj.getObjectBounds();
            SubxRoundedRectangularShape rect = new SubxRoundedRectangularShape(bounds, new SubxAffineTransform());
            graphics.setColor(defaultBorderColor);
            graphics.draw(rect);
            bounds.grow(-1.0, -1.0);
            rect = new SubxRoundedRectangularShape(bounds, new SubxAffineTransform());
            graphics.setColor(defaultDarkerBorderColor);
            graphics.draw(rect);
        }
    }

    /**
     * Shortens the text to the box width, then centers it vertically: the baseline is the top plus
     * half the spare height plus the ascent.
     */
    private void renderText(Graphics2D graphics, String text, Rectangle textRect)
    {
        text = RenderUtilities.layoutContrainedString(text, graphics, textRect.width);
        FontMetrics fm = graphics.getFontMetrics();
        int y = textRect.y + Math.max(0, textRect.height - fm.getHeight()) / 2 + fm.getAscent();
        graphics.drawString(text, textRect.x, y);
    }
}
