/*
 * Paints a group of radio buttons with an optional title. A new layout object splits the object
 * area, minus 2-pixel insets, into a title rectangle and a group rectangle according to the label
 * position. paint then draws the title centered in its rectangle and stacks one icon-plus-label
 * row per option down the group rectangle, marking the option equal to the current value. One
 * BasicRadioButtonRenderer draws every row through a translated, clipped copy of the graphics.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.sytalin.canvas.core.iapi.QRadioButtonGroup;
import com.sytalin.canvas.render.internal.Images;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.canvas.render.iapi.BasicComponentWrapperRenderer;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.render.iapi.RenderUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;

public class RadioButtonGroupRenderer extends BasicComponentWrapperRenderer {

    /**
     * Both icons are loaded once per class.
     */
    static Icon selectedIcon = Images.instance().getIcon("radio_selected.png");

    static Icon unselectedIcon = Images.instance().getIcon("radio.png");

    /**
     * Used both as the whole group's margins and as each button row's insets.
     */
    static Insets defaultInsets = new Insets(2, 2, 2, 2);

    /**
     * Holds the rectangles for one render; each call builds a new instance, so no geometry carries
     * over between components.
     */
    static class RadioButtonGroupLayout {
        SubxRectangle viewRect = new SubxRectangle();

        SubxRectangle titleRect = new SubxRectangle();

        SubxRectangle groupRect = new SubxRectangle();

        final QRadioButtonGroup model;

        RadioButtonGroupLayout(QRadioButtonGroup model) {
            this.model = model;
        }

        /**
         * A 104x64 object gives a view at (2,2) sized 100x60, and both the title and group
         * rectangles start from it.
         */
        void doLayout(Graphics g) {
            Font font = FontUtilities.getFont(model);
            FontMetrics fontMetrics = g.getFontMetrics(font);

            String title = model.getLabel();

            Position titlePosition = model.getLabelPosition();

            Insets insets = defaultInsets;
            SubxDimension size = model.getObjectSize();
            viewRect.setRect(0, 0, size.width, size.height);
            viewRect.x = insets.left;
            viewRect.y = insets.top;
            viewRect.width -= (insets.left + insets.right);
            viewRect.height -= (insets.top + insets.bottom);

            titleRect.setRect(viewRect);
            groupRect.setRect(viewRect);

            // Without a title, the title rectangle is emptied and the group rectangle stays equal
            // to the view.
            if (title != null) {
                int h = fontMetrics.getHeight();
                int w = fontMetrics.stringWidth(title);

                WidgetRenderUtilities.layoutLabel(titlePosition, groupRect, titleRect, w, h);

                // After layoutLabel, the group gives up the title's size on the title's side and
                // the title is cut to that size; with the group at y 2, height 60 and a 14-pixel
                // font, TOP leaves it at y 16 with height 46.
                switch (titlePosition) {
                case LEFT:
                    groupRect.x += w;
                    groupRect.width -= w;
                    titleRect.width = w;
                    break;

                case RIGHT:
                    titleRect.x += titleRect.width - w;
                    titleRect.width = w;
                    groupRect.width -= w;
                    break;

                case BOTTOM:
                    titleRect.y += titleRect.height - h;
                    titleRect.height = h;
                    groupRect.height -= h;
                    break;

                case TOP:
                // Any other position is laid out like TOP.
                default:
                    groupRect.y = groupRect.y + h;
                    groupRect.height = groupRect.height - h;
                    titleRect.height = h;
                    break;
                }
            } else {
                titleRect.setRect(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void defaultRenderComponent(Graphics2D graphics, XComponentModelCanvasObject componentObj) {
        QRadioButtonGroup bg = (QRadioButtonGroup) componentObj;

        RadioButtonGroupLayout layout = new RadioButtonGroupLayout(bg);

        layout.doLayout(graphics);
        paint(graphics, bg, layout);
    }

    private void paint(Graphics2D g, QRadioButtonGroup bg, RadioButtonGroupLayout layout) {
        g.setFont(FontUtilities.getFont(bg));
        g.setColor(bg.getForegroundColor());

        // The title is drawn only when a label is set, matching the empty title rectangle doLayout
        // leaves otherwise.
        if (bg.getLabel() != null) {
            paintTitle(g, bg.getLabel(), bg.getLabelPosition(), layout);
        }
        paintRadioButtons(g, bg, layout);
    }

    private void paintTitle(Graphics2D g, String title, Position titlePosition, RadioButtonGroupLayout layout) {
        Rectangle textRect = layout.titleRect.getBounds();

        title = RenderUtilities.layoutContrainedString(title, g, textRect.width);
        int x = 0;
        int y = 0;

        // The clipped, translated copy makes coordinates relative to the title box and keeps long
        // text inside it; it is disposed in finally even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create(textRect.x, textRect.y, textRect.width, textRect.height);
        try {
            FontMetrics fm = g2.getFontMetrics();

            // Top and bottom titles center horizontally, so width 100 and text 40 give x 30; left
            // and right titles center vertically instead.
            if (titlePosition == Position.TOP || titlePosition == Position.BOTTOM) {
                int w = fm.stringWidth(title);
                x += Math.max(0, textRect.width - w) / 2;
            } else {
                int h = fm.getHeight();
                y += Math.max(0, textRect.height - h) / 2;
            }

            g2.drawString(title, x, y + fm.getAscent());
        } finally {
            g2.dispose();
        }
    }

    private void paintRadioButtons(Graphics2D g, QRadioButtonGroup bg, RadioButtonGroupLayout layout) {
        List<String> labels = bg.getLabels();
        QValue selected = bg.getValue();
        // Stays -1 when no option equals the value, and every row then shows the unselected icon;
        // if several options are equal, the first one wins.
        int selectedIndex = -1;

        List<QValue> options = bg.getOptions();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(selected)) {
                selectedIndex = i;
                break;
            }
        }

        Rectangle rect = layout.groupRect.getBounds();

        BasicRadioButtonRenderer buttonRenderer = new BasicRadioButtonRenderer();

        // Rows are drawn through a copy clipped to the group rectangle, so rows past its bottom
        // are cut off.
        Graphics2D g2 = (Graphics2D) g.create(rect.x, rect.y, rect.width, rect.height);

        for (int i = 0; i < options.size(); i++) {

            // Labels are read by the same index as options, so the label list must be at least as
            // long as the option list.
            buttonRenderer.setup(i == selectedIndex ? selectedIcon : unselectedIcon, labels.get(i),
                    FontUtilities.getFont(bg), bg.getForegroundColor(), defaultInsets);

            // Each row is as tall as its preferred height: a 15-pixel font, 13-pixel icons and
            // insets of 2 give 19, so rows start at 0, 19, 38 and so on.
            Dimension preferred = buttonRenderer.getPreferredSize(g2);

            buttonRenderer.setSize(new Dimension(rect.width, preferred.height));
            buttonRenderer.paint(g2);

            // Moving the origin down by the row height puts the next row directly below; the
            // translation lives only on the copy.
            g2.translate(0, preferred.height);
        }

        g2.dispose();
    }
}
