/*
 * Builds the start-up launch screen: a fixed background image, a left column with edition,
 * version, banners and licensing buttons, and a right area of headings and clickable links for
 * creating, opening and learning. The constructor reads the license status first, because both
 * child components read `status` while they are being built to choose which links and buttons to
 * add. `doLayout` then places the two children side by side by hand. `updatePanel` can be called
 * again later, for example after the license wizard runs, to re-read the status and enable or
 * disable the actions and headings to match.
 */
package com.sytalin.ui.internal.menu;

import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.Version;
import com.sytalin.ui.iapi.AbstractLaunchPanel;
import com.sytalin.ui.iapi.QInternalLaunchController;
import com.sytalin.ui.internal.Application;
import com.dornelix.document.core.iapi.license.LicenseManager;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.net.URLUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Launch panel that paints its own background and lays out its left and right children itself
 * instead of through a layout manager.
 */
public class LaunchPanel extends AbstractLaunchPanel
{
    /**
     * Full labels for the "show on startup/close" preference; the constructor uses the short forms
     * below as the checkbox name.
     */
    public static final String cStartupString = Messages.getString("MainMenuShowLaunchPanelOnStartup"); //$NON-NLS-1$
    public static final String cCloseString = Messages.getString("MainMenuShowLaunchPanelOnClose"); //$NON-NLS-1$

    static final String cShortStartupString = Messages.getString("MainMenuShowOnStartup"); //$NON-NLS-1$
    static final String cShortCloseString = Messages.getString("MainMenuShowOnClose"); //$NON-NLS-1$

    /**
     * Classpath folder that every image name passed to `readImage` is resolved against.
     */
    private static final String cImagePrefix = "com/sytalin/ui/internal/menu"; //$NON-NLS-1$
    /**
     * All images are loaded while the class is initialised, so a missing or unreadable resource
     * makes the class itself fail to load.
     */
    static final Image bg = readImage("Sytalin_Launch.png"); //$NON-NLS-1$
    static final Image titleImg = readImage("title.png"); //$NON-NLS-1$

    static final Icon twitter = new ImageIcon(readImage("Twitter_24.png")); //$NON-NLS-1$
    static final Icon faceBook = new ImageIcon(readImage("Facebook_24.png")); //$NON-NLS-1$
    static final Icon linkedIn = new ImageIcon(readImage("Linkedin_24.png")); //$NON-NLS-1$

    static final Image blueBg = readImage("Blue_Button.png"); //$NON-NLS-1$

    static final Image greenBG = readImage("Green_Button.png"); //$NON-NLS-1$

    /**
     * Pixel width of the left column; `doLayout` starts the right content at this x offset.
     */
    private static final int cLeftPanelWidth = 230;

    /**
     * License state derived by `checkStatus`; it decides which links, buttons and social icons are
     * built and which actions are enabled.
     */
    enum Status
    {
        Licensed,
        Trial,
        Expired
    }

    /**
     * Loads a classpath image and copies it into a translucent image compatible with the default
     * screen, so later drawing does not need per-pixel conversion. An I/O failure is rethrown
     * unchecked, which aborts static initialisation when it happens for one of the fields above.
     */
    static Image readImage(String name)
    {
        // The stream is opened through the class loader of `LaunchPanelController` and closed by
        // try-with-resources once the image is copied.
        try (InputStream in = LaunchPanelController.class.getClassLoader().getResourceAsStream(cImagePrefix + "/" + name)) //$NON-NLS-1$
        {
            Image image = ImageIO.read(in);

            // The new image takes the source's width and height; passing a null observer is fine
            // because `ImageIO.read` returns a fully loaded image.
            Image bg =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                    .createCompatibleImage(image.getWidth((null)), image.getHeight(null), java.awt.Transparency.TRANSLUCENT);
            Graphics g = bg.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            return bg;

        }
        catch (IOException e)
        {
            throw new RuntimeException(e); // $codepro.audit.disable logExceptions
        }
    }

