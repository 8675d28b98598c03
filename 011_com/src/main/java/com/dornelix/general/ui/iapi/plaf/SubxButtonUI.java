/*
 * Swing button delegate that fills the background itself, chosen by enabled, pressed and rollover
 * state, before BasicButtonUI draws icon and text. Colors are copied from UIDefaults in
 * installDefaults. Per-button client properties under the *_KEY constants can override the
 * disabled, pressed and rollover backgrounds and the pressed and rollover text colors.
 * Toolbar-style buttons (toolbar button classes, or any button whose parent is a JToolBar) derive
 * their fills from the parent's background. Text buttons (non-toolbar with non-empty text) use
 * fixed default colors, and all remaining buttons use their own background.
 */
package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.core.iapi.preferences.SubxLabsPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.AbstractInspectorToolBarButton;
import com.dornelix.general.ui.iapi.widgets.ButtonFactory;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * ButtonUI implementation to change the look of buttons and also enable
 * rollover painting.
 * @see javax.swing.plaf.basic.BasicButtonUI
 */
public class SubxButtonUI extends BasicButtonUI {

    //  These keys can be set as ClientProperties so the button's background and
    //  foreground colors can be override normal L&F rendering when in various states.
    public static final String DISABLED_BACKGROUND_KEY = "Button.disabledBackground";
    public static final String ROLLOVER_BACKGROUND_KEY = "Button.rolloverBackground";
    public static final String PRESSED_BACKGROUND_KEY = "Button.pressedBackground";
    public static final String ROLLOVER_FOREGROUND_KEY = "Button.rolloverForeground";
    public static final String PRESSED_FOREGROUND_KEY = "Button.pressedForeground";

    /**
     * Cached per delegate by installDefaults and shared by the paint methods; each stays null
     * until installDefaults runs or if its key is missing.
     */
    private Color disabledButtonBackground;
    private Color disabledButtonForeground;
    private Color defaultBackground;
    /**
     * Fill for a rolled-over text button.
     */
    private Color activeColor;
    /**
     * Serves both as the pressed fill for text buttons and as the focus outline color.
     */
    private Color focusColor;

    /**
     * Each component gets a new delegate, so the cached colors belong to that one button.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SubxButtonUI();
    }

    @Override protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);

        UIDefaults defaults = UIManager.getDefaults();

        activeColor = defaults.getColor("Button.activeBackground");

        disabledButtonBackground = defaults.getColor("Button.disabledBackground");
        disabledButtonForeground = defaults.getColor("Button.disabledForeground");

        defaultBackground = defaults.getColor("Button.background");

        // Setup toolbar style buttons 
        if (isToolbarStyleButton(b))
            b.setForeground(defaults.getColor("toolbarButtonText"));

        focusColor = defaults.getColor("Button.highlight");

        // Setup rollover events
        b.setRolloverEnabled(true);
    }

    /**
     * Depends on the current parent, so a button counts as toolbar-style only once it is inside a
     * JToolBar. A button that is not yet in a toolbar when installDefaults runs does not get the
     * toolbar text color there.
     */
    public boolean isToolbarStyleButton(AbstractButton button) {
        return button instanceof AbstractInspectorToolBarButton
            || button.getParent() instanceof JToolBar
            || button instanceof ButtonFactory.ToolbarStyleButton;
    }

    public boolean isTextButton(AbstractButton button) {
        // An icon-only button, or a toolbar button that has text, is not a text button.
        return !isToolbarStyleButton(button) && button.getText() != null && button.getText().length() > 0;
    }

    /**
     * Compares by identity with the root pane's "initialDefaultButton" client property. A button
     * that is not in a root pane is never treated as the default.
     */
    public boolean isDefaultButton(AbstractButton button) {
        JRootPane rootPane = SwingUtilities.getRootPane(button);
        if (rootPane != null) {
            return rootPane.getClientProperty("initialDefaultButton") == button;
        }
        return false;
    }

