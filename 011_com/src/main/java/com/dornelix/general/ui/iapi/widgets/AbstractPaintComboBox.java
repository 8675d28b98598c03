/*
 * A combo box whose list rows and closed display all show one swatch of the paint returned by
 * getPaint, instead of a per-item value. The renderer hands back the same SwatchComponent for
 * every cell. That component draws an outlined, inset fill of the paint, plain white when there is
 * no paint, and no swatch while the combo is disabled.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.SubxColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A combo-box that displays the value of a selected item and draws paints in
 * the dropdown.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractPaintComboBox<T> extends ComboBox<T> {

    // The component that draws the swatch of color
    protected SwatchComponent swatchRenderer = new SwatchComponent();

    /**
     * Get the paint to draw in this widget.
     */
    protected abstract Paint getPaint();

    public AbstractPaintComboBox(AbstractInspectorAction<T> action) {
        super(action);
        // This replaces whatever renderer the superclass constructor installed; value and index
        // are ignored, so every row paints the same swatch.
        setRenderer(new SwatchRenderer());
    }

    public class SwatchRenderer implements ListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
            return swatchRenderer;
        }
    }

    public class SwatchComponent extends JComponent {

        public SwatchComponent() {
            // 69 by 18 is only a preferred size; drawCell works from the actual bounds the
            // component is given.
            setPreferredSize(new Dimension(69, 18));
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // A disabled combo shows only what super.paintComponent leaves, with no swatch.
            if (AbstractPaintComboBox.this.isEnabled()) {
                drawCell(g);
            }
        }

        public void drawCell(Graphics g) {
            Paint fill = getPaint();
            Rectangle drawRect = getBounds();
            // Drawing on a copy keeps the color changes out of the caller's Graphics, and the
            // finally block disposes the copy even if the fill throws.
            Graphics2D g2d = (Graphics2D) g.create();
            try {
                if (fill != null) {
                    // Only the size of the bounds is kept. The swatch starts at (2,2), takes 8 off
                    // the width and 4 off the height, plus 1 more when the height is odd. At the
                    // preferred 69x18 this gives a 61x14 rectangle, and a height of 19 also gives
                    // 14.
                    drawRect.x = 2;
                    drawRect.y = 2;
                    drawRect.width -= 8;
                    drawRect.height -= 4 + getHeight() % 2;
                    PaintUtilities.convert(fill).fill(g2d, drawRect);

                    g2d.setColor(SubxColors.getArmedMenuItemBorder());
                    g2d.draw(drawRect);

                } else {
                    g2d.setColor(Color.WHITE);
                    g2d.fillRect(0, 0, drawRect.width, drawRect.height);
                }
            } finally {
                g2d.dispose();
            }
        }
    }
}
