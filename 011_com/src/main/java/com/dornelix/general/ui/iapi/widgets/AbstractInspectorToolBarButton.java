package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * The base class for a toolbar button that reads properties from an action.
 * 
 */
public abstract class AbstractInspectorToolBarButton<T> extends JButton implements
        IWidget<T>,
        IPluginReferencable {

    /** The icon from the action associated with this button */
    protected ImageIcon sourceIcon;

    /** The source icon converted to its image. */
    protected Image sourceIconImage;

    /** The x coordinate of the icon */
    protected int iconX;

    /** The y coordinate of the icon */
    protected int iconY;

    /** The width of the icon */
    protected int iconWidth;

    /** The height of the icon */
    protected int iconHeight;

    /** The total width of the button, icon, text and wedge */
    protected int totalX;

    /** The total height of the button */
    protected int totalY;

    static final int sWedgeShim = 5;

    protected AbstractInspectorToolBarButton() {
        // The "hideActionText" client property keeps Swing from copying the action's name onto the
        // button, so only the icon shows. configurePropertiesFromAction puts the name back only
        // when the action has no small icon.
        putClientProperty("hideActionText", Boolean.TRUE);
        // Not focusable, so a click on the button leaves keyboard focus where it was.
        setFocusable(false);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Runs on every UI install, including the one made by the JButton constructor, so the
        // 2-pixel margin holds after a look-and-feel change.
        setMargin(new Insets(2, 2, 2, 2));
    }

    /** A shim for the icon width */
    protected int getIconWidthShim() {
        return 0;
    }

    /** A shim for the icon height */
    protected int getIconHeightShim() {
        return 0;
    }

    public void setInspectorAction(AbstractInspectorAction<T> action) {
        setAction(action);
    }

    /** The {@link AbstractAction} that supplies this button's data */
    public void setAction(Action action) {
        // Only inspector actions go through the WidgetAdapter hooks; any other action is installed
        // directly.
        if (action instanceof AbstractInspectorAction) {
            WidgetAdapter.willSetAction(this, action);
            super.setAction(action);
            WidgetAdapter.didSetAction(this, action);
        } else {
            super.setAction(action);
        }
    }

    /** Get the source icon. */
    protected ImageIcon getSourceIcon() {
        Action action = getAction();
        if (action != null) {
            // The cast requires SMALL_ICON to be an ImageIcon; any other Icon type throws
            // ClassCastException.
            return (ImageIcon) action.getValue(Action.SMALL_ICON);
        }
        return null;
    }

    /** Get the action name. */
    protected String getActionName() {
        if (getAction() != null) {
            return (String) getAction().getValue(Action.NAME);
        }
        return null;
    }

    /**
     * Set the default icon, and use that as the source to create rollover and
     * disabled icons.
     */
    public void setIcon(Icon defaultIcon) {
        // A null or non-ImageIcon icon leaves sourceIcon and the derived icons unchanged. The icon
        // installed is always the one built by createDefaultIcon, never the argument itself.
        if (defaultIcon instanceof ImageIcon) {
            sourceIcon = (ImageIcon) defaultIcon;
            initIcons(sourceIcon);
        }
        super.setIcon(createDefaultIcon());
    }

    /**
     * Initialize the icons from a source image.
     */
    abstract protected void initIcons(ImageIcon sourceIcon);

    /**
     * Set the source icon and the text from the action.
     */
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        // Icon-less actions still show their name as text.
        if (action != null && action.getValue(Action.SMALL_ICON) == null) {
            setText((String) action.getValue(Action.NAME));
        }
    }

    /**
     * Create the default icon.
     */
    protected Icon createDefaultIcon() {
        return makeDefaultIcon();
    }

    /**
     * create the default icon.
     */
    abstract protected Icon makeDefaultIcon();

    /**
     * Create a new buffered image with the given width and height that is
     * optimized for this platform.
     */
    public static BufferedImage newBufferedImage(int width, int height) {
        return UIUtilities.createScreenCompatibleBufferedImage(width, height, true);
    }

    /**
     * Get the default button font.
     */
    public static Font getButtonFont() {
        Font font = UIManager.getFont("TableHeader.font");
        if (font == null)
            font = FontPreferences.getDefaultFont();
        return font;
    }

    public static ImageIcon getBlankIcon(int width, int height) {
        return new ImageIcon(newBufferedImage(width, height));
    }

    /**
     * Force the grayscaling in the given RGB value.
     * 
     * @param brighter
     *            If true, raise the value of the pixel to "white" otherwise
     *            drop it to black
     * @param percent
     *            The percent of the transformation
     * @param rgb
     *            The original color
     */
    protected static int filterRGB(boolean brighter, int percent, int rgb) {
        // Worked example: opaque white gives (0.3 + 0.59 + 0.11) * 255 / 3 = 85. Brightened by 60
        // percent, that is 255 - (255 - 85) * 40 / 100 = 187. The integer divisions truncate.
        int gray;
        gray =
                (int) ((0.3 * ((rgb >> 16) & 0xff) + 0.59 * ((rgb >> 8) & 0xff) + 0.11 * ((rgb >> 0) & 0xff)) / 3.0);

        if (brighter)
            gray = 255 - (255 - gray) * (100 - percent) / 100;
        else
            gray = (gray * (100 - percent)) / 100;
        // The clamps only take effect when percent is outside 0..100.
        if (gray < 0)
            gray = 0;
        if (gray > 255)
            gray = 255;
        // The alpha byte is kept as it was, and red, green and blue are all set to the same gray.
        return (rgb & 0xFF000000) | gray << 16 | gray << 8 | gray << 0;
    }

    /**
     * Convert an image into a grayed out, brightened version of itself.
     */
    protected static Image createGrayedImage(ImageIcon icon) {
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        // This one-element buffer is reused for every pixel. It fits only a raster whose transfer
        // type is int with one data element per pixel.
        int[] buffer = new int[1];

        BufferedImage image = newBufferedImage(width, height);
        Graphics g = image.getGraphics();
        // No image observer is passed; the icon's image is drawn as it stands at this moment.
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        g = null;

        ColorModel colorModel = image.getColorModel();
        WritableRaster raster = image.getRaster();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int rgb =
                        colorModel.getRGB(raster.getDataElements(x, y, buffer));
                // Every pixel is moved 60 percent of the way toward white.
                int frgb = filterRGB(true, 60, rgb);
                raster.setDataElements(x, y, colorModel.getDataElements(frgb,
                        buffer));
            }
        }
        return image;
    }

    public int getTotalX() {
        return totalX;
    }

    public int getTotalY() {
        return totalY;
    }

    /**
     * Repaint if the value is changed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        WidgetAdapter.propertyChange(this, evt);
        // Other properties are handled by WidgetAdapter alone; only a new LastSetValue forces a
        // repaint.
        if (evt.getPropertyName().equals("LastSetValue")) {
            repaint();
        }
    }

    protected boolean isIconButton = true;

}
