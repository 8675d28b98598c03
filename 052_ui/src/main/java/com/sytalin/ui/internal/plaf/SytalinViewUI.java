/*
 * Supplies the Swing look-and-feel delegate for JInternalFrame views: it draws a beveled border
 * with a translucent drop shadow and a title bar whose upper corners can be rounded. It also
 * reports which pixels belong to the frame, so shadow and corner areas stay see-through. installUI
 * sets the border and opacity, createNorthPane builds the title bar and keeps it in titleBar, and
 * the layout manager places that bar over the top shadow strip above the root pane. The
 * BorderListener reads titleBar to decide whether a press starts a move drag or goes to the basic
 * resize handling; while dragging it owns an AutoScroller, held in autoScroller, created on press
 * and stopped on release. The static sizes are combined at class initialization, so shadow strips,
 * corner rectangles and hit tests all agree on one geometry.
 */
package com.sytalin.ui.internal.plaf;

import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.swing.IconButton;
import com.dornelix.general.ui.iapi.swing.PartiallyNonOpaque;
import com.dornelix.general.ui.iapi.swing.SubxDesktopManager;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.security.AccessController;

import javax.swing.AbstractAction;
import javax.swing.DesktopManager;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class SytalinViewUI extends BasicInternalFrameUI {

    /**
     * Read once at class initialization through a privileged action, defaulting to true when the
     * system property is absent; the field is public and not final, so other code may still assign
     * it after loading.
     */
    public static boolean cUseSytalinViewUI =
            (AccessController.doPrivileged(
                    Priv.getBooleanSystemProperty("com.sytalin.ui.internal.general.UseSytalinViewUI", true))
            ).booleanValue();

    /**
     * Read once at class initialization, default true. It makes createNorthPane build a
     * RoundedTitleBar instead of a TitleBar, and makes paintBorder leave room for the rounded
     * upper corners.
     */
    public static final boolean cUseRoundedTitleBar =
            (AccessController.doPrivileged(
                    Priv.getBooleanSystemProperty("com.sytalin.ui.internal.general.UseRoundedTitleBar", true))
            ).booleanValue();


    /**
     * Height of the title bar: preferredLayoutSize never returns less than this, and
     * minimumLayoutSize returns exactly this.
     */
    private static final int sTitleBarHeight = 22;

    /**
     * Must be declared before the two bevel arrays, since static initializers run in textual order
     * and both arrays use it as their innermost entry.
     */
    public static Color cViewBackgroundColor = new Color(212, 208, 199);
    /**
     * Bevel colours for the left and top edges, outermost pixel first; paintBorder walks index 0
     * to 2 while stepping inward.
     */
    private static final Color[] sUpperLeftBorderColors =
            {new Color(212, 208, 200), Color.white, cViewBackgroundColor};
    /**
     * Bevel colours for the right and bottom edges, also outermost first; this array must be as
     * long as the upper-left one because both loops run to sBorderWidth.
     */
    private static final Color[] sLowerRightBorderColors =
            {new Color(64, 64, 64), new Color(128, 128, 128), cViewBackgroundColor};
    /**
     * The border width in pixels equals the number of bevel colours, here 3.
     */
    private static final int sBorderWidth = sUpperLeftBorderColors.length;

    /**
     * Corner images: RoundedTitleBar paints the two upper ones and paintBorder paints the two
     * lower ones.
     */
    private static final Icon sUpperLeft =
            Images.instance().getIcon("ul.png");
    private static final Icon sUpperRight =
            Images.instance().getIcon("ur.png");
    private static final Icon sLowerRight =
            Images.instance().getIcon("lr.png");
    private static final Icon sLowerLeft =
            Images.instance().getIcon("ll.png");

    /**
     * Thickness in pixels of the translucent shadow on each side; ViewBorder adds these to its
     * insets and contains() treats them as outside the frame.
     */
    public static int sTopShadowSize = 3;
    public static int sBottomShadowSize = 5;
    public static int sLeftShadowSize = 3;
    public static int sRightShadowSize = 4;

    /**
     * Square size of the corner images; the upper size also sets the title bar's rounding arc and,
     * halved, the horizontal margin of its contents.
     */
    public static int sLowerCornerSize = 3;
    public static int sUpperCornerSize = 14;

    /**
     * Radii of the circles that contains() uses to cut the rounded corners out of the hit area.
     */
    public static int sLowerCornerRadius = 2;
    public static int sUpperCornerRadius = 12;
    /**
     * Radius for the title bar's own hit test, measured inside the border: 12 - (1 + 3) = 8.
     */
    public static int sTitleBarCornerRadius =
            sUpperCornerRadius - (1 + sBorderWidth);

    // These are the sizes of non-opaque regions in corners.
    public static int sUpperLeftWidth = sUpperCornerSize + sLeftShadowSize;
    /**
     * With the current values the upper-left region is 17 by 17 and the upper-right 18 by 17.
     * These sums are taken once at class initialization, so later assignments to the shadow or
     * corner sizes do not reach them.
     */
    public static int sUpperLeftHeight = sUpperCornerSize + sTopShadowSize;
    public static int sUpperRightWidth = sUpperCornerSize + sRightShadowSize;
    public static int sUpperRightHeight = sUpperLeftHeight;

    /**
     * The lower regions are 6 by 8 on the left and 7 by 8 on the right, since the bottom shadow is
     * 5 and the lower corner 3.
     */
    public static int sLowerLeftWidth = sLowerCornerSize + sLeftShadowSize;
    public static int sLowerLeftHeight = sLowerCornerSize + sBottomShadowSize;
    public static int sLowerRightWidth = sLowerCornerSize + sRightShadowSize;
    public static int sLowerRightHeight = sLowerLeftHeight;

    /**
     * Horizontal space left between the maximize button and the close button in the title bar
     * layout.
     */
    public static int sCloseMaximizeGap = 4;


    // From far to near
    private static final float[] cSideShadowAlphas = {
        0.0824f, 0.1294f, 0.1882f, 0.2509f, 0.3137f
    };

    /**
     * Alphas for the three top shadow rows, outermost first. paintBorder indexes this only for i
     * below sTopShadowSize, so the array needs at least that many entries, just as the side array
     * needs at least sBottomShadowSize.
     */
    private static final float[] cTopShadowAlphas = {
        0.0784f, 0.1255f, 0.1804f
    };

    /**
     * Set by createNorthPane; read by uninstallComponents and by the BorderListener to decide
     * whether a mouse event falls on the title bar.
     */
    protected TitleBar titleBar;
    /**
     * Non-null only between a title-bar press and the following release.
     */
    protected AutoScroller autoScroller;

    /**
     * Returns a new delegate on each call, so the cached title bar colours and the titleBar field
     * are per frame.
     */
    public static ComponentUI createUI(JComponent aComponent) {
        return new SytalinViewUI();
    }

    public SytalinViewUI() {
        // The basic delegate takes its frame from installUI, so none is passed here.
        super(null);
    }

    /**
     * Called by the basic delegate while it installs components. The choice follows
     * cUseRoundedTitleBar, and the result is kept in titleBar for the listener and for uninstall.
     */
    protected JComponent createNorthPane(JInternalFrame anInternalFrame) {
        if (cUseRoundedTitleBar)
            titleBar = new RoundedTitleBar(anInternalFrame);
        else
            titleBar = new TitleBar(anInternalFrame);
        return titleBar;
    }

    /**
     * The title bar registered itself as a property listener on the frame in its constructor;
     * removing it here, before the basic teardown, keeps a discarded bar from getting further
     * frame events.
     */
    protected void uninstallComponents() {
        if (titleBar != null)
            frame.removePropertyChangeListener(titleBar);
        super.uninstallComponents();
    }

    /**
     * Replaces the basic border listener with one that moves the frame when it is dragged by its
     * title bar.
     */
    protected MouseInputAdapter createBorderListener(JInternalFrame anInternalFrame) {
        return new BorderListener();
    }

    /**
     * Adds the view background colour and the shadowed ViewBorder on top of the basic
     * installation.
     */
    public void installUI(JComponent aComponent) {
        super.installUI(aComponent);
        aComponent.setBackground(cViewBackgroundColor);
        aComponent.setBorder(new ViewBorder());
        // Of course, we don't *require* that *all* components
        // in *all* windows be transparent!  So we do *selective* opacity.
        aComponent.setOpaque(aComponent instanceof PartiallyNonOpaque);
    }

    /**
     * SubxDesktopManager receives the beginDraggingFrame, dragFrame and endDraggingFrame calls
     * made by BorderListener.
     */
    protected DesktopManager createDesktopManager() {
        return new SubxDesktopManager();
    }

    /**
     * Border for the internal frame: outer shadow strips, then a three-pixel bevel, then the lower
     * corner images; the upper corners are left to the title bar.
     */
    public static class ViewBorder extends AbstractBorder {
        public Insets getBorderInsets(Component aComponent, Insets anInsets) {
            // The component must be a JInternalFrame or the cast fails. A maximized frame gets no
            // border at all, as the title bar and the layout also drop the shadow in that state.
            if (((JInternalFrame) aComponent).isMaximum()) {
                anInsets.right = anInsets.left =
                        anInsets.bottom = anInsets.top = 0;
            } else {
                // Example for a normal frame: top 3 + 12 + 3 = 18, bottom 3 + 5 = 8, left 3 + 3 =
                // 6, right 3 + 4 = 7. The top inset includes the upper corner radius, although the
                // layout places the title bar right after the top shadow.
                anInsets.right = anInsets.left =
                        anInsets.bottom = anInsets.top =
                                sBorderWidth;
                anInsets.top += sUpperCornerRadius;
                anInsets.top += sTopShadowSize;
                anInsets.bottom += sBottomShadowSize;
                anInsets.left += sLeftShadowSize;
                anInsets.right += sRightShadowSize;
            }
            return anInsets;
        }

        public boolean isBorderOpaque() {
            return true;
        }

        /**
         * Draws the shadow only for the selected frame. The bevel and lower corners are drawn in
         * every state, after the rectangle is shifted past the shadow strips.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2d = (Graphics2D) g;
            boolean isActive = ((JInternalFrame) c).isSelected();

            if (isActive) {
                // The sizes of the corner shadow images set where the edge strips begin and end;
                // each strip spans the full width or height minus two corner images.
                int topWidth = Images.cUpperLeftShadow.getIconWidth();
                int topHeight = Images.cUpperLeftShadow.getIconHeight();
                int bottomWidth = Images.cLowerLeftShadow.getIconWidth();
                int bottomHeight = Images.cLowerLeftShadow.getIconHeight();

                // The corner images are drawn at half strength, and every strip alpha below is
                // halved to match.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                Images.cUpperLeftShadow.paintIcon(c, g, 0, 0);
                Images.cUpperRightShadow.paintIcon(c, g, c.getWidth() - topWidth, 0);
                Images.cLowerLeftShadow.paintIcon(c, g, 0, c.getHeight() - bottomHeight);
                Images.cLowerRightShadow.paintIcon(c, g, c.getWidth() - bottomWidth, c.getHeight() - bottomHeight);

                g2d.setColor(Color.black);

                // Fill the shadow edges between the corner images line by line.
                for (int i = 0; i < sBottomShadowSize; i++) {
                    // Row i counts inward from the outer edge: i = 0 paints the outermost bottom
                    // row at height - 1 with alpha 0.0824 * 0.5, and i = 4 paints height - 5 with
                    // 0.3137 * 0.5. The sides use the same alphas but stop at their own shadow
                    // size, so the left side gets 3 columns and the right side 4.
                    g2d.setComposite(AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER, cSideShadowAlphas[i] * 0.5f));
                    if (i < sBottomShadowSize) {
                        g2d.fillRect(bottomWidth, c.getHeight() - (i + 1),
                                c.getWidth() - 2 * bottomWidth, 1);
                    }
                    // The side strips run between the upper and lower corner shadow images.
                    int sideY = topHeight;
                    int sideHeight = c.getHeight() - (topHeight + bottomHeight);
                    if (i < sRightShadowSize)
                        g2d.fillRect(c.getWidth() - (i + 1), sideY, 1, sideHeight);
                    if (i < sLeftShadowSize)
                        g2d.fillRect(i, sideY, 1, sideHeight);

                    // The top rows use their own lighter alpha table, so the composite is set
                    // again for them after the side strips.
                    if (i < sTopShadowSize) {
                        g2d.setComposite(AlphaComposite.getInstance(
                                AlphaComposite.SRC_OVER, cTopShadowAlphas[i] * 0.5f));
                        g2d.fillRect(topWidth, i, c.getWidth() - 2 * topWidth, 1);
                    }
                }
                // restore composite
                g2d.setComposite(AlphaComposite.SrcOver);
            }

            // Adjust ourselves for the shadow...
            x += sLeftShadowSize;
            y += sTopShadowSize;
            // After these steps the rectangle is the frame outline inside the shadow; with the
            // current sizes the width shrinks by 7 and the height by 8.
            width -= sLeftShadowSize + sRightShadowSize;
            height -= sTopShadowSize + sBottomShadowSize;

            // Paint the border proper.
            int upperCornerSize = cUseRoundedTitleBar ? sUpperCornerSize : 0;
            // Without the rounded title bar the left and right bevels start at the top edge; with
            // it they start 14 pixels lower, below the corner image the title bar paints.
            int lowerCornerSize = sLowerCornerSize;
            // Left bevel: three one-pixel columns, outer colour first, each moved one pixel to the
            // right.
            int lx = x, ly = y + upperCornerSize, lw = 1, lh = height - lowerCornerSize - upperCornerSize;

            for (int i = 0; i < sBorderWidth; i++) {
                g.setColor(sUpperLeftBorderColors[i]);
                g.fillRect(lx, ly, lw, lh);
                lx++;
            }

            // The top bevel spans the space between the two upper corners and steps downward one
            // row at a time.
            lx = x + upperCornerSize;
            ly = y;
            lw = width - upperCornerSize * 2;
            lh = 1;
            for (int i = 0; i < sBorderWidth; i++) {
                g.setColor(sUpperLeftBorderColors[i]);
                g.fillRect(lx, ly, lw, lh);
                ly++;
            }

            // The right bevel starts at the last column and steps left, with the dark colours
            // outermost.
            lx = x + width - 1;
            ly = y + upperCornerSize;
            lw = 1;
            lh = height - lowerCornerSize - upperCornerSize;
            for (int i = 0; i < sBorderWidth; i++) {
                g.setColor(sLowerRightBorderColors[i]);
                g.fillRect(lx, ly, lw, lh);
                lx--;
            }
            // The bottom bevel leaves room for both lower corner images; when the lower corner
            // size is 0 it is shortened by two more pixels.
            lx = x + lowerCornerSize;
            ly = y + height - 1;
            lw = width - lowerCornerSize * 2;
            if (lowerCornerSize == 0) {
                lw -= 2;
            }
            lh = 1;
            for (int i = 0; i < sBorderWidth; i++) {
                g.setColor(sLowerRightBorderColors[i]);
                g.fillRect(lx, ly, lw, lh);
                ly--;
            }
            // The lower corner images are painted last, over the ends of the bevels.
            sLowerLeft.paintIcon(c, g, x, y + height - lowerCornerSize);
            sLowerRight.paintIcon(c, g, x + width - lowerCornerSize, y + height - lowerCornerSize);
        }

        public Insets getBorderInsets(Component aComponent) {
            // Creates a fresh Insets on each call, so the caller may modify the result.
            return getBorderInsets(aComponent, new Insets(0, 0, 0, 0));
        }
    }

    /**
     * Title bar used as the frame's north pane. It shows the icon and title text plus the maximize
     * and close buttons, mirrors frame properties through its listener, and paints a square bar
     * inside the border.
     */
    private class TitleBar extends JPanel implements PropertyChangeListener {
        protected JInternalFrame frame;
        protected JLabel title;
        protected JButton closeButton;
        protected JButton maximizeButton;
        /**
         * Copy of the frame's selection state; only updateSelected sets it, and painting reads it.
         */
        protected boolean selected;
        /**
         * Registers on the frame before creating its children; uninstallComponents removes the
         * listener again.
         */
        protected TitleBar(JInternalFrame aFrame) {
            frame = aFrame;
            setLayout(new Layout());
            frame.addPropertyChangeListener(this);
            title = new JLabel();
            title.setIcon(frame.getFrameIcon());
            title.setFont(UIManager.getFont("InternalFrame.titleFont"));
            add(title);
            closeButton = new IconButton(Images.cCloseIcon);
            closeButton.setSize(Images.cCloseIcon.getIconWidth(), Images.cCloseIcon.getIconHeight());
            // Closing only hides the frame, with setVisible(false).
            closeButton.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent aActionEvent) {
                    frame.setVisible(false);
                }
            });
            closeButton.setIcon(Images.cCloseIcon);
            closeButton.setPressedIcon(Images.cClosePressedIcon);
            closeButton.setRolloverIcon(Images.cCloseRolloverIcon);
            closeButton.setRolloverEnabled(false);
            closeButton.setFocusPainted(false);
            maximizeButton = new IconButton(Images.cMaximizeIcon);
            // Toggles maximization. If a listener vetoes the change, the exception is dropped and
            // the frame and icons stay as they were.
            maximizeButton.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent aActionEvent) {
                    try {
                        frame.setMaximum(!frame.isMaximum());
                    } catch (PropertyVetoException ignore) {
                    }
                }
            });
            maximizeButton.setSize(Images.cMaximizeIcon.getIconWidth(), Images.cMaximizeIcon.getIconHeight());
            maximizeButton.setRolloverEnabled(false);
            maximizeButton.setFocusPainted(false);
            // The maximize button is a child only for maximizable frames, and propertyChange adds
            // or removes it when that flag changes; the layout sizes and places it either way.
            if (aFrame.isMaximizable())
                add(maximizeButton);
            add(closeButton);
            // Check required properties.
            updateSelected();
            updateMaximized();
            updateTitle();
        }

        /**
         * Selection changes only affect colours, so they repaint without revalidating, and icon or
         * maximum changes only swap button icons. Frame icon, title and maximizable changes can
         * alter sizes, so they fall through to revalidate and repaint.
         */
        public void propertyChange(PropertyChangeEvent anEvent) {
            String prop = anEvent.getPropertyName();
            if ("selected".equals(prop)) {
                updateSelected();
                repaint();
                return;
            } else if ("frameIcon".equals(prop)) {
                title.setIcon(frame.getFrameIcon());
            } else if ("icon".equals(prop) || "maximum".equals(prop)) {
                updateMaximized();
                return;
            } else if ("title".equals(prop)) {
                updateTitle();
            } else if ("maximizable".equals(prop)) {
                if (frame.isMaximizable())
                    add(maximizeButton);
                else
                    remove(maximizeButton);
            }
            revalidate();
            repaint();
        }

        protected void updateTitle() {
            title.setText(frame.getTitle());
        }

        /**
         * Takes the text colour from the delegate's cached getters and records the state for
         * paintComponent.
         */
        protected void updateSelected() {
            if (frame.isSelected()) {
                selected = true;
                title.setForeground(getActiveTitleBarTextColor());
            } else {
                selected = false;
                title.setForeground(getInactiveTitleBarTextColor());
            }
        }

        /**
         * Swaps the three button icons, so the button offers to unmaximize a maximized frame and
         * to maximize any other.
         */
        protected void updateMaximized() {
            if (frame.isMaximum()) {
                maximizeButton.setIcon(Images.cUnmaximizeIcon);
                maximizeButton.setPressedIcon(Images.cUnmaximizePressedIcon);
                maximizeButton.setRolloverIcon(Images.cUnmaximizeRolloverIcon);
            } else {
                maximizeButton.setIcon(Images.cMaximizeIcon);
                maximizeButton.setPressedIcon(Images.cMaximizePressedIcon);
                maximizeButton.setRolloverIcon(Images.cMaximizeRolloverIcon);
            }
        }

        /**
         * Fills from the border width on the left, right and top with the full height, so the fill
         * runs past the bottom edge and is cut by the clip; the top and side border strips stay
         * unpainted.
         */
        public void paintComponent(Graphics aGraphics) {
            Graphics2D g2d = (Graphics2D) aGraphics;
            if (selected)
                g2d.setColor(getActiveTitleBarColor());
            else
                g2d.setColor(getInactiveTitleBarColor());

            g2d.fillRect(sBorderWidth, sBorderWidth,
                    getWidth() - 2 * sBorderWidth, getHeight());
        }

        /**
         * Lays out right to left: the close button at the right margin, the maximize button before
         * it, then the title from the left margin, cut short so it does not run under the maximize
         * button.
         */
        private class Layout implements LayoutManager {
            public void addLayoutComponent(String aString, Component aComponent) {
            }

            public void layoutContainer(Container aContainer) {
                Rectangle bounds = new Rectangle();
                // A maximized frame has no border, so vertical centring starts at 0 instead of 3.
                int borderWidth =
                        frame.isMaximum() ? 0 : sBorderWidth;
                Dimension size = closeButton.getPreferredSize();
                // Example with a 300-pixel bar of height 22 and a 16 by 14 close button: x = 300 -
                // 7 - 16 = 277 and y = 3 + (22 - 3 - 14) / 2 = 5.
                bounds.x = getWidth() - sUpperCornerSize / 2 - size.width;
                bounds.y = borderWidth + (aContainer.getHeight() - borderWidth - size.height) / 2;
                bounds.width = size.width;
                bounds.height = size.height;
                closeButton.setBounds(bounds);
                size = maximizeButton.getPreferredSize();
                // The maximize button ends sCloseMaximizeGap pixels left of the close button, so a
                // 16-wide button starts at 277 - 20 = 257.
                bounds.x -= size.width + sCloseMaximizeGap;
                bounds.y = borderWidth + (aContainer.getHeight() - borderWidth - size.height) / 2;
                bounds.width = size.width;
                bounds.height = size.height;
                maximizeButton.setBounds(bounds);

                // Right limit for the title, taken from the maximize button's position even when
                // that button is not a child.
                int maxX = bounds.x;

                size = title.getPreferredSize();
                bounds.x = sUpperCornerSize / 2;
                bounds.y = borderWidth + (aContainer.getHeight() - borderWidth - size.height) / 2;
                bounds.height = size.height;
                // With the title starting at 7 and maxX at 257, a title wider than 250 pixels is
                // cut to 250.
                bounds.width = Math.min(size.width, maxX - bounds.x);
                title.setBounds(bounds);
            }

            /**
             * Adds up the minimum widths of the three children; the height is fixed at
             * sTitleBarHeight.
             */
            public Dimension minimumLayoutSize(Container aContainer) {
                Dimension result = title.getMinimumSize();
                result.width += maximizeButton.getMinimumSize().width;
                result.width += closeButton.getMinimumSize().width;
                result.height = sTitleBarHeight;
                return result;
            }

            /**
             * The widths of the title and both buttons add up; the height is the tallest child's
             * but never below sTitleBarHeight.
             */
            public Dimension preferredLayoutSize(Container aContainer) {
                Dimension result = title.getPreferredSize();
                Dimension size = maximizeButton.getPreferredSize();
                result.width += size.width;
                result.height = Math.max(result.height, size.height);
                size = closeButton.getPreferredSize();
                result.width += size.width;
                result.height = Math.max(result.height, size.height);
                result.height = Math.max(result.height, sTitleBarHeight);
                return result;
            }

            public void removeLayoutComponent(Component aComponent) {
            }
        }

    }

    /**
     * Title bar for the rounded style: it leaves its corners unpainted outside the rounded shape,
     * draws the corner images, and narrows its hit area to match.
     */
    private class RoundedTitleBar extends TitleBar {
        RoundedTitleBar(JInternalFrame aFrame) {
            super(aFrame);
            setDoubleBuffered(false);
        }

        /**
         * Always false, so Swing paints the components beneath the bar first and they show through
         * its rounded corners.
         */
        public boolean isOpaque() {
            return false;
        }

        /**
         * A maximized bar takes every point. Otherwise points in the left, right or top border
         * pixels are outside, and in the upper corners a point is tested against circles centred
         * 12 pixels in from the top and the side, with radius 8.
         */
        public boolean contains(int x, int y) {
            if (frame.isMaximum())
                return true;
            if (x < sBorderWidth)
                return false;
            if (x > getWidth() - sBorderWidth)
                return false;
            if (y < sBorderWidth)
                return false;
            if (y > getHeight())
                return false;
            int circleX = sUpperCornerRadius;
            int circleY = sUpperCornerRadius;
            if (x < circleX && y < circleY) {
                if (GeometryFunctions.outsideCircle(
                        circleX, circleY, sTitleBarCornerRadius, x, y))
                    return false;
            }
            circleX = getWidth() - sUpperCornerRadius;
            if (x >= circleX && y < circleY) {
                if (GeometryFunctions.outsideCircle(
                        circleX, circleY, sTitleBarCornerRadius, x, y))
                    return false;
            }
            return true;
        }

        /**
         * A maximized frame gets a plain full rectangle. Otherwise the round rectangle is drawn 14
         * pixels taller than the bar and clipped to it, so only its upper corners appear rounded,
         * with a 14-pixel arc.
         */
        public void paintComponent(Graphics aGraphics) {
            Graphics2D g2d = (Graphics2D) aGraphics;

            if (selected)
                g2d.setColor(getActiveTitleBarColor());
            else
                g2d.setColor(getInactiveTitleBarColor());

            if (frame.isMaximum()) {
                g2d.fillRect(0, 0, getWidth(), getHeight());
            } else {
                g2d.clipRect(0, 0, getWidth(), getHeight());
                g2d.fillRoundRect(sBorderWidth, sBorderWidth,
                        getWidth() - 2 * sBorderWidth, getHeight() + sUpperCornerSize,
                        sUpperCornerSize, sUpperCornerSize);

                // The corner images cover the upper 14 by 14 squares at both ends, over the edges
                // of the rounded fill.
                sUpperLeft.paintIcon(this, g2d, 0, 0);
                sUpperRight.paintIcon(this, g2d,
                        getWidth() - sUpperCornerSize, 0);
            }
        }
    }

    /**
     * Each colour is resolved on first use and kept for the life of this delegate; a later change
     * to the desktop colours is not picked up.
     */
    private Color activeTitleBarColor = null;
    private Color inactiveTitleBarColor = null;
    private Color activeTitleBarTextColor = null;
    private Color inactiveTitleBarTextColor = null;

    /**
     * Uses the desktop property for the active caption colour when the toolkit supplies one;
     * otherwise gray on macOS and RGB 60, 10, 163 elsewhere.
     */
    public Color getActiveTitleBarColor() {
        if (activeTitleBarColor == null) {
            activeTitleBarColor = (Color) Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.activeCaptionColor");
            if (activeTitleBarColor == null) {
                if (Platform.isOSX())
                    activeTitleBarColor = Color.gray;
                else
                    activeTitleBarColor = new Color(60, 10, 163);
            }
        }
        return activeTitleBarColor;
    }

    /**
     * Falls back to light gray on macOS and, elsewhere, to a darkened form of the active colour,
     * which is resolved first if still unset.
     */
    public Color getInactiveTitleBarColor() {
        if (inactiveTitleBarColor == null) {
            inactiveTitleBarColor = (Color) Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.inactiveCaptionColor");
            if (inactiveTitleBarColor == null) {
                if (Platform.isOSX())
                    inactiveTitleBarColor = Color.lightGray;
                else
                    inactiveTitleBarColor = ColorUtilities.darker(getActiveTitleBarColor(), 0.7f);
            }
        }
        return inactiveTitleBarColor;
    }

    /**
     * White when the toolkit supplies no caption text colour.
     */
    public Color getActiveTitleBarTextColor() {
        if (activeTitleBarTextColor == null) {
            activeTitleBarTextColor = (Color) Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.captionTextColor");
            if (activeTitleBarTextColor == null) {
                activeTitleBarTextColor = Color.white;
            }
        }
        return activeTitleBarTextColor;
    }

    /**
     * Without a desktop value this uses a faded light gray on macOS and RGB 216, 228, 248
     * elsewhere.
     */
    public Color getInactiveTitleBarTextColor() {
        if (inactiveTitleBarTextColor == null) {
            inactiveTitleBarTextColor = (Color) Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.inactiveCaptionTextColor");
            if (inactiveTitleBarTextColor == null) {
                if (Platform.isOSX())
                    inactiveTitleBarTextColor = ColorUtilities.fadeColor(Color.lightGray, 0.2f);
                else
                    inactiveTitleBarTextColor = new Color(216, 228, 248);
            }
        }
        return inactiveTitleBarTextColor;
    }

    /**
     * Layout that puts the title bar inside the side shadows but over the top inset, then stacks
     * the south, west and east panes and gives the rest to the root pane.
     */
    protected LayoutManager createLayoutManager() {
        return new BasicInternalFrameUI.InternalFrameLayout() {
            /*
             * Lays out the north, south, west and east panes and the root
             * pane, placing the title bar over the top shadow region.
             */
            public void layoutContainer(Container c) {
                // Content starts at y 0 rather than at the top inset; only the left, right and
                // bottom insets are honoured directly.
                Insets i = frame.getInsets();
                int cx = i.left, cy = 0, cw = frame.getWidth() - i.left - i.right;
                int ch = frame.getHeight() - i.bottom;
                if (getNorthPane() != null) {
                    int topShadow = sTopShadowSize;
                    int leftShadow = sLeftShadowSize;
                    int rightShadow = sRightShadowSize;
                    // A maximized frame has no shadow, so its title bar starts at the top-left
                    // corner and spans the full width.
                    if (frame.isMaximum()) topShadow = leftShadow = rightShadow = 0;
                    Dimension size = getNorthPane().getPreferredSize();
                    getNorthPane().setBounds(leftShadow, topShadow, frame.getWidth() - (leftShadow + rightShadow), size.height);
                    // Example: a normal frame with a 22-pixel title bar places the bar at y 3 and
                    // starts the content at y 25, leaving height - 8 - 25 pixels for it.
                    cy += size.height + topShadow;
                    ch -= (size.height + topShadow);
                }
                if (getSouthPane() != null) {
                    Dimension size = getSouthPane().getPreferredSize();
                    // The south pane sits just above the bottom inset.
                    getSouthPane().setBounds(cx, frame.getHeight() - i.bottom - size.height, cw, size.height);
                    ch -= size.height;
                }
                if (getWestPane() != null) {
                    Dimension size = getWestPane().getPreferredSize();
                    getWestPane().setBounds(cx, cy, size.width, ch);
                    cw -= size.width;
                    cx += size.width;
                }
                if (getEastPane() != null) {
                    Dimension size = getEastPane().getPreferredSize();
                    getEastPane().setBounds(cx + cw - size.width, cy, size.width, ch);
                    cw -= size.width;
                }
                if (frame.getRootPane() != null) {
                    frame.getRootPane().setBounds(cx, cy, cw, ch);
                }
            }
        };
    }

    /**
     * Paints nothing itself; ComponentUI.update still fills the background when the component is
     * opaque, and the border and children paint separately.
     */
    public void paint(Graphics g, JComponent c) {
    }


    // Drags the frame by its title bar; elsewhere falls back to the basic resize handling.
    protected class BorderListener extends BasicInternalFrameUI.BorderListener {

        /**
         * True from a title-bar press until the matching release; it sends drag and release events
         * to the move code instead of the basic resize handling.
         */
        boolean dragging;
        /**
         * Last pointer position in desktop coordinates; each drag moves the frame by the distance
         * from this point.
         */
        Point anchor;

        protected BorderListener() {
        }


        /**
         * Returns early over the title bar, so the basic listener does not switch to a resize
         * cursor there.
         */
        public void mouseMoved(MouseEvent e) {
            Point p = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), titleBar);
            if (titleBar != null && titleBar.contains(p))
                return;
            super.mouseMoved(e);
        }

        public void mousePressed(MouseEvent e) {
            Point p = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), titleBar);
            // A press on the title bar selects the frame if needed, ignoring any veto, and starts
            // a move; presses elsewhere go to the basic handling, which resizes from the edges.
            if (titleBar != null && titleBar.contains(p)) {
                if (!frame.isSelected()) {
                    try {
                        frame.setSelected(true);
                    } catch (PropertyVetoException ignore) {
                    }
                }

                getDesktopManager().beginDraggingFrame(frame);
                // The frame's parent must be a JDesktopPane or the cast fails. The new scroller
                // starts its timer at once, but the first tick stops it again because no
                // out-of-view drag is stored yet.
                autoScroller = new AutoScroller(frame, (JDesktopPane) frame.getParent());
                anchor = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), frame.getDesktopPane());
                dragging = true;
            } else {
                super.mousePressed(e);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (dragging) {
                // The pointer is converted to desktop coordinates. Nothing moves while the frame
                // is maximized or button 1 is not held, and in that case the anchor stays
                // unchanged.
                final Point p = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), frame.getDesktopPane());
                if (frame.isMaximum() || ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK))
                    return;

                final java.awt.Dimension bounds = frame.getDesktopPane().getSize();

                // Keeps the pointer 2 pixels inside the desktop, so dragging past its edges stops
                // moving the frame further that way.
                if (p.y < 2) {
                    p.y = 2;
                }

                if (p.x < 2) {
                    p.x = 2;
                }

                if (p.y > bounds.height - 2) {
                    p.y = bounds.height - 2;
                }

                if (p.x > bounds.width - 2) {
                    p.x = bounds.width - 2;
                }

                // Moves the frame by the pointer delta: an anchor of (100, 50) and a pointer at
                // (130, 40) shift the frame 30 right and 10 up.
                int newX = frame.getX() + (p.x - anchor.x);
                int newY = frame.getY() + (p.y - anchor.y);

                getDesktopManager().dragFrame(frame, newX, newY);
                // Scrolls an enclosing viewport so a 5 by 5 area at the pointer stays visible; the
                // anchor is then reset to the clamped pointer, so the next drag is measured from
                // here.
                frame.getDesktopPane().scrollRectToVisible(new Rectangle(p.x, p.y, 5, 5));
                anchor = p;
                // Clears any cursor set on the title bar.
                titleBar.setCursor(null);

                // Lets the scroller decide whether the pointer has left the visible area and
                // should keep repeating the drag.
                if (autoScroller != null) {
                    autoScroller.mouseDragged(e);
                }
            } else {
                super.mouseDragged(e);
            }
        }

        /**
         * Ends a move: stops and drops the scroller, tells the desktop manager, then hides the
         * glass pane of the top-level window and clears its cursor. Only JFrame, JApplet, JWindow
         * and JDialog ancestors are handled; others are left as they are.
         */
        public void mouseReleased(MouseEvent e) {
            if (dragging) {
                if (autoScroller != null) {
                    autoScroller.stop();
                    autoScroller = null;
                }

                getDesktopManager().endDraggingFrame(frame);
                dragging = false;

                Container c = frame.getTopLevelAncestor();
                if (c instanceof JFrame) {
                    ((JFrame) frame.getTopLevelAncestor()).getGlassPane().setCursor(null);
                    ((JFrame) frame.getTopLevelAncestor()).getGlassPane().setVisible(false);
                } else if (c instanceof JApplet) {
                    ((JApplet) c).getGlassPane().setCursor(null);
                    ((JApplet) c).getGlassPane().setVisible(false);
                } else if (c instanceof JWindow) {
                    ((JWindow) c).getGlassPane().setCursor(null);
                    ((JWindow) c).getGlassPane().setVisible(false);
                } else if (c instanceof JDialog) {
                    ((JDialog) c).getGlassPane().setCursor(null);
                    ((JDialog) c).getGlassPane().setVisible(false);
                }
            } else {
                super.mouseReleased(e);
            }
        }
    } // end BorderListener


