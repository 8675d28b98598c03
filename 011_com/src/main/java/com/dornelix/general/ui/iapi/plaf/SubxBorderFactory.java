/*
 * Builds Swing borders that draw a one-pixel outline whose color depends on focus, plus a solid
 * border with a separate width for each side. The two outline colors come from the UIManager keys
 * "borderHighlight" and "borderGrey". They are stored in public static fields, and the getters
 * retry the lookup while a field is still null. The field border finds a text component on or
 * directly inside the painted component and uses that component's editable, enabled and focus
 * state. The combo and button border looks at the painted component's own focus, and the
 * scroll-pane border looks at the viewport's view.
 */
package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Factory object to hand out some shared border instances.
 */
public class SubxBorderFactory {

    /**
     * Read once at class initialization and may be null if the key is not defined yet, so painting
     * reads it through getFocusColor rather than directly.
     */
    public static Color FOCUS_COLOR = UIManager.getColor("borderHighlight");

    public static Color BORDER_COLOR = UIManager.getColor("borderGrey");

    /**
     * Retries the UIManager lookup on each call while the cached value is null. Once it is
     * non-null it is never reloaded, so later changes to the default are not picked up.
     */
    public static Color getFocusColor() {
        if (FOCUS_COLOR == null)
            FOCUS_COLOR = UIManager.getColor("borderHighlight");
        return FOCUS_COLOR;
    }

    /**
     * Uses the same lazy lookup as getFocusColor, for the unfocused outline color.
     */
    public static Color getBorderColor() {
        if (BORDER_COLOR == null)
            BORDER_COLOR = UIManager.getColor("borderGrey");
        return BORDER_COLOR;
    }

    /** Create a rectangular border of the specified color and insets. */
    public static Border createColorBorder(Color color, int top, int left, int bottom, int right) {
        return new ColorBorder(color, top, left, bottom, right);
    }

    /**
     * Create rectangular border that focuses using a text component. If alwaysShow
     * is set the border is also painted for non-editable text components.
     */
    public static Border createFieldBorder(boolean alwaysShow) {
        return new FieldBorder(alwaysShow);
    }

    /**
     * Create rectangular border that focuses using a JComboBox.
     */
    public static Border createFocusableComboBorder() {
        return new FocusableComboBorder();
    }

    /**
     * Create rectangular that focuses like a button.
     */
    public static Border createFocusableButtonBorder(int top, int left, int bottom, int right) {
        // Reuses FocusableComboBorder with caller-given insets, so the button outline appears only
        // while the component is enabled and has focus, like the combo border.
        return new FocusableComboBorder(top, left, bottom, right);
    }

    public static Border createScrollPaneBorder() {
        return new ScrollPaneBorder();
    }

    /**
     * Outline for text fields, or for a container whose direct child is a text component.
     * Read-only text is skipped unless alwaysShow is set.
     */
    static class FieldBorder implements Border {
        private final boolean alwaysShow;

        public FieldBorder(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
        }

        /**
         * Nothing is drawn when no text component is found, or when it is not editable and
         * alwaysShow is false. The Graphics color is restored afterwards.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            findTextComponent(c)
                .filter(comp -> alwaysShow || comp.isEditable())
                .ifPresent(tc -> {
                    Color color = SubxBorderFactory.getBorderColor();
                    // Needs both enabled and focus owner. A text component inside a JViewport
                    // keeps the grey outline unless alwaysShow is set; in that case
                    // ScrollPaneBorder shows focus when the scroll pane uses it.
                    if (tc.isEnabled() && tc.isFocusOwner() && (alwaysShow || !(tc.getParent() instanceof JViewport)))
                        color = SubxBorderFactory.getFocusColor();
                    Color oldColor = g.getColor();
                    g.setColor(color);
                    // drawRect spans width+1 by height+1 pixels, hence the minus one. A 100x20
                    // area is outlined from (x,y) to (x+99,y+19).
                    g.drawRect(x, y, width - 1, height - 1);
                    g.setColor(oldColor);
                });
        }

        /**
         * Adds the one-pixel outline to the text component's margin, so margin 2,4,2,4 becomes
         * 3,5,3,5. If no text component is found, or the margin is null (Optional.map turns null
         * into empty), the result is 1 on every side.
         */
        public Insets getBorderInsets(Component c) {
            return findTextComponent(c)
                .map(JTextComponent::getMargin)
                .map(i -> new Insets(i.top + 1, i.left + 1, i.bottom + 1, i.right + 1))
                .orElseGet(() -> new Insets(1, 1, 1, 1));
        }