    /**
     * Update action, labelled from the messages bundle; it does nothing while the panel has no
     * frame.
     */
    Action updateAction = new javax.swing.AbstractAction(Messages.getString("MainMenu_UpdateAction")) //$NON-NLS-1$
    {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            if(getFrame() != null)
            {
                Application.instance().updateApplicaton(getFrame());
            };
        }
    };

    /**
     * Set by `checkStatus`; must be set before the child components are built, since they read it
     * in their constructors.
     */
    protected Status status;

    private LeftComponent leftComponent;

    /**
     * Viewer mode hides the create and sample links and the licensing buttons, and keeps the
     * actions enabled even when the license has expired.
     */
    boolean isViewer = false;

    final AbstractLaunchPanel.Heading updateHeading = new AbstractLaunchPanel.Heading(Messages.getString("MainMenu_UpdateHeading")); //$NON-NLS-1$


    /**
     * When `border` is true only a gray one-pixel line border is set and neither child is added
     * here. Otherwise the right content and left column are both added. `startup` chooses the
     * short label for the show-preference checkbox.
     */
    LaunchPanel(Rectangle startBounds, boolean border, boolean startup)
    {
        super(startBounds, startup);
        isViewer = Application.instance().isViewerApplication();
        if(startup)
            showPreferenceAction.setName(cShortStartupString);
        else
            showPreferenceAction.setName(cShortCloseString);
        // Must run before `new LeftComponent()` and `new RightComponent()`, because both read
        // `status` while building.
        checkStatus();
        leftComponent = new LeftComponent();
        if(border)
        {
            setBorder(new LineBorder(Color.gray, 1));
        }
        else
        {
            content = new RightComponent();
            add(content);
            add(leftComponent);
        }
        // Applies the enabled state for the current status and sets the trial button text;
        // `checkStatus` runs again inside it.
        updatePanel();
    }

    /**
     * Right-hand content: title image on top, a flowing column of links on the west, open and
     * recent-file links in the centre, and a row with the checkbox, social icons and the quit
     * button at the bottom.
     */
    private class RightComponent extends JComponent
    {
        RightComponent()
        {
            setLayout(new BorderLayout(10, 10));
            setBorder(new EmptyBorder(20, 10, 0, 10));
            JLabel title = new JLabel(new ImageIcon(titleImg), SwingConstants.LEFT);
            title.setBorder(new EmptyBorder(0, 10, 0, 10));
            add(title, BorderLayout.NORTH);
            JComponent left = new JComponent()
            {
            };
            left.setOpaque(false);
            // `flowy` stacks each added link vertically in one column.
            left.setLayout(new MigLayout("flowy, filly, fillx, gap 5px 5px, insets 10 10 20 10"));

            // Create links only appear outside viewer mode.
            if(!isViewer)
            {
                left.add(createHeading, "");

                left.add(new Link(q, defaultModelAction));
                left.add(new Link(q, emptyModelAction));
                left.add(new Link(folder, fromTemplateAction));
            }
            left.add(learningHeading);
            if(!isViewer)
            {
                left.add(new Link(folder, sampleModelsAction));
            }
            left.add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_VideoAction"), "http://www.vendor.example/Video_Demos.htm", true))); //$NON-NLS-1$ //$NON-NLS-2$

            left.add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_ForumAction"), "http://www.vendor.example/forums/", true))); //$NON-NLS-1$ //$NON-NLS-2$
            if(isViewer)
            {
                left
                    .add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_HelpAction"), "http://www.vendor.example/help_resources/5.0/WebHelp", true))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                left
                    .add(new Link(
                        globe,
                        createLinkAction(Messages.getString("LaunchPanel_HelpAction"), "http://www.vendor.example/help_resources/5.0/WebHelp", true))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The status is read once here, so licensed users see the support link and others the
            // analyst link; this choice is not redone by `updatePanel`.
            if(status == Status.Licensed)
            {
                left.add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_SupportAction"), "http://www.vendor.example/Support.htm", true))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                left.add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_AnalystAction"), "http://www.vendor.example/Analyst_Coverage.htm", true))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            left.add(updateHeading);
            // `wrap` ends the column after the update link.
            left.add(new Link(q, updateAction), "wrap"); //$NON-NLS-1$

            JComponent right = new JComponent()
            {
            };
            right.setOpaque(false);
            right.setLayout(new MigLayout("flowy, filly, fillx, gap 5px 5px, insets 10 10 10 10"));

            right.add(openHeading);
            right.add(new Link(folder, browseAction));
            // Slots in `recentFileActions` can be null; those are skipped and no link is added for
            // them.
            for(Action action : recentFileActions)
            {
                if(action != null)
                    right.add(new Link(q, action));
            }
            right.add(qloudHeading);
            right.add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_QloudLink"), "http://www.vendor.example/Cloud.htm", false))); //$NON-NLS-1$ //$NON-NLS-2$
            right.add(new Link(globe, createLinkAction(Messages.getString("LaunchPanel_VisitQloudLink"), "https://cloud.vendor.example/", false))); //$NON-NLS-1$ //$NON-NLS-2$

            add(left, BorderLayout.WEST);
            add(right, BorderLayout.CENTER);

            JComponent buttons = new JComponent()
            {
            };
            String insets = "insets 10 0 10 0"; //$NON-NLS-1$
            // Unlicensed layouts drop the bottom inset to 0 and keep only the top inset of 10.
            if(status != Status.Licensed)
            {
                insets = "insets 10 0 0 0"; //$NON-NLS-1$
            }
            buttons.setLayout(new MigLayout(insets + ", fill")); //$NON-NLS-1$
            CheckBox box = new CheckBox(showPreferenceAction);
            // Fully transparent background together with `setOpaque(false)` lets the panel
            // background show through the checkbox.
            box.setBackground(new Color(0, 0, 0, 0));
            box.setOpaque(false);
            box.setFont(box.getFont().deriveFont(11f));
            buttons.add(box, "aligny top");
            // Social-network icons, framed by two 20x10 spacers, are shown only when not licensed
            // or in viewer mode.
            if(status != Status.Licensed || isViewer)
            {
                buttons.add(new JComponent()
                {
                    @Override
                    public Dimension getPreferredSize()
                    {
                        return new Dimension(20, 10);
                    }
                });
                JLabel fb = new JLabel(faceBook);
                fb.addMouseListener(new LabelAction()
                {
                    @Override
                    protected void performAction()
                    {
                        openInBrowser("http://www.facebook.com/pages/Example/100000000000"); //$NON-NLS-1$
                    }
                });
                buttons.add(fb);
                JLabel tw = new JLabel(twitter);
                tw.addMouseListener(new LabelAction()
                {

                    @Override
                    protected void performAction()
                    {
                        openInBrowser("http://twitter.com/#!/ExampleCloud"); //$NON-NLS-1$
                    }
                });
                buttons.add(tw);
                JLabel lin = new JLabel(linkedIn);
                lin.addMouseListener(new LabelAction()
                {

                    @Override
                    protected void performAction()
                    {
                        openInBrowser("http://www.linkedin.com/groups?mostPopular=&gid=100000"); //$NON-NLS-1$
                    }

                });
                buttons.add(lin);
                buttons.add(new JComponent()
                {
                    @Override
                    public Dimension getPreferredSize()
                    {
                        return new Dimension(20, 10);
                    }
                });

            }
            // The quit label depends on the operating system: one message on macOS, another
            // elsewhere.
            String name;
            if(Platform.isOSX())
                name = Messages.getString("LaunchPanel_Quit"); //$NON-NLS-1$
            else
                name = Messages.getString("MainMenuExitSytalin"); //$NON-NLS-1$
            buttons.add(new JButton(new javax.swing.AbstractAction(name)
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Quitting only proceeds when no documents are open; otherwise the click is
                    // ignored. The launch window is disposed before the application exit is
                    // called.
                    if(Application.instance().getDocumentApplication().getOpenDocumentCount() == 0)
                    {
                        SwingUtilities.getWindowAncestor(LaunchPanel.this).dispose();
                        Application.instance().exit(false);
                    }
                }
            }), "gapleft push, aligny top");

            // The button row spans the full width along the bottom.
            add(buttons, BorderLayout.SOUTH);
        }
    }

    /**
     * Preferred size is the start bounds minus this panel's border insets, so with the one-pixel
     * line border a 600x400 bound gives 598x398.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(startBounds.width - getInsets().left - getInsets().right, startBounds.height - getInsets().top - getInsets().bottom);
    }

    private DateFormat df = new SimpleDateFormat("yyyy"); //$NON-NLS-1$

    /**
     * Paints only the background image, offset by one pixel so it sits inside the optional
     * one-pixel border; no super call, so no other background is filled.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        g.drawImage(bg, 1, 1, null);
    }

    /**
     * When `alpha` is below 1 the children are drawn semi-transparent over the background, which
     * itself is painted at full opacity.
     */
    @Override
    protected void paintChildren(Graphics g)
    {
        if(alpha != 1.0f)
        {
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        super.paintChildren(g);
    }

    /**
     * Manual layout: the left column gets the first 230 pixels at full height and the content the
     * rest; for a width of 800 the content goes at x=230 with width 570.
     */
    @Override
    public void doLayout()
    {
        // Null checks cover the border case, where `content` is never created here.
        if(leftComponent != null)
        {
            leftComponent.doLayout();
            leftComponent.setBounds(new Rectangle(0, 0, cLeftPanelWidth, getHeight()));
        }
        if(content != null)
        {
            content.doLayout();
            content.setBounds(new Rectangle(cLeftPanelWidth, 0, getWidth() - cLeftPanelWidth, getHeight()));
        }
    }

    // Derives the license status from the license manager.
    protected void checkStatus()
    {
        // Trial licenses split on expiry; a non-trial license is Licensed only when `canRun` is
        // true, otherwise it is treated as Expired.
        if(licenseManager.isTrialVersion())
        {
            if(licenseManager.isExpired())
                status = Status.Expired;
            else
                status = Status.Trial;
        }
        else if(licenseManager.canRun())
        {
            status = Status.Licensed;
        }
        else
        {
            status = Status.Expired;
        }
    }

    protected void updatePanel()
    {
        checkStatus();
        // Viewer mode keeps everything enabled regardless of the license.
        boolean notExpired = status != Status.Expired || isViewer;
        // The enabling is skipped while `leftComponent` is null, since `updateButtons` needs it.
        if(leftComponent != null)
        {
            browseAction.setEnabled(notExpired);
            defaultModelAction.setEnabled(notExpired);
            emptyModelAction.setEnabled(notExpired);
            fromTemplateAction.setEnabled(notExpired);
            sampleModelsAction.setEnabled(notExpired);
            updateAction.setEnabled(notExpired);
            for(Action action : recentFileActions)
            {
                if(action != null)
                    action.setEnabled(notExpired);
            }
            createHeading.setEnabled(notExpired);
            updateHeading.setEnabled(notExpired);
            openHeading.setEnabled(notExpired);
            // Refreshes visibility and text of the licensing buttons for the new status.
            leftComponent.updateButtons();
        }
    }

    private class LeftComponent extends JComponent
    {
        JComponent banners;

        ImageLabel trialButton;
        ImageLabel serialButton;
        ImageLabel buyNowButton;

        /**
         * The licensing buttons are only created when not in viewer mode and the status is Trial
         * or Expired at construction; otherwise the fields stay null and `updateButtons` skips
         * them.
         */
        private LeftComponent()
        {
            setLayout(new MigLayout("gapy 6"));

            banners = QInternalLaunchController.cInstance.createPluginBanner();

            // Banners start 190 pixels down, leaving room for the edition and version text painted
            // at y=170 and below.
            add(banners, "gaptop 190,growx, pushx, wrap");

            if(!isViewer && (status == Status.Trial || status == Status.Expired))
            {
                // Created without text; `updateButtons` sets the label later according to the
                // remaining trial time.
                trialButton = new ImageLabel(null, blueBg);
                trialButton.addMouseListener(new LabelAction()
                {
                    @Override
                    protected void performAction()
                    {
                        // Both the application name and the serial number are URL-encoded before
                        // being added as query parameters.
                        openInBrowser("http://www.vendor.example/trial?p=" + URLUtilities.encode(Application.instance().applicationName()) + "&s=" + //$NON-NLS-1$
                            URLUtilities.encode(licenseManager.getSerialNumber()));
                    }
                });
                add(trialButton, "wrap, alignx center");

                serialButton = new ImageLabel(Messages.getString("LaunchPanel_EnterSerialButton"), blueBg);
                serialButton.addMouseListener(new LabelAction()
                {
                    @Override
                    protected void performAction()
                    {
                        Application.instance().runLicenseWizard();
                        // Re-reads the license after the wizard so the buttons and actions reflect
                        // a newly entered serial.
                        updatePanel();
                    }
                });
                add(serialButton, "wrap, alignx center");
                buyNowButton = new ImageLabel(Messages.getString("LaunchPanel_BuyNowButton"), greenBG);
                buyNowButton.addMouseListener(new LabelAction()
                {
                    @Override
                    protected void performAction()
                    {
                        openInBrowser("http://www.vendor.example/store.htm?p=" + URLUtilities.encode(Application.instance().applicationName()));
                    }
                });
                add(buyNowButton, "wrap, alignx center");
            }
        }

        /**
         * Shows the three licensing buttons whenever the status is not Licensed, and chooses the
         * trial button text.
         */
        public void updateButtons()
        {
            boolean show = status != Status.Licensed;
            if(trialButton != null)
            {
                trialButton.setVisible(show);
                if(show)
                {
                    // A countdown is shown only for an active trial with a known expiration date;
                    // otherwise the extension-request label is used.
                    if(status == Status.Trial && ((LicenseManager) licenseManager).getExpirationDate() != null)
                    {
                        long today = System.currentTimeMillis();
                        long expiration = ((LicenseManager) licenseManager).getExpirationDate().getTime();
                        // Whole days left, truncated by integer division: 36 hours left gives 1,
                        // 20 hours gives 0 and so the "expires today" label.
                        int days = (int) ((expiration - today) / (1000L * 60L * 60L * 24L));
                        if(days == 0)
                        {
                            trialButton.setText(Messages.getString("LaunchPanel_TrialExpiresTodayLabel")); //$NON-NLS-1$
                        }
                        else
                        {
                            trialButton.setText(MessageFormat.format(Messages.getString("LaunchPanel_ExpiresPattern"), Integer.toString(days))); //$NON-NLS-1$
                        }
                    }
                    else
                    {
                        trialButton.setText(Messages.getString("LaunchPanel_ExtensionRequestButton")); //$NON-NLS-1$
                    }
                }
            }
            if(serialButton != null)
                serialButton.setVisible(show);
            if(buyNowButton != null)
                buyNowButton.setVisible(show);

        }

        /**
         * Paints text only; the children are drawn afterwards by the normal child painting.
         */
        @Override
        public void paintComponent(Graphics g)
        {
            Font font = g.getFont();
            FontUtilities.setupAntialiasing(g, font);

            StringBuilder b = new StringBuilder();
            b.append("\u00A9 2003-"); //$NON-NLS-1$
            b.append(df.format(new Date()));
            b.append(" Example Inc.  All rights reserved."); //$NON-NLS-1$
            g.setFont(font.deriveFont(10f));
            // Same colour as the secondary text but with alpha 128 of 255, about half opacity.
            g.setColor(new Color(cSecondaryTextForeground.getRed(), cSecondaryTextForeground.getGreen(), cSecondaryTextForeground.getBlue(), 128));
            g.drawString(b.toString(), 13, getHeight() - 4);

            g.setColor(cSecondaryTextForeground);
            // Viewer mode shows a fixed edition label; otherwise the pattern is filled with the
            // edition and 32 or 64 depending on the platform.
            String qualifier;
            if(isViewer)
                qualifier = Messages.getString("AboutPane_EditionViewer"); //$NON-NLS-1$
            else
                qualifier =
                    Printf.format(
                        Messages.getString("MainMenu_EditionPattern"), //$NON-NLS-1$
                        new Object[] {QInternalModelDocumentApplication.cFactory.getInstance().getEdition(), Platform.is32bit() ? 32 : 64});

            Font ifont = font.deriveFont(Font.ITALIC);
            g.setFont(ifont);
            Rectangle2D bounds = g.getFontMetrics().getStringBounds(qualifier, g);
            // Centres the text within a 228-pixel span: a 100-pixel-wide string starts at x=64.
            int x = (int) Math.round((228 - bounds.getWidth()) / 2);
            int y = 170;
            g.drawString(qualifier, x, y);

            g.setFont(font);
            // The version goes one line height below the italic edition text, in the regular font.
            y += g.getFontMetrics().getHeight();

            String version = Version.getVersion();
            bounds = g.getFontMetrics().getStringBounds(version, g);
            x = (int) Math.round((228 - bounds.getWidth()) / 2);
            g.drawString(version, x, y);

        }

    }

    /**
     * Mouse listener that lets a plain label act as a button: a click runs `performAction`, and
     * hovering shows the hand cursor.
     */
    private abstract static class LabelAction extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            performAction();
        }

        protected abstract void performAction();

        @Override
        public void mouseEntered(MouseEvent e)
        {
            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            e.getComponent().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Label whose preferred size is its background image's size, with bold white 12-point text
     * centred over that image.
     */
    private static class ImageLabel extends JLabel
    {
        Image backgroundImage;

        public ImageLabel(String text, Image background)
        {
            super(text);
            setForeground(Color.white);
            setFont(getFont().deriveFont(12f).deriveFont(Font.BOLD));
            setHorizontalAlignment(SwingConstants.CENTER);
            backgroundImage = background;
            setOpaque(false);
            setBackground(new Color(0, 0, 0, 0));

        }

        public void paintComponent(Graphics g)
        {
            // Drawing happens on a copy of the graphics so the colour and font changes do not
            // affect the caller; the copy is disposed afterwards.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.drawImage(backgroundImage, 0, 0, null);
            g2.setColor(getForeground());
            g2.setFont(getFont());
            super.paintComponent(g2);
            g2.dispose();
        }

        public Dimension getPreferredSize()
        {
            // Without an image, the usual label size based on the text is used.
            if(backgroundImage == null)
                return super.getPreferredSize();

            return new Dimension(backgroundImage.getWidth(null), backgroundImage.getHeight(null));
        }

    }

    /**
     * Preferred width and height come from the background image, so the panel matches its picture.
     */
    @Override
    public int getPreferredWidth()
    {
        return bg.getWidth(null);
    }

    @Override
    public int getPreferredHeight()
    {
        return bg.getHeight(null);
    }


}