//
// BEGIN Auto Scroll Inner Class
//

    public static class AutoScroller implements ActionListener {
        /**
         * While the pointer is outside the visible part of the desktop's parent, this repeats the
         * last drag event every 100 ms, so holding the mouse still past the edge keeps the drag
         * going.
         */
        private JInternalFrame frame;
        private JDesktopPane pane;
        private Timer timer;
        private MouseEvent event;
        /**
         * Set while actionPerformed dispatches its own copy, so when that copy returns through
         * mouseDragged it neither stores itself nor restarts the timer.
         */
        boolean myEvent = false;

        public AutoScroller(JInternalFrame frame, JDesktopPane pane) {
            this.frame = frame;
            this.pane = pane;
            // The timer ticks every 100 ms and is started by the constructor.
            timer = new Timer(100, this);
            start();
        }

        /**
         * Runs for each real drag. Inside the visible rectangle the timer stops but the stored
         * event is kept; outside it the event is stored in root pane coordinates and the timer
         * restarts.
         */
        public void mouseDragged(MouseEvent e) {
            if (!myEvent) {
                // The desktop's parent must be a JComponent; its visible rectangle is the area
                // currently shown.
                JComponent comp = (JComponent) pane.getParent();
                Rectangle visibleRect = comp.getVisibleRect();
                Point p = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), comp);

                boolean contains = visibleRect.contains(p);

                if (contains) {
                    if (timer.isRunning()) {
                        timer.stop();
                    }
                } else {
                    Point point = SubxSwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), frame.getDesktopPane().getRootPane());
                    event = SubxMouseEvent.convert(e, frame.getDesktopPane().getRootPane(), point);
                    start();
                }
            }
        }

        /**
         * Called by the listener on release; clearing the event also makes any pending tick stop
         * the timer.
         */
        private void stop() {
            timer.stop();
            event = null;
        }

        private void start() {
            if (!timer.isRunning()) {
                timer.start();
            }
        }

        /**
         * Re-dispatches the stored event to the frame after converting it from root pane to frame
         * coordinates; once the frame stops showing or no event is stored, the timer stops itself.
         */
        public void actionPerformed(ActionEvent e) {
            if (frame.isShowing() && event != null) {
                myEvent = true;
                frame.dispatchEvent(SwingUtilities.convertMouseEvent(frame.getDesktopPane().getRootPane(), event, frame));
                myEvent = false;
            } else {
                timer.stop();
            }
        }

    }

