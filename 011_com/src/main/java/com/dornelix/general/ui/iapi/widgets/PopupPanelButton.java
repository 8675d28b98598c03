/*
 * A button that opens and closes a popup panel through the shared SubxPopupWidgetFactory. The
 * popup is placed just below the button with its right edge near the button's right edge. Text
 * buttons are styled like a combo box, with a down triangle painted at the right, and their
 * preferred width grows to fit it. Icon buttons are transparent and borderless. update() refreshes
 * the popup panel and, when a text supplier exists, reloads the label from it. Each constructor
 * assigns popup before calling update(), because update() calls popup.update().
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PopupPanelButton extends JButton implements IUpdatable {
    // *--- FEATURES --------------------------------------------------------------------*
    // *---------------------------------------------------------------------------------*

    private Supplier<String> textGetter;

    /**
     * The panel that will actually appear when the PopupPanelButton is clicked.
     */
    private UpdatablePanel popup;

    // *--- CONSTRUCTORS AND INITIALIZERS -----------------------------------------------*
    // *---------------------------------------------------------------------------------*

    public PopupPanelButton(Supplier<String> textGetter, UpdatablePanel popup) {
        // The action's first label comes straight from the supplier. textGetter is stored
        // afterwards, and update() later reads it again.
        setAction(new SimpleAction(textGetter.get(), this::showPopup));
        this.textGetter = textGetter;
        this.popup = popup;
        this.popup.setBorder(LineBorder.createGrayLineBorder());
        setHorizontalTextPosition(LEFT);
        setHorizontalAlignment(LEFT);
        style();
        update();
    }

    /**
     * No text supplier is kept on this path, so update() only refreshes the popup and never
     * changes the button's text.
     */
    public PopupPanelButton(Icon icon, UpdatablePanel popup) {
        setAction(new SimpleAction(icon, this::showPopup));
        this.popup = popup;
        style();
        update();
    }


    private void style() {
        // The button does not take part in focus traversal.
        setFocusable(false);

        // Icon-only buttons are drawn transparent and borderless; text buttons
        // take the combo box colors and border so they look like a JComboBox.
        if (getText() == null) {
            setOpaque(false);
            setBackground(ColorUtilities.cTransparent);
            setBorder(null);
        } else {
            setBackground(UIManager.getColor("ComboBox.background"));
            if (Platform.isOSX()) {
                setBorder(new EmptyBorder(4, 4, 4, 4));
            } else {
                setBorder(UIManager.getBorder("ComboBox.border"));
            }
        }
        setForeground(UIManager.getColor("ComboBox.foreground"));
        setMargin(UIManager.getInsets("ComboBox.padding"));

        // Use the shadow color for the rollover and pressed backgrounds.
        putClientProperty("Button.rolloverBackground", UIManager.getColor("controlShadow"));
        putClientProperty("Button.pressedBackground", UIManager.getColor("controlShadow"));

        setIconTextGap(11);
    }

    @Override
    public void update() {
        popup.update();
        if (textGetter != null) {
            setText(textGetter.get());
        }
    }

    // *--- GUTS ------------------------------------------------------------------------*
    // *---------------------------------------------------------------------------------*
    private void showPopup() {
        // isShowingPopup is true while the shared factory shows any popup, not only this one, so
        // this click hides the current popup as cancelled instead of opening a new one.
        if (isShowingPopup()) {
            hidePopup(true);
        } else {
            // The popup is placed 2 pixels in from the button's right edge, directly below it.
            // Example: with a button 120 wide and a popup 200 wide, the point is (-82, height) in
            // button coordinates, which is then converted to screen coordinates.
            Point location = new Point(getWidth() - popup.getPreferredSize().width - 2, getHeight());
            SwingUtilities.convertPointToScreen(location, PopupPanelButton.this);
            SubxPopupWidgetFactory.getSharedInstance().showPopup(this, popup, location, null, null);
        }
    }

    private void hidePopup(boolean cancel) {
        SubxPopupWidgetFactory.getSharedInstance().hidePopup(cancel);
    }

    protected boolean isShowingPopup() {
        return SubxPopupWidgetFactory.getSharedInstance().isCurrentlyShowingAPopup();
    }

    // *--- GUI COMPONENT IMPLEMENTATION ------------------------------------------------*
    // *---------------------------------------------------------------------------------*

    @Override
    public Dimension getPreferredSize() {
        Dimension superSize = super.getPreferredSize();
        if (getText() == null) {
            return superSize;
        }
        // Uses the same triangle formula as paintComponent, with 2 as the minimum. Example: for a
        // 90x25 preferred size, min(21/3, 86/3) = 7, so the width grows by the icon-text gap of
        // 11, plus 7, plus twice the right inset.
        int triangleSize = Math.max(Math.min((superSize.height - 4) / 3, (superSize.width - 4) / 3), 2);
        return new Dimension(superSize.width + getIconTextGap() + triangleSize + 2 * getInsets().right,
                superSize.height);
    }

    // Text buttons get a drop-down triangle at their right edge.
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (getText() == null) {
            return;
        }

        int w = getSize().width;
        int h = getSize().height;
        // The formula matches getPreferredSize but uses the actual size, so the triangle scales
        // with the real height. It is centred vertically and set in from the right by its size
        // plus twice the right inset.
        int size = Math.max(Math.min((h - 4) / 3, (w - 4) / 3), 2);
        paintTriangle(g, w - size - 2 * getInsets().right, (h - size) / 2, size, isEnabled());
    }

    // Paints a downward-pointing triangle; when disabled it is drawn embossed in the combo box background color.
    public void paintTriangle(Graphics g, int x, int y, int size, boolean isEnabled) {
        Color borderColor = UIUtilities.getColorFromUIManager("ComboBox.background");

        Color oldColor = g.getColor();
        int j = 0;
        // Draws size rows. Row j runs from mid-i to mid+i, where i = size-1-j, so the first row is
        // 2*size-1 pixels wide and the last row is a single pixel at mid. Example: for size 4, mid
        // is 1 and the rows span -2..4, -1..3, 0..2 and 1..1.
        size = Math.max(size, 2);
        int mid = (size / 2) - 1;

        // Coordinates become relative to (x, y). Both translations and the colour are undone at
        // the end, so the caller's Graphics state comes back unchanged.
        g.translate(x, y);
        if (isEnabled) {
            g.setColor(UIManager.getColor("controlArrow"));
        } else {
            // For the embossed look, a brighter copy is drawn one pixel down and to the right. The
            // shared loop below then draws the main triangle over it in the background colour.
            g.translate(1, 1);
            g.setColor(borderColor.brighter());
            for (int i = size - 1; i >= 0; i--) {
                g.drawLine(mid - i, j, mid + i, j);
                j += 1;
            }
            g.translate(-1, -1);
            g.setColor(borderColor);
        }

        j = 0;
        for (int i = size - 1; i >= 0; i--) {
            g.drawLine(mid - i, j, mid + i, j);
            j += 1;
        }
        g.translate(-x, -y);
        g.setColor(oldColor);
    }

}
