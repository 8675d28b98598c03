/*
 * A base for components that render one value as a list or combo row. A renderer first calls
 * setup, which stores the list, the value and the selection flag and picks the background and
 * foreground colors. paintComponent then fills the background and hands the value, foreground and
 * full width to the subclass's drawCell, but only while the parent component is enabled.
 * drawTextInCell and getButtonFont help subclasses center labels in the shared button font.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.preferences.FontPreferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Base class for a component that draws a value into a single row of a
 * JList. Subclasses implement drawCell.
 * 
 */
@SuppressWarnings("serial")
public abstract class CellRendererComponent extends JComponent {

    static protected final String noneText = Messages.getString("CellRendererComponent0"); //$NON-NLS-1$

    private static final int cComboWidth = 75;
    private static final int cComboHeight = 18;

    /* instance vars */
    /* for cellRendererComponent */
    protected Object value;

    protected boolean selected;

    protected JList list;

    /* general */
    protected JComponent parentComponent;

    /**
     * Use a fixed preferred size.
     */
    public CellRendererComponent(JComponent parent) {
        parentComponent = parent;
        setPreferredSize(new Dimension(cComboWidth, cComboHeight));
    }

    /**
     * Take the value and colors from the list: must call before drawCell.
     */
    protected void setup(JList list0, Object value0, int index, boolean selected0) {
        list = list0;
        value = value0;
        selected = selected0;
        // Swing passes index -1 when rendering the closed combo box display. That cell stays
        // transparent and keeps the unselected list colors even when it is selected.
        setOpaque(index >= 0);
        if (selected && index >= 0) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
    }

    protected abstract void drawCell(Graphics g, Object value, Color color, int maxWidth);

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // While the parent is disabled, nothing is drawn beyond the superclass painting. setup
        // must have run first so that the value and colors are current.
        if (parentComponent.isEnabled()) {
            Color color;
            g.setColor(getBackground());
            int width = getWidth();
            g.fillRect(0, 0, width, getHeight());
            color = getForeground();
            // drawCell receives the component's full width as maxWidth, so subclasses lay out
            // against that width.
            drawCell(g, value, color, width);
        }
    }

    /**
     * Draw a string centered in the specific dimensions.
     */
    public void drawTextInCell(Graphics g, String text, final int low, final int hi, final int y) {
        Font font = getButtonFont();
        Font oldFont = g.getFont();
        g.setFont(font);

        FontMetrics metrics = g.getFontMetrics();

        int textWidth = metrics.stringWidth(text);
        LineMetrics length = metrics.getLineMetrics(text, g);
        int textHeight = (int) length.getAscent();
        // The text is centered horizontally between low and hi, and y is treated as the vertical
        // center. With low 0, hi 75 and a text width of 31, x is 22; with an ascent of 12 and y of
        // 9, the baseline lands at 14.
        g.drawString(text, low + (hi - low - textWidth) / 2, y + textHeight / 2 - 1);
        // Restoring the old font leaves the caller's Graphics unchanged for later drawing.
        g.setFont(oldFont);
    }

    /**
     * Get the default button font.
     */
    public static Font getButtonFont() {
        // The look and feel's table header font is preferred; the preference default is used only
        // when the look and feel supplies none.
        Font font = UIManager.getFont("TableHeader.font");
        if (font == null)
            font = FontPreferences.getDefaultFont();
        return font;
    }

}
