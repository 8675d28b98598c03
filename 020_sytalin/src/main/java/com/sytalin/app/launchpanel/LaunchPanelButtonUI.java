/*
 * Button UI for launch-panel buttons that applies the left-panel styling on install and shows
 * keyboard focus by filling the background instead of drawing a focus outline. paintBackground
 * uses the focus fill only when the button is focused and not selected, pressed or under the
 * pointer; every other state uses the inherited painting. Colours come from client properties set
 * by styleLeftPanelButton or by callers that override them afterwards.
 */
package com.sytalin.app.launchpanel;

import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.plaf.SubxButtonUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class LaunchPanelButtonUI extends SubxButtonUI {
    /**
     * Client-property key for the fill used while a button is focused but otherwise idle.
     */
    public static final String FOCUSED_BACKGROUND = "focusedBackground";
    
    /**
     * Also sets the pressed, disabled and rollover backgrounds as client properties, which the
     * inherited painting presumably reads for those states.
     */
    static void styleLeftPanelButton(AbstractButton button) {
        button.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
        button.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, 14));
        button.setFocusPainted(true);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setForeground(LaunchPanelUI.LEFT_TEXT);
        button.setBackground(LaunchPanelUI.LEFT_BACKGROUND);
        button.putClientProperty("Button.pressedBackground", LaunchPanelUI.LEFT_PRESSED);
        button.putClientProperty("Button.disabledBackground", LaunchPanelUI.LEFT_BACKGROUND);
        button.putClientProperty("Button.rolloverBackground", LaunchPanelUI.LEFT_HOVER);
        button.putClientProperty(FOCUSED_BACKGROUND, LaunchPanelUI.LEFT_FOCUS);
    }
    
    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        styleLeftPanelButton(b);
    }
    
    @Override
    protected void paintBackground(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        if (b.isFocusOwner() && !b.isSelected() && !b.getModel().isPressed() && !b.getModel().isRollover()) {
            // An explicit focused colour wins; otherwise a text button gets its background blended
            // 15% towards white.
            if (b.getClientProperty(FOCUSED_BACKGROUND) != null) {
                Color bg = (Color) b.getClientProperty(FOCUSED_BACKGROUND);
                g.setColor(bg);
            }
            else if (isTextButton(b)) {
                Color bg = ColorUtilities.soverColor(b.getBackground(), Color.white, 0.15f);
                g.setColor(bg);
            }
            // Fills the whole button bounds, ignoring borders and insets.
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
        }
        else {
            super.paintBackground(g, c);
        }
    }
    
    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    }

}
