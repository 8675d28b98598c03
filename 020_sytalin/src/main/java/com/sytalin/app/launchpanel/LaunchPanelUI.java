/*
 * Reads the launch panel's colors from UIManager into constants and applies them, with fonts
 * derived from the look and feel's label font, to separators, labels and buttons. The style
 * methods set properties on components the caller has already created; createHorizontalSeparator
 * builds its own. Colors are looked up once, when the class loads, so the look and feel must
 * define the LaunchPanel keys before any member is used. A later look-and-feel switch leaves these
 * constants unchanged.
 */
package com.sytalin.app.launchpanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class LaunchPanelUI
{
    /**
     * Each constant is null if its key is missing from the UIManager defaults at class load, and
     * the style methods then pass that null on to the components.
     */
    public static final Color RIGHT_BACKGROUND = getColor("LaunchPanel.rightPanelBackground");
    public static final Color LEFT_BACKGROUND  = getColor("LaunchPanel.leftPanelBackground");
    public static final Color LEFT_DIVIDER     = getColor("LaunchPanel.leftPanelDivider");
    public static final Color LEFT_HOVER       = getColor("LaunchPanel.leftPanelHover");
    public static final Color LEFT_FOCUS       = getColor("LaunchPanel.leftPanelFocus");
    /**
     * The pressed state has no key of its own and shares the focus color.
     */
    public static final Color LEFT_PRESSED     = LEFT_FOCUS;
    public static final Color EDITION_TEXT = getColor("LaunchPanel.editionText");
    public static final Color LEFT_TEXT = getColor("LaunchPanel.leftPanelText");
    public static final Color NAVIGATION_HOVER_FG = getColor("LaunchPanel.NavigationHoverForeground");
    public static final Color NAVIGATION_PRESSED_FG = getColor("LaunchPanel.NavigationPressedForeground");
    public static final Color NAVIGATION_TEXT = getColor("LaunchPanel.NavigationText");
    public static final Color NAVIGATION_FOCUS_BG = getColor("LaunchPanel.NavigationFocus");
    public static final Color RIGHT_TEXT = getColor("LaunchPanel.RightPanelText");
    public static final Color SCROLL_SEPARATOR = getColor("LaunchPanel.scroll");

    public static final Color BUYNOW_BACKGROUND = getColor("LaunchPanel.BuyNow.background");
    public static final Color BUYNOW_FOCUS  = getColor("LaunchPanel.BuyNow.focus");
    public static final Color BUYNOW_HOVER   = getColor("LaunchPanel.BuyNow.hover");
    /**
     * Reads the same key as BUYNOW_FOCUS, so the pressed and focused states share one color.
     */
    public static final Color BUYNOW_PRESSED = getColor("LaunchPanel.BuyNow.focus");

    public static final Color LINK_COLOR = getColor("LaunchPanel.Link.hover");



    /**
     * Starts from Label.font and changes only style and size, so the font family follows the
     * installed look and feel; the int size is widened to the float overload.
     */
    public static Font getControlFont(int fontStyle, int fontSize)
    {
        return UIManager.getFont("Label.font").deriveFont(fontStyle, fontSize);
    }

    public static Color getColor(String name)
    {
        Color result = UIManager.getColor(name);
        // Copies RGB and alpha into a plain Color, so the value is not a UIResource and a
        // look-and-feel update on the component keeps it; a missing key stays null.
        return result == null ? result : new Color(result.getRGB(), true);
    }

    public static JSeparator createHorizontalSeparator() {
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setForeground(LEFT_DIVIDER);
        separator.setBackground(LEFT_DIVIDER);
        return separator;
    }

    public static void styleLeftAppVersionLabel(JLabel label) {
        label.setFont(getControlFont(Font.PLAIN, 26));
        label.setForeground(LEFT_TEXT);
    }

    public static void styleEditionLabel(JLabel edition)
    {
        edition.setFont(getControlFont(Font.PLAIN, 16));
        edition.setForeground(EDITION_TEXT);
    }

    public static void styleBuyNowButton(JButton buyNowButton, int fontSize)
    {
        buyNowButton.setFont(getControlFont(Font.PLAIN, fontSize));

        // These client properties are read by the installed look and feel rather than by core
        // Swing; the disabled state reuses the normal background.
        buyNowButton.putClientProperty("Button.rolloverBackground", BUYNOW_HOVER);
        buyNowButton.putClientProperty("Button.pressedBackground", BUYNOW_PRESSED);
        buyNowButton.putClientProperty("Button.disabledBackground", BUYNOW_BACKGROUND);
        buyNowButton.putClientProperty("focusedBackground", BUYNOW_FOCUS);

        buyNowButton.setBackground(BUYNOW_BACKGROUND);
    }

    public static void styleLogoutPanel(JPanel menu, JButton logoutButton)
    {
        menu.setBorder(BorderFactory.createEmptyBorder());
        menu.setBackground(RIGHT_BACKGROUND);
        logoutButton.setFont(getControlFont(Font.PLAIN, 14));
        logoutButton.setFocusPainted(false);
        logoutButton.setBackground(RIGHT_BACKGROUND);
        logoutButton.setHorizontalAlignment(SwingConstants.LEFT);
        logoutButton.setForeground(NAVIGATION_TEXT);
        // Hover and press both use textHighlight, looked up on every call instead of being cached
        // like the constants.
        logoutButton.putClientProperty("Button.rolloverBackground", getColor("textHighlight"));
        logoutButton.putClientProperty("Button.pressedBackground", getColor("textHighlight"));
    }


    public static void styleNavigationButton(AbstractButton newsButton) {
        newsButton.setBorder(BorderFactory.createEmptyBorder());
        // With no border and no content-area fill, hover and press show only through the
        // foreground client properties below and the focus background.
        newsButton.setContentAreaFilled(false);
        newsButton.setFont(getControlFont(Font.PLAIN, 14));
        newsButton.setFocusPainted(true);
        newsButton.setHorizontalAlignment(SwingConstants.LEFT);
        newsButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        newsButton.setForeground(NAVIGATION_TEXT);

        newsButton.putClientProperty("Button.rolloverForeground", NAVIGATION_HOVER_FG);
        newsButton.putClientProperty("Button.pressedForeground", NAVIGATION_PRESSED_FG);
        newsButton.putClientProperty("focusedBackground", NAVIGATION_FOCUS_BG);
        newsButton.setVerticalTextPosition(SwingConstants.CENTER);
        // Places the text to the left of any icon.
        newsButton.setHorizontalTextPosition(SwingConstants.LEFT);
    }



}
