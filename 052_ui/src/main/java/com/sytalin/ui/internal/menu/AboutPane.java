package com.sytalin.ui.internal.menu;

import com.sytalin.core.iapi.Version;
import com.sytalin.ui.iapi.QInternalLaunchController;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.Branding;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class AboutPane extends JComponent
{
    static final Image aboutBG =
        LaunchPanel.readImage("Sytalin_About_260.png");
    
    /**
     * The dialog is modal, so setVisible at the end blocks the caller until the About box is
     * closed.
     */
    public static void showAsAboutPane(Application application,
        Frame owner)
    {
        // Create a panel to display
        JComponent component = null;
        // A branding class replaces the default pane when set. newInstance needs an accessible
        // no-arg constructor, and any failure is rethrown unchecked.
        if (Branding.cAboutBoxContentPaneClass != null)
        {
            try
            {
                component =
                    Branding.cAboutBoxContentPaneClass.newInstance();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        else
            component = new AboutPane();

        JDialog dialog = new JDialog(owner, true);

        dialog.setTitle(Printf.format(Messages.getString("Splash0"),
                new Object[] { application.applicationName() }));
        dialog.setContentPane(component);

        dialog.setResizable(false);
        // pack must run before the location is computed, because the centring uses the dialog's
        // packed width and height.
        dialog.pack();

        Rectangle bounds;
        // With no owner, or on macOS, the dialog is centred on the whole screen, otherwise over
        // the owner window.
        if (owner == null || Platform.isOSX())
        {
            Dimension d =
                Toolkit.getDefaultToolkit().getScreenSize();
            bounds = new Rectangle(0, 0, d.width, d.height);
        }
        else
            bounds = owner.getBounds();
        // For example, a 1920-pixel-wide screen and a 260-pixel-wide dialog give x = 0 + (1920 -
        // 260) / 2 = 830.
        dialog.setLocation(bounds.x +
            (bounds.width - dialog.getWidth()) / 2, bounds.y +
            (bounds.height - dialog.getHeight()) / 2);

        dialog.setVisible(true);
    }
    
    JComponent banners;
    
    public AboutPane()
    {
        // The banner is the only child component; doLayout places it, and everything else is
        // painted directly.
        banners =
            QInternalLaunchController.cInstance.createPluginBanner();
        add(banners);
    }

    private DateFormat df = new SimpleDateFormat("yyyy");

    @Override
    public void paintComponent(Graphics g)
    {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());

        Font font = g.getFont();
        
        FontUtilities.setupAntialiasing(g, font);
        
        // The image is drawn at (1,1) over the white fill, leaving a one-pixel white edge at the
        // top and left.
        g.drawImage(aboutBG, 1, 1, null);
        
        StringBuilder b = new StringBuilder();
        
        b.append("\u00a9 2003-");
        b.append(df.format(new Date()));
        b.append(" Acme Software Corp.  All rights reserved.");

        g.setFont(font.deriveFont(10f));
        g.setColor(new Color(
            LaunchPanel.cSecondaryTextForeground.getRed(),
            LaunchPanel.cSecondaryTextForeground.getGreen(),
            LaunchPanel.cSecondaryTextForeground.getBlue(),
            128));
        String copyright = b.toString();
        
        double textWidth =
            g.getFontMetrics().getStringBounds(copyright, g).getWidth();
        
        // The max stops text wider than the pane from starting at a negative x. With a 260-pixel
        // pane and 300-pixel text, (260 - 300) / 2 = -20 is clamped to 0.
        int tx = (int)Math.max((getWidth() - textWidth) / 2, 0.0);
        g.drawString(copyright, tx, getHeight() - 4);
        
        g.setColor(LaunchPanel.cSecondaryTextForeground);
        
        Application application = Application.instance();
        String qualifier;
        
        // Viewer builds show a fixed edition label; other builds format the edition together with
        // 32 or 64 for the platform's bitness.
        if (application.isViewerApplication())
            qualifier = Messages.getString("AboutPane_EditionViewer");
        else
        {
            qualifier = Printf.format(
                Messages.getString("MainMenu_EditionPattern"),
                new Object[] {
                    application.getDocumentApplication().getEdition(),
                    Platform.is32bit() ? 32 : 64 });
        }
        
        Font ifont = font.deriveFont(Font.ITALIC);
        g.setFont(ifont);
        
        textWidth =
            g.getFontMetrics().getStringBounds(qualifier, g).getWidth();
        
        tx = (int)Math.max((getWidth() - textWidth) / 2, 0.0);
        int y = 190;
        g.drawString(qualifier, tx, y);
        
        g.setFont(font);
        
        // The version baseline sits one line height of the regular font below the edition line.
        y += g.getFontMetrics().getHeight();
        
        String version = Version.getVersion();

        textWidth =
            g.getFontMetrics().getStringBounds(version, g).getWidth();
        
        tx = (int)Math.max((getWidth() - textWidth) / 2, 0.0);
        g.drawString(version, tx, y);
        
        // The status line sits two line heights above the bottom, and the serial number one line
        // below it.
        y = getHeight() - g.getFontMetrics().getHeight() * 2;

        Font sFont = font.deriveFont(font.getSize2D() - 2f);

        // On macOS, if the reduced size is still above 10 points, it is replaced by a plain
        // 9-point font, which also drops any style.
        if (Platform.isOSX() && sFont.getSize() > 10)
            sFont = sFont.deriveFont(Font.PLAIN, 9f);
        
        g.setFont(sFont);
        
        String status =
            application.getLicenseManager().licenseStatus();
        
        textWidth =
            g.getFontMetrics().getStringBounds(status, g).getWidth();
        
        tx = (int)Math.max((getWidth() - textWidth) / 2, 0.0);
        g.drawString(status, tx, y);

        y += g.getFontMetrics().getHeight();
        
        String serial = application.getLicenseManager().getFormattedSerialNumber();
        
        // The serial line is skipped when there is none.
        if (serial != null)
        {
            textWidth =
                g.getFontMetrics().getStringBounds(serial, g).getWidth();
            
            tx = (int)Math.max((getWidth() - textWidth) / 2, 0.0);
            g.drawString(serial, tx, y);
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        // The pane is sized to the background image, so the dialog packs to the image's
        // dimensions.
        return new Dimension(aboutBG.getWidth(null),
            aboutBG.getHeight(null));
    }

    @Override
    public void doLayout()
    {
        // The banner band starts at 220, below the edition line at baseline 190, and fills the
        // rest of the pane's height.
        int y = 220;
        banners.setBounds(new Rectangle(0, y, getWidth(),
            getHeight() - y));
        banners.doLayout();
    }
}
