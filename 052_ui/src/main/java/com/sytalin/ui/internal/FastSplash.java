package com.sytalin.ui.internal;

import com.sytalin.core.iapi.Version;
import com.dornelix.general.ui.iapi.swing.SubxFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Simple splash component that draws a background image together with version 
 * and license information in an undecorated frame.
 */
public class FastSplash extends JComponent {

    private static final Color sTextColor = new Color(100, 100, 100);
    
    SubxFrame       frame;    
    BufferedImage   image;
    String          version     = Version.getVersion();
    String          edition     = null;
    String          status      = null;
    String          serialNumber = null;
    
    /**
     * Constructor. The image is loaded in the constructor and then used in the paint method.
     * 
     * @param imagePath Name of the image resource used as background in splash screen
     * @throws IOException if the image cannot be read
     */
    public FastSplash(String imagePath) throws IOException {
        // A missing resource leaves image null; the splash then draws no background or text and
        // uses the default preferred size.
        InputStream inputStream = this.getClass().getResourceAsStream(imagePath);
        if (inputStream != null) {
            try {
                image = ImageIO.read(inputStream);
            } finally {
                inputStream.close();
            }
        }        
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        // Draw image as background
        if (image != null) {
            g.drawImage(image, 0, 0, null);
        }
        
        // Without an image there is no size to place text against, so nothing more is drawn.
        g.setColor(sTextColor);
        
        // Text positions depend on the image size
        if (image == null) {
            return;
        }
        
        // Draw edition, version, serial number and status strings
        int y = image.getHeight() / 2 + 7;
        if (edition != null) {
            g.setFont(new Font("SanSerif", Font.ITALIC, 12)); //$NON-NLS-1$
            // Centered horizontally: width 400 with text 100 wide gives x = 150.
            int x = (this.image.getWidth() - g.getFontMetrics().stringWidth(edition)) / 2;
            g.drawString(edition, x, y);
        }
        
        y += 14;
        if (version != null) {
            g.setFont(new Font("SanSerif", Font.PLAIN, 11)); //$NON-NLS-1$
            int x = (this.image.getWidth() - g.getFontMetrics().stringWidth(version)) / 2;
            g.drawString(version, x, y);
        }
        
        y += 50;
        if (this.serialNumber != null) {
            // Serial and status use whichever font was set last: the version font, else the
            // edition font, else the default.
            int x = (this.image.getWidth() - g.getFontMetrics().stringWidth(serialNumber)) / 2;
            g.drawString(serialNumber, x, y);
        }
        
        y += 14;
        if (this.status != null) {
            int x = (this.image.getWidth() - g.getFontMetrics().stringWidth(status)) / 2;
            g.drawString(this.status, x, y);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {        
        if (image != null) {
            return new Dimension(image.getWidth(), image.getHeight());
        }
        else {
            return super.getPreferredSize();
        }
    }
    
    public void show() {
        frame = new SubxFrame();
        frame.setUndecorated(true);
        frame.setAlwaysOnTop(true);
        frame.setContentPane(this);
        // Packing first sizes the frame from getPreferredSize, which the centering below depends
        // on.
        frame.pack();
        
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation(
                (screen.width - frame.getWidth()) / 2,
                (screen.height - frame.getHeight()) / 2);
        
        frame.setVisible(true);        
    }
    
    public void dispose() {
        if (frame != null) {
            frame.dispose();
        }
        
        // Clearing the reference makes repeated calls do nothing.
        frame = null;
    }
    
    public void setLicenseInfo(String edition, String status, String serialNumber) {
        this.edition = edition;
        this.status = status;
        this.serialNumber = serialNumber;
        // Repaints so the new text appears on a splash already shown.
        repaint();
    }
}