    /**
     * The background goes first so the icon and text painted by super.paint land on top of it.
     */
    @Override public void paint(Graphics g, JComponent c) {
        FontUtilities.setupAntialiasing(g, c.getFont());
        paintBackground(g, c);
        super.paint(g, c);
    }

    //  Define the background. This is typically called by a UI delegate
    //  prior to actually painting a button.
    protected void paintBackground(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton)c;

        // An unfilled button stays transparent unless the experimental UX preference is on. Even
        // then, only an enabled button without a rollover icon gets a pressed or rollover fill.
        if(!b.isContentAreaFilled()) {
            if(SubxLabsPreferences.getPreferences().isUseExperimentalUX()) {
                if(b.isEnabled() && b.getRolloverIcon() == null) {
                    if(buttonIsPressed(b))
                        paintButtonPressed(g, b);
                    else if(b.getModel().isRollover())
                        paintButtonRollover(g, b);
                }
            }
        }

        else {
            // Disabled wins over pressed, and pressed wins over rollover. A selected toggle button
            // counts as pressed, so it keeps the pressed fill while hovered.
            if(!b.isEnabled())
                paintButtonDisabled(g, b);
            else if (buttonIsPressed(b))
                paintButtonPressed(g, b);
            else if (b.getModel().isRollover())
                paintButtonRollover(g, b);

            // Make sure the button has a background. Toolbar buttons should
            // always use the parent's background.
            else if (isTextButton(b)) {
                // An explicitly set background wins; otherwise the cached Button.background
                // default is used.
                if (b.isBackgroundSet()) {
                    g.setColor(b.getBackground());
                    g.fillRect(0, 0, b.getWidth(), b.getHeight());
                }
                else {
                    g.setColor(defaultBackground);
                    g.fillRect(0, 0, b.getWidth(), b.getHeight());
                }
            }
            else {
                // Toolbar buttons take the parent's color so they blend into the bar; other icon
                // buttons use their own background.
                Color bg = isToolbarStyleButton(b) ? b.getParent().getBackground() : b.getBackground();
                g.setColor(bg);
                g.fillRect(0, 0, b.getWidth(), b.getHeight());
            }
        }
    }

    /**
     * Button is disabled, so paint a blank background.
     */
    private void paintButtonDisabled(Graphics g, AbstractButton b) {
        // Toolbar buttons ignore DISABLED_BACKGROUND_KEY and always use the parent's background.
        Color bg;
        if (isToolbarStyleButton(b))
            bg = b.getParent().getBackground();
        else {
            if(b.getClientProperty(DISABLED_BACKGROUND_KEY) != null)
                bg = (Color)b.getClientProperty(DISABLED_BACKGROUND_KEY);
            else
                bg = disabledButtonBackground;
        }
        g.setColor(bg);
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
    }

    /**
     * Button is pressed, so paint a highlight to make it darker or paint custom
     * button background.
     */
    @Override protected void paintButtonPressed(Graphics g, AbstractButton b) {
        // BasicButtonUI.paint also calls this method when the model is armed and pressed. This
        // guard, matching paintBackground, keeps unfilled buttons transparent in that call too.
        if (!b.isContentAreaFilled() && !(SubxLabsPreferences.getPreferences().isUseExperimentalUX()
                && b.isEnabled() && b.getRolloverIcon() == null))
            return;

        // The client property wins; then text buttons use focusColor; all others use a darkened
        // base color.
        if(b.getClientProperty(PRESSED_BACKGROUND_KEY) != null) {
            Color bg = (Color)b.getClientProperty(PRESSED_BACKGROUND_KEY);
            g.setColor(bg);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
        }

        else if (isTextButton(b)) {
            g.setColor(focusColor);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
        }
        else {
            // Toolbar buttons darken the parent's background through ColorUtilities.darker with
            // 0.90; other icon buttons darken their own background with 0.80.
            Color darker;
            if (isToolbarStyleButton(b))
                darker = ColorUtilities.darker(b.getParent().getBackground(), 0.90f);
            else
                darker = ColorUtilities.darker(b.getBackground(), 0.80F);

            g.setColor(darker);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
        }
    }

    /**
     * Button has rollover, so paint a highlight to make it brighter or paint
     * custom button background.
     */
    protected void paintButtonRollover(Graphics g, AbstractButton b) {
        // Same priority as the pressed case: client property first, then activeColor for text
        // buttons, then a blend for everything else.
        if(b.getClientProperty(ROLLOVER_BACKGROUND_KEY) != null) {
            Color bg = (Color)b.getClientProperty(ROLLOVER_BACKGROUND_KEY);
            g.setColor(bg);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
        }

        else if(isTextButton(b)) {
            g.setColor(activeColor);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());
        }
        else {
            // Blends the base color with light gray for toolbar buttons, or with white for other
            // buttons, through ColorUtilities.soverColor at 0.25.
            Color bg = isToolbarStyleButton(b) ? b.getParent().getBackground() : b.getBackground();
            Color otherColor = isToolbarStyleButton(b) ? Color.LIGHT_GRAY : Color.WHITE;
            bg = ColorUtilities.soverColor(bg, otherColor, 0.25f);
            g.setColor(bg);
            g.fillRect(0, 0, b.getWidth(), b.getHeight());

            //  Draw the rollover icon, if present.
            Icon icon = b.getRolloverIcon();
            // Drawn only in the blended branch, at the top-left corner inside the button's insets.
            if(icon != null) {
                Insets i = b.getInsets();
                icon.paintIcon(b, g, i.left, i.top);
            }
        }
    }

    /**
     * Paint a gradient from top to bottom.
     */
    protected void paintGradient(Graphics g, AbstractButton b, Color top, Color bottom) {
        // The gradient runs down the horizontal center, with the top color at y 0 and the bottom
        // color at the button height.
        Point pt1 = new Point(b.getWidth() / 2, 0);
        Point pt2 = new Point(b.getWidth() / 2, b.getHeight());
        GradientPaint paint = new GradientPaint(pt1, top, pt2, bottom);
        ((Graphics2D)g).setPaint(paint);
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
    }

    /**
     * && binds tighter than ||, so this means pressed, or armed, or (toggle model and selected).
     */
    private static boolean buttonIsPressed(AbstractButton b) {
        return b.getModel().isPressed()
            || b.getModel().isArmed()
            || b.getModel() instanceof JToggleButton.ToggleButtonModel
            && ((JToggleButton.ToggleButtonModel)b.getModel()).isSelected();
    }

    @Override protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics(c.getFont());

        // No text shadow
        if (model.isEnabled()) {
            // While pressed or rolled over, the matching client-property color is used only if it
            // is set; otherwise the button's foreground is used.
            if (buttonIsPressed(b) && b.getClientProperty(PRESSED_FOREGROUND_KEY) != null)
                g.setColor((Color)b.getClientProperty(PRESSED_FOREGROUND_KEY));
            else if(b.getModel().isRollover() && b.getClientProperty(ROLLOVER_FOREGROUND_KEY) != null)
                g.setColor((Color)b.getClientProperty(ROLLOVER_FOREGROUND_KEY));
            else
                g.setColor(b.getForeground());

            // Enabled text moves by the base class's text shift offset. Disabled text is drawn
            // without the shift, in the cached disabled foreground.
            g.drawString(text, textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent() + getTextShiftOffset());
        } else {
            g.setColor(disabledButtonForeground);
            g.drawString(text, textRect.x, textRect.y + fm.getAscent());
        }
    }
    
    @Override protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        // Draws the focus outline with UIUtilities.drawBorder in focusColor, with 2 as its final
        // argument.
        UIUtilities.drawBorder(g, b, focusColor, b.getWidth(), b.getHeight(), 2);
    }
}