        public boolean isBorderOpaque() {
            return false;
        }

        /**
         * Returns comp itself if it is a text component. Otherwise it searches only comp's direct
         * children, not deeper levels, narrowed through CollectionUtilities.restrict, and takes
         * the first one.
         */
        static protected Optional<JTextComponent> findTextComponent(Component comp) {
            if (comp instanceof JTextComponent)
                return Optional.of((JTextComponent) comp);
            return CollectionUtilities.restrict(CollectionUtilities.restrict(Stream.of(comp), Container.class)
                .map(Container::getComponents)
                .flatMap(Arrays::stream), JTextComponent.class)
                .findFirst();
        }
    }

    /**
     * Paints nothing unless the component is enabled and hasFocus, so when unfocused it is just
     * empty space the size of its insets.
     */
    static class FocusableComboBorder implements Border {
        private Insets insets;

        private FocusableComboBorder() {
            this(1, 1, 1, 1);
        }

        private FocusableComboBorder(int top, int left, int bottom, int right) {
            insets = new Insets(top, left, bottom, right);
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (c.isEnabled() && c.hasFocus()) {
                Color oldColor = g.getColor();
                g.setColor(SubxBorderFactory.getFocusColor());
                g.drawRect(x, y, width - 1, height - 1);
                g.setColor(oldColor);
            }
        }

        public Insets getBorderInsets(Component c) {
            // Returns the same Insets object on every call.
            return insets;
        }

        public boolean isBorderOpaque() {
            return false;
        }
    }

    /**
     * Always draws the outline. The color switches to the focus color when the scroll pane's view
     * is an enabled JComponent that owns focus; any other component gets the grey outline.
     */
    static class ScrollPaneBorder implements Border {

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Color color = SubxBorderFactory.getBorderColor();
            if (c instanceof JScrollPane) {
                JScrollPane sp = (JScrollPane) c;
                Component view = sp.getViewport().getView();
                if (view instanceof JComponent) {
                    JComponent tc = (JComponent) view;
                    if (tc.isEnabled() && tc.isFocusOwner())
                        color = SubxBorderFactory.getFocusColor();
                }
            }
            Color oldColor = g.getColor();
            g.setColor(color);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(oldColor);
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(1, 1, 1, 1);
        }

        public boolean isBorderOpaque() {
            return true;
        }
    }

    /**
     * Fills each side as a solid band of its own width, so a side with width 0 gets no paint.
     */
    static class ColorBorder extends AbstractBorder {
        int top;
        int bottom;
        int left;
        int right;
        Color color;

        public ColorBorder(Color color, int top, int left, int bottom, int right) {
            this.color = color;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public Insets getBorderInsets(Component c) {
            // Passes a new zeroed Insets so each caller gets its own object to fill.
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        public Insets getBorderInsets(Component c, Insets insets) {
            insets.left = left;
            insets.top = top;
            insets.right = right;
            insets.bottom = bottom;
            return insets;
        }

        /**
         * For a 100x20 area with left 2, top 1, right 3 and bottom 1: the left band is 2 wide and
         * full height, the top band is 100x1, the right band starts at x+97, and the bottom band
         * starts at y+19. Corners are painted twice.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(color);
            g.fillRect(x, y, left, height);
            g.fillRect(x, y, width, top);
            g.fillRect(x + width - right, y, right, height);
            g.fillRect(x, y + height - bottom, width, bottom);
        }

        public boolean isBorderOpaque() {
            return true;
        }
    }
}
