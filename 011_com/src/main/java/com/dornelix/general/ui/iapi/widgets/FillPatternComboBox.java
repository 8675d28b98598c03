/*
 * A combo box for choosing a FillPattern that shows each choice as a painted swatch of that
 * pattern instead of text. Its renderer gives each row the pattern's string form as a tooltip. It
 * paints the swatch only while the combo box is enabled and the row has a value.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.paint.Pattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.SubxColors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@SuppressWarnings("serial")
public class FillPatternComboBox extends ComboBox<FillPattern> {

    public FillPatternComboBox(AbstractInspectorAction<FillPattern> action) {
        super(action);
        setRenderer(new SwatchRenderer(this));
    }

    protected class SwatchRenderer extends CellRendererComponent implements ListCellRenderer {

        public SwatchRenderer(JComponent parentComp) {
            super(parentComp);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The inherited setup receives the list, value, index and selection first. A null
            // value clears the tooltip, so a row doesn't keep the tooltip of an earlier pattern.
            setup(list, value, index, isSelected);
            if (value != null) {
                setToolTipText(((FillPattern) value).toString());
            } else {
                setToolTipText(null);
            }
            return this;
        }

        public void drawCell(Graphics g, Object value, Color foreground, int width) {
            if (FillPatternComboBox.this.isEnabled() && value != null) {
                // The pattern is taken from the FillPattern and painted in black.
                Paint patternPaint = PatternPaint.create(
                    Color.BLACK, Pattern.getPatternFromFill((FillPattern) value
                ));
                // Inset 3 px on the left and 1 px at the top. For example, width 100 and height 20
                // give a swatch from x 3 to 93 and y 1 to 18.
                Rectangle swatchArea = new Rectangle(3, 1, width-10, getHeight()-3);
                // Drawing on a copy keeps the paint and color changes out of the caller's
                // Graphics. The finally block disposes the copy even if filling throws.
                Graphics2D g2 = (Graphics2D) g.create();
                try {

                    g2.setPaint(patternPaint);
                    g2.fill(swatchArea);
                    g2.setColor(SubxColors.getArmedMenuItemBorder());
                    g2.draw(swatchArea);
                } finally {
                    g2.dispose();
                }
            } 
        }
    }
}
