/*
 * A flat, unfocusable button that shows a close icon at half opacity and turns it fully opaque
 * under the mouse; both icons come from one image resource, loaded once for all instances.
 */
package com.sytalin.ui.internal.problems;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

class CloseButton extends JButton {
    private static final ImageIcon deleteIconActive = new ImageIcon(ErrorWarningPanel.class.getClassLoader().getResource("images/icons/CloseTab.png"));
    // Same image as the active icon, drawn at half opacity
    private static final Icon deleteIconPassive = new ImageIcon(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(deleteIconActive.getImage().getSource(), new RGBImageFilter() {
        // Example: an opaque pixel 0xFF102030 becomes 0x7F102030, since shifting right by 25 and
        // back left by 24 turns alpha 0xFF into 0x7F.
        @Override
        public int filterRGB(int x, int y, int rgb)
        {
            // Keeps each pixel's RGB and halves its alpha.
            return (rgb & 0x00FFFFFF) | ((rgb >>> 25) << 24);
        }
    })));

    public CloseButton()
    {
        super(deleteIconPassive);
        // Not focusable, so a click on it does not take keyboard focus away from other components.
        setFocusable(false);
        setRolloverEnabled(true);
        setRolloverIcon(deleteIconActive);
        setBorderPainted(false);
        setMargin(new Insets(1, 1, 1, 1));
        setContentAreaFilled(false);
    }
}