//
// END AUTO SCROLL INNER CLASS
//

    public Rectangle[] nonOpaqueRegions(JInternalFrame frame) {

        // Corners: upper left, upper right, lower left, lower right.
        Rectangle[] nonOpaqueRects = new Rectangle[8];

        // Eight rectangles, in frame coordinates, that cover the corner and shadow areas
        // regardless of maximization. Example for a 200 by 150 frame: the corners are (0,0,17,17),
        // (182,0,18,17), (0,142,6,8) and (193,142,7,8).
        nonOpaqueRects[0] =
                new Rectangle(0, 0,
                        sUpperLeftWidth, sUpperLeftHeight);

        nonOpaqueRects[1] =
                new Rectangle(frame.getWidth() - sUpperRightWidth, 0,
                        sUpperRightWidth, sUpperRightHeight);

        nonOpaqueRects[2] =
                new Rectangle(0, frame.getHeight() - sLowerLeftHeight,
                        sLowerLeftWidth, sLowerLeftHeight);

        nonOpaqueRects[3] =
                new Rectangle(frame.getWidth() - sLowerRightWidth,
                        frame.getHeight() - sLowerRightHeight,
                        sLowerRightWidth, sLowerRightHeight);

        // left.
        nonOpaqueRects[4] =
                new Rectangle(0, sUpperLeftHeight,
                        sLeftShadowSize,
                        frame.getHeight() - (sLowerLeftHeight + sUpperLeftHeight));

        // top
        nonOpaqueRects[5] =
                new Rectangle(sUpperLeftWidth, 0,
                        frame.getWidth() - (sUpperLeftWidth + sUpperRightWidth),
                        sTopShadowSize);

        // right
        nonOpaqueRects[6] =
                new Rectangle(frame.getWidth() - sRightShadowSize, sUpperRightHeight,
                        sRightShadowSize,
                        frame.getHeight() - (sUpperRightHeight + sLowerRightHeight));

        // bottom
        nonOpaqueRects[7] =
                new Rectangle(sLowerLeftWidth, frame.getHeight() - sBottomShadowSize,
                        frame.getWidth() - (sLowerLeftWidth + sLowerRightWidth),
                        sBottomShadowSize);

        // The edges for the same frame are left (0,17,3,125), top (17,0,165,3), right
        // (196,17,4,125) and bottom (6,145,187,5); each edge lies between two corner regions, so
        // none overlap.
        return nonOpaqueRects;
    }

    /**
     * Hit test for the whole frame: a maximized frame takes every point; otherwise the shadow
     * strips are outside and the four corners are cut by circles. The upper circles are centred 15
     * pixels down, and 15 in from the left or 16 from the right, with radius 12; the lower ones
     * are 7 pixels up, and 5 in from the left or 6 from the right, with radius 2.
     */
    public boolean contains(JComponent c, int x, int y) {
        JInternalFrame frame = (JInternalFrame) c;
        if (frame.isMaximum())
            return true;
        if (x < sLeftShadowSize)
            return false;
        if (y < sTopShadowSize)
            return false;
        // The right and bottom limits are exclusive: on a 200-wide frame, x of 196 and beyond
        // belongs to the shadow.
        if (x >= frame.getWidth() - sRightShadowSize)
            return false;
        if (y >= frame.getHeight() - sBottomShadowSize)
            return false;
        int circleX = sLeftShadowSize + sUpperCornerRadius;
        int circleY = sTopShadowSize + sUpperCornerRadius;
        if (x < circleX && y < circleY) {
            if (GeometryFunctions.outsideCircle(
                    circleX, circleY, sUpperCornerRadius, x, y))
                return false;
        }
        circleX = frame.getWidth() - (sRightShadowSize + sUpperCornerRadius);
        if (x >= circleX && y < circleY) {
            if (GeometryFunctions.outsideCircle(
                    circleX, circleY, sUpperCornerRadius, x, y))
                return false;
        }
        circleX = sLeftShadowSize + sLowerCornerRadius;
        // circleY is recomputed here, and the lower tests apply only to points at or below it.
        circleY = frame.getHeight() - (sBottomShadowSize + sLowerCornerRadius);
        if (x < circleX && y >= circleY) {
            if (GeometryFunctions.outsideCircle(
                    circleX, circleY, sLowerCornerRadius, x, y))
                return false;
        }
        circleX = frame.getWidth() - (sRightShadowSize + sLowerCornerRadius);
        if (x >= circleX && y >= circleY) {
            if (GeometryFunctions.outsideCircle(
                    circleX, circleY, sLowerCornerRadius, x, y))
                return false;
        }
        return true;
    }
}
