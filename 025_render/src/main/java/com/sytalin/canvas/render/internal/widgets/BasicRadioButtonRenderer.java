/*
 * Lays out and paints one icon-plus-label row onto a Graphics, and measures the size such a row
 * needs. Callers set icon, label, font, color and insets (setup does these in one call), set the
 * target size, then call paint; getPreferredSize can be asked first to choose that size. paint
 * takes the size minus the insets as a view rectangle, puts the icon at its left edge centered
 * vertically, gives the width left after the gap to the text, and draws both. The three rectangle
 * fields are scratch state that every paint overwrites, so one instance serves one paint at a
 * time.
 */
package com.sytalin.canvas.render.internal.widgets;

import com.dornelix.render.iapi.RenderUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;

public class BasicRadioButtonRenderer {

    /**
     * Scratch rectangles reused across paint calls; paint rebuilds all three from size and insets
     * each time, so their values between calls carry no meaning.
     */
    private Rectangle viewRect = new Rectangle();

    private Rectangle iconRect = new Rectangle();

    private Rectangle textRect = new Rectangle();

    private Insets insets = new Insets(0, 0, 0, 0);

    private Dimension size = new Dimension();

    /**
     * When true and a selected icon is set, paint draws that icon instead; layout still measures
     * the plain icon, not the selected one.
     */
    private boolean selected;

    private Icon selectedIcon;

    private Icon icon;

    private String label;

    private Font font;

    private Color foreground;

    /**
     * Pixels between icon and text, default 4; paint uses 0 instead when the label is null.
     */
    private int textGap = 4;

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
        resetSizes();
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        resetSizes();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Icon getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(Icon selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setIconTextGap(int gap) {
        this.textGap = gap;
    }

    public int getIconTextGap() {
        return textGap;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /**
     * Sets everything paint needs except size and selection; setInsets runs last and clears the
     * scratch rectangles.
     */
    public void setup(Icon icon, String label, Font font, Color foreground, Insets insets) {
        setIcon(icon);
        setLabel(label);
        setFont(font);
        setForeground(foreground);
        setInsets(insets);
    }

    /**
     * Zeroes the scratch rectangles after size or insets change; paint recomputes them in full, so
     * this only drops stale geometry.
     */
    private void resetSizes() {
        viewRect.setBounds(0, 0, 0, 0);
        iconRect.setBounds(0, 0, 0, 0);
        textRect.setBounds(0, 0, 0, 0);
    }

    public void paint(Graphics g) {
        Font font = getFont();
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics(font);

        Insets insets = getInsets();
        viewRect.x = insets.left;
        viewRect.y = insets.top;
        // With width 100 and left and right insets of 2, the view starts at x 2 and is 96 wide;
        // insets must be non-null here, while getPreferredSize tolerates null.
        viewRect.width = size.width - (insets.right + viewRect.x);
        viewRect.height = size.height - (insets.bottom + viewRect.y);

        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
        textRect.x = textRect.y = textRect.width = textRect.height = 0;

        Icon altIcon = getIcon();

        // The gap is dropped when there is no label, so the text box starts right after the icon;
        // the returned string is the one drawn.
        String text = layoutCompoundLabel(g, getLabel(), altIcon, getLabel() == null ? 0 : getIconTextGap());

        if (altIcon != null) {
            // The selected icon is drawn only when a plain icon is also set, and at the position
            // computed for the plain icon.
            if (isSelected() && getSelectedIcon() != null) {
                altIcon = getSelectedIcon();
            }
            altIcon.paintIcon(null, g, iconRect.x, iconRect.y);
        }

        if (text != null) {
            g.setColor(getForeground());
            // drawString takes a baseline, so the ascent is added to the top of the vertically
            // centered text box.
            g.drawString(text, textRect.x, textRect.y + fm.getAscent());
        }
    }

    /**
     * With view y 2, height 16 and a 13-pixel icon, the icon sits at y 2 + 3/2 = 3; the text
     * starts at view x plus icon width plus gap, takes the remaining width, and is centered on the
     * height of the font paint set.
     */
    private String layoutCompoundLabel(Graphics g, String text, Icon icon, int gap) {

        iconRect.width = (icon != null) ? icon.getIconWidth() : 0;
        iconRect.height = (icon != null) ? icon.getIconHeight() : 0;

        iconRect.y = viewRect.y + Math.max(0, viewRect.height - iconRect.height) / 2;
        iconRect.x = viewRect.x;

        int h = g.getFontMetrics().getHeight();
        textRect.x = iconRect.x + iconRect.width + gap;
        textRect.width = viewRect.width - iconRect.width - gap;
        textRect.height = viewRect.height;
        textRect.y = viewRect.y + Math.max(0, textRect.height - h) / 2;

        return RenderUtilities.layoutContrainedString(text, g, textRect.width);
    }

    /**
     * Example: a 13x13 icon, a label 50 wide and 15 high, gap 4 and insets of 2 give width
     * 13+50+4+2+2 = 71 and height max(15,13)+2+2 = 19. The gap counts only when icon and label
     * both exist, and a missing font falls back to the graphics font.
     */
    public Dimension getPreferredSize(Graphics g) {
        Font font = getFont();
        if (font == null) {
            font = g.getFont();
        }
        FontMetrics fm = g.getFontMetrics(font);

        Dimension size = new Dimension();

        Icon icon = getIcon();
        String label = getLabel();

        int iconWidth = (icon != null) ? icon.getIconWidth() : 0;
        int iconHeight = (icon != null) ? icon.getIconHeight() : 0;

        int labelWidth = (label != null) ? fm.stringWidth(label) : 0;
        int labelHeight = (label != null) ? fm.getHeight() : 0;

        size.height = Math.max(labelHeight, iconHeight);
        size.width = iconWidth + labelWidth;
        if ((icon != null) && (label != null)) {
            size.width += getIconTextGap();
        }

        Insets insets = getInsets();
        if (insets != null) {
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
        }

        return size;
    }
}
