/*
 * Builds the start-up screen shown in an undecorated frame: a fixed-width left column (logo,
 * version, edition, browse toggle, up to eight recent files, licence and settings buttons), a top
 * bar with the licence banner and sign-in button, window buttons, and a scrolling right area of
 * action tiles grouped by ActionGroup. rebuild() assembles everything, then disables every leaf
 * component not listed in expiredActiveComponents when a non-viewer licence cannot run. Each
 * builder method adds the components that must stay usable to that shared set before rebuild()
 * filters on it. Button clicks go to LaunchPanelActionHandler, and file tiles open documents
 * through AsyncUtilities tasks.
 */
package com.sytalin.app.launchpanel;

import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.core.iapi.Version;
import com.sytalin.core.iapi.QLicenseManager;
import com.dornelix.document.core.iapi.license.LicenseManager;
import com.sytalin.core.internal.ModelDocumentApplication;
import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.iapi.QLaunchPanel;
import com.sytalin.ui.iapi.general.CustomVerticalScrollBorder;
import com.sytalin.ui.internal.Application;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.core.api.collection.Pair;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.iapi.swing.FullWindowDragHandler;
import com.dornelix.general.ui.iapi.swing.IconButton;
import com.dornelix.general.ui.iapi.widgets.ButtonFactory;
import com.dornelix.general.ui.iapi.widgets.SubxPopupWidgetFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The <tt>LaunchPanel</tt> is the name of the panel which displays
 * when the user starts the application.  Its primary function
 * is to display links to various User actions like:<ul>
 * <li>Creating a new file.</li>
 * <li>Open an existing file.</li>
 * <li>Viewing help.</li>
 * <li>Learning, e.g., with training files.</li></ul>
 */
public class LaunchPanel extends JComponent implements QLaunchPanel
{
    /**
     * Fetched once when the class is initialised and shared by every instance; the expiry
     * arithmetic casts it to LicenseManager to read the expiration date.
     */
    protected static final QLicenseManager licenseManager = QInternalModelDocumentApplication.cFactory.getInstance().getLicenseManager();

    /** Whole days until the licence expires: MAX_VALUE when it never does, negative when it has */
    private static int getNumberOfDaysToExpiration()
    {
        // floorDiv rounds toward negative infinity, so a licence that expired one hour ago gives
        // -3,600,000 / 86,400,000 = -1 rather than 0, while 36 hours left gives 1.
        java.util.Date expiration = ((LicenseManager) licenseManager).getExpirationDate();
        return expiration == null ? Integer.MAX_VALUE : (int) Math.floorDiv(expiration.getTime() - System.currentTimeMillis(), 86_400_000L);
    }

    /**
     * Pages opened in the system browser by the buy and renew buttons, the social icon button and
     * the trial-extension button.
     */
    private static final String BUYNOW_LINK = "https://www.vendor.example/contact/request-quote/";
    private static final String LINKEDIN_LINK = "https://www.linkedin.com/company/example-software/";
    private static final String EXTENSION_REQUEST_LINK = "http://www.vendor.example/en/trialextension/";

    /**
     * Each FrameButton takes three icons: normal, rollover and pressed.
     */
    private static final Icon MIN_BUTTON = Images.instance().getIcon("LaunchPanel_Min.png");
    private static final Icon MIN_HOVER = Images.instance().getIcon("LaunchPanel_Min_Hover.png");
    private static final Icon MIN_PRESSED = Images.instance().getIcon("LaunchPanel_Min_Click.png");

    private static final Icon CLOSE_BUTTON = Images.instance().getIcon("LaunchPanel_Close.png");
    private static final Icon CLOSE_HOVER = Images.instance().getIcon("LaunchPanel_Close_Hover.png");
    private static final Icon CLOSE_PRESSED = Images.instance().getIcon("LaunchPanel_Close_Click.png");

    public static final Icon LOGO = com.sytalin.ui.internal.Images.instance().getIcon("icons/Sytalin_Logo_86.png");
    public static final Icon SETTINGS_ICON = Images.instance().getIcon("gear_white.png");
    public static final Icon SMALL_WHITE_FOLDER = Images.instance().getIcon("Small_White_Folder.png");
    static final Icon LINKEDIN = Images.instance().getIcon("LinkedIn-28px-R.png");
    public static final Icon NEW_MODEL_ICON = Images.instance().getIcon("145px/LaunchPanel_NewModel.png");
    public static final Icon FORUM_ICON = Images.instance().getIcon("145px/LaunchPanel_Forum2.png");
    public static final Icon GETTING_STARTED_ICON = Images.instance().getIcon("145px/LaunchPanel_GettingStarted.png");
    public static final Icon GETTING_STARTED_BRIGHT_ICON = Images.instance().getIcon("145px/LaunchPanel_GettingStarted_Green.png");
    public static final Icon SAMPLE_ICON = Images.instance().getIcon("145px/LaunchPanel_Sample.png");
    public static final Icon TEMPLATE_ICON = Images.instance().getIcon("145px/LaunchPanel_Template.png");
    public static final Icon WEBLINK_ICON = Images.instance().getIcon("145px/LaunchPanel_Globe.png");
    public static final Icon VIDEOS_ICON = Images.instance().getIcon("145px/LaunchPanel_Videos.png");
    public static final Icon UPDATE_ICON = Images.instance().getIcon("UpdateArrow_20x20_White.png");

    public static final Icon PENCIL_ICON = Images.instance().getIcon("LaunchPanel_Pencil.png");
    /**
     * rangeClosed(1, 6) yields six icons at indexes 0 to 5, one per numbered training file;
     * getTrainingModelIcon turns the file's number n into index n - 1.
     */
    public static final Icon[] TRAINING_ICONS = IntStream.rangeClosed(1, 6).
        mapToObj(n -> MessageFormat.format("145px/TrainGray{0}.png", n)).
        map(Images.instance()::getIcon).toArray(Icon[]::new);
    public static final Icon PULLDOWN_WEDGE = com.dornelix.general.ui.iapi.widgets.Images.instance().getIcon("pulldown_wedge.png");

    /** The left side of the display.  Displays a list of recently opened files as well as buttons
     * to open a new file or open an existing file. */
    private JPanel leftPanel;

    /** The right side of the display, where application links are shown. */
    private JPanel mainPanel;

    /** The top of the display, where trial link and Qloud info is shown. */
    private JPanel topBar;

    /** A small panel at the top right of the display that has the minimize and close buttons */
    private JPanel topRightButtonPanel;

    /** The panel that contains the controls for browsing files on the local system. */
    private JPanel browsePanel;

    /** Set to true if we are the viewer. */
    private boolean isViewer = false;

    /** The login and logout button. */
    private JButton loginLogoutButton;

    /**
     * Its selected state decides whether showBrowsePanel shows or hides the popup. It is not added
     * to expiredActiveComponents, so it is disabled when the licence has expired.
     */
    private LeftPanelButton.LeftPanelToggleButton browseButton;

    /** Stores references to all JComponents that should be shown when expired. */
    private Set<Component> expiredActiveComponents = new HashSet<>();
    
    /**
     * Created before rebuild() runs, because the builders take method references such as
     * handler::runPreferencesPanel, and those evaluate the handler at the moment they are created.
     */
    private LaunchPanelActionHandler handler;
    
    /**
     * isViewer must be read before rebuild(), because the builders use it to choose which buttons
     * and groups to create.
     */
    protected LaunchPanel()
    {
        isViewer = Application.instance().isViewerApplication();
        handler = new LaunchPanelActionHandler(this);
        setPreferredSize(new Dimension(1024, 644));
        rebuild();
    }

    /**
     * Can be called again to rebuild the screen. Note that components from earlier builds stay in
     * expiredActiveComponents, because the set is never cleared here.
     */
    protected void rebuild()
    {
        removeAll();
        // The first column holds the left panel across both rows. Row 0 of the second column
        // splits between the top bar and the window buttons, and row 1 holds the scroller, which
        // is the only row that grows.
        setLayout(new MigLayout("insets 0, gap 0", "[][fill, grow]", "[fill][fill, grow]"));
        add(createLeftPanel(), "grow, spany");
        add(createTopBar(), "split 2, pushx, growx, gapafter 0");
        add(createTopRightButtons(), "top, wrap");
        add(createScroller(createMainPanel()));

        // If expired, disable all components, except for those expired components specified.
        if (!isViewer() && !licenseManager.canRun())
        {
            // Only leaves are tested, so a container in the set does not protect its children;
            // each leaf that must stay enabled has to be listed itself.
            streamLeafComponents(this)
                .filter(comp -> !expiredActiveComponents.contains(comp))
                .forEach(comp -> comp.setEnabled(false));
        }

        // Allow the user to drag the window around with a non-decorated frame.
        FullWindowDragHandler.install(this);
        // Runs on every rebuild, after the sign-in button has been created by createTopBar.
        handler.attemptToLoginOnOpen();
        revalidate();
        repaint();
    }

    protected JPanel createTopRightButtons()
    {
        topRightButtonPanel = new JPanel();
        topRightButtonPanel.setBackground(LaunchPanelUI.RIGHT_BACKGROUND);
        topRightButtonPanel.setLayout(new MigLayout("insets 0, gap 0"));
        // ORing ICONIFIED into the current state keeps any maximized bits, so the window returns
        // to its former size when restored.
        JButton minButton = new FrameButton(MIN_BUTTON, MIN_HOVER, MIN_PRESSED, 
            Messages.getString("LaunchPanel.MinimizeButton"), 
            () -> getFrame().setExtendedState(getFrame().getExtendedState() | Frame.ICONIFIED));
        // Dispatching WINDOW_CLOSING makes the frame run its default close operation and window
        // listeners, the same as the system close button would.
        JButton closeButton = new FrameButton(CLOSE_BUTTON, CLOSE_HOVER, CLOSE_PRESSED, 
            Messages.getString("LaunchPanel.CloseButton"), () -> 
            getFrame().dispatchEvent(new WindowEvent(getFrame(), WindowEvent.WINDOW_CLOSING)));
        topRightButtonPanel.add(minButton);
        topRightButtonPanel.add(closeButton);
        return topRightButtonPanel;
    }

    /**
     * Create the panel to be added to the left side of the display.
     *
     * @return The panel to be added to the left side of the display.
     */
    protected JPanel createLeftPanel()
    {
        leftPanel = new JPanel();
        // The column is fixed at 285 pixels. hidemode 0 makes invisible components keep their
        // space, so the hidden trial buttons still hold a slot.
        leftPanel.setLayout(new MigLayout("insets 0 0 10 0, gapy 0, wrap 1, hidemode 0", "[285!, center]", ""));
        leftPanel.setBackground(LaunchPanelUI.LEFT_BACKGROUND);

        JLabel logo = new JLabel(LOGO);
        expiredActiveComponents.add(logo);
        leftPanel.add(logo, "gaptop 20, gapbottom 15");

        JLabel appNameLabel = new JLabel(Application.instance().applicationName());
        LaunchPanelUI.styleLeftAppVersionLabel(appNameLabel);
        expiredActiveComponents.add(appNameLabel);
        leftPanel.add(appNameLabel);

        // Fills the ReleaseMsg pattern with the major version in slot 0 and the minor version in
        // slot 1.
        JLabel versionLabel = new JLabel(MessageFormat.format(Messages.getString("LaunchPanel.ReleaseMsg"), Version.getMajorVersionString(true), Version.getMinorVersionString(false)));
        LaunchPanelUI.styleLeftAppVersionLabel(versionLabel);
        versionLabel.setFont(versionLabel.getFont().deriveFont(20F));
        expiredActiveComponents.add(versionLabel);
        leftPanel.add(versionLabel);

        String edition = Application.instance().getDocumentApplication().getEdition().toString();
        JLabel editionLabel = new JLabel(edition);
        LaunchPanelUI.styleEditionLabel(editionLabel);
        expiredActiveComponents.add(editionLabel);
        leftPanel.add(editionLabel, "gaptop 10, gapbottom 20");

        // The toggle's action runs showBrowsePanel after each click, so the new selection state
        // chooses between opening and closing the popup.
        browseButton = new LeftPanelButton.LeftPanelToggleButton(new SimpleAction(Messages.getString("LaunchPanel.BrowseButton"), SMALL_WHITE_FOLDER, this::showBrowsePanel));
        browseButton.setFocusable(true);
        LaunchPanelButtonUI.styleLeftPanelButton(browseButton);
        leftPanel.add(browseButton, "ax left, growx");

        JSeparator separator2 = LaunchPanelUI.createHorizontalSeparator();
        expiredActiveComponents.add(separator2);
        leftPanel.add(separator2, "growx, gap 15 15 5 5");

        String layoutConstraint = "ax left, w 100%!";
        // Each recent file becomes one full-width LeftPanelButton, kept in list order;
        // createRecentFileActions caps the list at eight.
        createRecentFileActions()
            .map(LeftPanelButton::new)
            .forEachOrdered(widget -> leftPanel.add(widget, layoutConstraint));

        // The separator follows the recent files only when there are any, so an empty list leaves
        // a single separator under the browse button.
        if (!DocumentUIApplication.runningInstance().getRecentFiles().isEmpty())
        {
            JSeparator separator = LaunchPanelUI.createHorizontalSeparator();
            expiredActiveComponents.add(separator);
            leftPanel.add(separator, "growx, gap 15 15 5 5");
        }

        SimpleAction settingsAction = new SimpleAction(Messages.getString("LaunchPanel_SettingsButton"), SETTINGS_ICON, handler::runPreferencesPanel);
        JButton settingsButton = new LeftPanelButton(settingsAction);
        // Trial licences get purchase, activation and extension buttons. Paid licences get an
        // update button or renewal buttons, depending on the days left. Viewers get only settings.
        if (isTrial())
        {
            addTrialActions();

            // split shares this row with the icon button added next. pushy on this first bottom
            // element pushes the row to the bottom of the panel.
            leftPanel.add(settingsButton, "pushy, ay bottom, ax left,growx, split");

            Action linkedIn = new SimpleAction(LINKEDIN,
                () -> ButtonFactory.openInBrowser(getFrame(), LINKEDIN_LINK));
            IconButton linkedInButton = new IconButton(linkedIn);
            linkedInButton.setBorder(new EmptyBorder(5, 2, 2, 0));
            linkedInButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            linkedInButton.setFocusable(false);
            expiredActiveComponents.add(linkedInButton);
            leftPanel.add(linkedInButton, "pushy, ay bottom, ax right, gapright 10");
        }
        else if (!isViewer())
        {
            // With 6 days left the update button appears. With 5 or fewer, or when the licence
            // cannot run, the renew and activate buttons replace it.
            if (licenseManager.canRun() && getNumberOfDaysToExpiration() > 5)
            {
                // Only the top element (the update button) pushes the
                // group down to the bottom.
                LeftPanelButton updateButton = new LeftPanelButton(new SimpleAction(
                    Messages.getString("LaunchPanel.Update"), UPDATE_ICON, handler::doUpdate));
                // Only this button carries pushy, so it and the settings button below it sit
                // together at the bottom.
                leftPanel.add(updateButton, "pushy, ay bottom, ax left, growx");
                leftPanel.add(settingsButton, "ay bottom, ax left, growx");
            }
            else
            {
                addRenewActions();

                leftPanel.add(settingsButton, "pushy, ay bottom, ax left, growx");
            }
        }
        else
        {
            leftPanel.add(settingsButton, "pushy, ay bottom, ax left, growx");
        }

        return leftPanel;
    }

    protected void addTrialActions()
    {
        // Within this class this method is called only from the isTrial() branch of
        // createLeftPanel, so there needsToActivate is always true.
        boolean needsToActivate = isTrial() || (!isViewer() && !licenseManager.canRun());
        int fontSize = 18;

        // Add a "Buy Now" button.
        Action buynowAction = new SimpleAction(
            Messages.getString("LaunchPanel.BuyNowButton"), () -> ButtonFactory.openInBrowser(getFrame(), BUYNOW_LINK));
        JButton buynowButton = new LeftPanelButton(buynowAction);
        LaunchPanelUI.styleBuyNowButton(buynowButton, fontSize);
        // Under the panel's hidemode 0, a hidden button still reserves its row.
        buynowButton.setVisible(needsToActivate);
        expiredActiveComponents.add(buynowButton);
        leftPanel.add(buynowButton, "ax left, growx");

        // Add an "Enter License Info" button.
        Action activateAction = new SimpleAction(Messages.getString("LaunchPanel_ActivateLabel"), handler::runLicenseWizard);
        JButton activateButton = new LeftPanelButton(activateAction);
        activateButton.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, fontSize));
        activateButton.setVisible(needsToActivate);
        expiredActiveComponents.add(activateButton);
        // gaptop push gives this button a growing gap above it, so it sits lower in the column,
        // away from the button above.
        leftPanel.add(activateButton, "ax left, growx, gaptop push");

        // Add a "Trial Extension Request" button.
        SimpleAction extensionAction = new SimpleAction(
            Messages.getString("LaunchPanel_ExtensionRequestButton"), () -> ButtonFactory.openInBrowser(getFrame(), EXTENSION_REQUEST_LINK));
        JButton requestExtension = new LeftPanelButton(extensionAction);
        requestExtension.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, fontSize));
        // Shown only to trials with 5 or fewer days left. An expired trial has a negative day
        // count, so it is shown as well, while a trial with 6 days left has it hidden.
        requestExtension.setVisible(isTrial() && getNumberOfDaysToExpiration() <= 5);
        expiredActiveComponents.add(requestExtension);
        leftPanel.add(requestExtension, "ax left, growx, gaptop push");
    }

    /**
     * The same pair as addTrialActions, with the renew label in place of buy-now. Both buttons are
     * always visible and stay enabled when the licence has expired.
     */
    protected void addRenewActions() {
        final int fontSize = 18;

        // Add a "Renew" button.
        Action buynowAction = new SimpleAction(
            Messages.getString("LaunchPanel.RenewLabel"),
            () -> ButtonFactory.openInBrowser(getFrame(), BUYNOW_LINK));
        JButton buynowButton = new LeftPanelButton(buynowAction);
        LaunchPanelUI.styleBuyNowButton(buynowButton, fontSize);
        buynowButton.setVisible(true);
        expiredActiveComponents.add(buynowButton);
        leftPanel.add(buynowButton, "ax left, growx");

        // Add an "Enter License Info" button.
        Action activateAction = new SimpleAction(
                Messages.getString("LaunchPanel_ActivateLabel"), handler::runLicenseWizard);
        JButton activateButton = new LeftPanelButton(activateAction);
        activateButton.setFont(LaunchPanelUI.getControlFont(Font.PLAIN, fontSize));
        activateButton.setVisible(true);
        expiredActiveComponents.add(activateButton);
        leftPanel.add(activateButton, "ax left, growx, gaptop push");
    }

    protected boolean isTrial()
    {
        // A viewer never counts as a trial, whatever the licence manager reports.
        return !isViewer && licenseManager.isTrialVersion();
    }

    protected boolean isViewer()
    {
        return isViewer;
    }

    /**
     * Create the top bar with trial info and account info (if any).
     * @return the top horizontal bar.
     */
    protected JPanel createTopBar()
    {
        topBar = new JPanel();
        topBar.setBackground(LaunchPanelUI.RIGHT_BACKGROUND);
        // The top bar is not built with any content for viewers, so it stays an empty coloured
        // strip.
        topBar.setLayout(new MigLayout("fillx", "", ""));
        topBar.setBorder(new EmptyBorder(8, 15, 5, 10));

        // Show trial expiry message.
        if (!isViewer())
        {
            // The text may be empty when the licence has more than 60 days left or never expires;
            // see trialBannerText.
            JLabel trialBanner = new JLabel(trialBannerText());
            trialBanner.setBorder(BorderFactory.createEmptyBorder());
            trialBanner.setFont(LaunchPanelUI.getControlFont(Font.ITALIC, 14));
            expiredActiveComponents.add(trialBanner);
            topBar.add(trialBanner, "pushx,growx");

            // Show the login/logout button.
            loginLogoutButton = new JButton();
            // The lambda reads the loginLogoutButton field at click time, by which point the field
            // holds the button created just above.
            SimpleAction action = new SimpleAction(loginLogoutMessage(), PULLDOWN_WEDGE, () -> {
                handler.popLoginLogoutPane(loginLogoutButton);
            });
            loginLogoutButton.setAction(action);
            LaunchPanelUI.styleNavigationButton(loginLogoutButton);
            loginLogoutButton.setFocusable(false);
            // The east constraint docks the button to the right edge, beside the banner, which
            // grows to fill the rest.
            topBar.add(loginLogoutButton, "east");
        }
        return topBar;
    }

    /**
     * Returns the text that is displayed in the trial banner.
     * @return the text that is displayed in the trial banner.
     */
    private String trialBannerText()
    {
        // The first match wins: expired (with a grace-period wording for paid licences), then
        // today, one day, up to 60 days, and otherwise empty.
        int days = getNumberOfDaysToExpiration();
        String license;
        if (isTrial())
        {
            license = Messages.getString("LaunchPanel.Trial");
        }
        else
        {
            license = Messages.getString("LaunchPanel.License");
        }

        if (days < 0)
        {
            // A paid licence at -1 gets the "expired yesterday" text. The grace branch covers -2
            // to -7, so days = -3 formats the count 3. Trials, and paid licences at -8 or below,
            // get the generic expired text.
            if (days == -1 && !isTrial())
            {
                return Messages.getString("LaunchPanel.SubscriptionExpiredYesterdayMsg");
            }
            else if (days < -1 && days > -8 && !isTrial())
            {
                return MessageFormat.format(Messages.getString("LaunchPanel.ExpiredSubscriptionGracePeriodMsg"), -days);
            }
            else
            {
                return MessageFormat.format(Messages.getString("LaunchPanel_TrialExpired"), license);
            }
        }
        if (days == 0)
        {
            return MessageFormat.format(Messages.getString("LaunchPanel_TrialExpiresTodayLabel"), license);
        }
        if (days == 1)
        {
            return MessageFormat.format(Messages.getString("LaunchPanel_TrialExpires1Day"), license);
        }
        // For example, 30 days left formats license and 30 into ExpiresPattern, while 61 days or
        // Integer.MAX_VALUE falls through and returns "".
        if (days <= 60)
        {
            return MessageFormat.format(Messages.getString("LaunchPanel_ExpiresPattern"), license, days);
        }
        return "";
    }

    /**
     * Create the panel to be added to the right side of the display.
     *
     * @return The panel to be added to the right side of the display.
     */
    protected JPanel createMainPanel()
    {
        mainPanel = new JPanel();
        mainPanel.setBackground(LaunchPanelUI.RIGHT_BACKGROUND);
        // One column; the row constraints put 40-pixel gaps between the three groups. Viewers get
        // only the first two groups.
        mainPanel.setLayout(new MigLayout("insets 20 40 20 40, wrap 1", "", "[]40px[]40px[]"));

        addToMainPanel(createMainActionGroup());
        addToMainPanel(createTrainingGroup());
        if (!isViewer())
        {
            addToMainPanel(createSamplesAndTemplatesGroup());
        }
        return mainPanel;
    }

    /**
     * Realises the group as a panel, then adds the group's own expired-active components to the
     * shared set that rebuild() consults.
     */
    protected void addToMainPanel(ActionGroup group)
    {
        mainPanel.add(group.realizeAsPanel());
        expiredActiveComponents.addAll(group.getActiveWhenExpiredComponents());
    }

    protected ActionGroup createMainActionGroup()
    {
        ActionGroup mainActionGroup = new ActionGroup();

        // Viewers get an information link tile in place of the new-model tile. The forum, support
        // and learn tiles below are added with the extra true flag, which the new-model tile does
        // not get.
        if (isViewer())
        {
            mainActionGroup.addAction(new SimpleAction(Messages.getString("LaunchPanel.AboutQloudLink"),
                WEBLINK_ICON, handler::gotoAboutQloud), true);
        }
        else
        {
            // Casting through Object lets the compiler accept the conversion; it is checked only
            // when the expression is evaluated.
            mainActionGroup.addAction(createAsyncTileAction(Messages.getString("LaunchPanel_NewEmptyModel"),
                Messages.getString("LaunchPanel_CreatingModel"), Messages.getString("LaunchPanel.EmptyModelTip"),
                NEW_MODEL_ICON, ((DocumentUIApplication) (Object) Application.instance())::createNewDocument));
        }

        mainActionGroup.addAction(createTileAction(Messages.getString("LaunchPanel_ForumAction"),
            Messages.getString("LaunchPanel.ForumTooltip"), FORUM_ICON, handler::gotoForum), true);
        mainActionGroup.addAction(createTileAction(Messages.getString("LaunchPanel_SupportAction"),
            Messages.getString("LaunchPanel.SupportTooltip"), WEBLINK_ICON, handler::gotoSupportPortal), true);
        mainActionGroup.addAction(createTileAction(Messages.getString("LaunchPanel.LearnMore"),
            Messages.getString("LaunchPanel.VideosTooltip"), VIDEOS_ICON, handler::gotoSytalinVideos), true);
        return mainActionGroup;
    }
    
    protected ActionGroup createTrainingGroup()
    {
        ActionGroup training = new ActionGroup(Messages.getString("LaunchPanel_TrainingHeading"));

        // When there is no training directory, the group is returned with only its heading.
        Application.instance().getTrainingModelsDirectory()
            .ifPresent(dir -> createFileActions(
                dir, Globals.cFileExtension,
                Messages.getString("LaunchPanel_TrainingModelProgress"),
                false, this::getTrainingModelIcon).forEachOrdered(training::addAction));
        return training;
    }
    
    protected Icon getTrainingModelIcon(File file)
    {
        // The tutorial uses the bright icon until it has been viewed, and the regular icon after
        // that.
        if (Application.instance().isTutorial(file))
        {
            return Application.instance().isTutorialViewed() ?
                GETTING_STARTED_ICON : GETTING_STARTED_BRIGHT_ICON;
        }
        else
        {
            // Splitting on runs of non-digits leaves an empty first element when the name starts
            // with a non-digit, so element 1 is the first number. For a file named abc3.x the
            // parts are "" and "3", so index 2 selects the third training icon.
            final int index = Integer.valueOf(file.getName().split("\\D+")[1]) - 1;
            return TRAINING_ICONS[index];
        }
    }

    /**
     * Create a group of buttons for opening (and editing) sample files and creating new files from
     * templates. Returns a non-null, but possibly empty, ActionGroup.
     *
     * @return A group of buttons for opening (and editing) sample files and creating new files from
     * templates
     */
    protected ActionGroup createSamplesAndTemplatesGroup()
    {
        // Tiles are added in this order: default template, user templates, bundled samples,
        // installed templates, and finally the online samples link.
        ActionGroup samplesAndTemplates = new ActionGroup(Messages.getString("LaunchPanel_SamplesAndTemplatesHeading"));
        Application app = Application.instance();
        
        // Add default model action button.
        if (((ModelDocumentApplication)app.getDocumentApplication()).defaultTemplateExists())
        {
            // The tooltip of the default-model tile is the template's absolute path.
            File dft = QTemplatePreferences.getPreferences().getDefaultTemplateFile();
            String fileName = dft.getAbsolutePath();
            SimpleAction defaultModelAction = createAsyncTileAction(Messages.getString("LaunchPanel.NewDefaultTitle"), Messages.getString("LaunchPanel_CreatingModel"),
                fileName, TEMPLATE_ICON, VoidAsyncTask.create(app::createDefaultDocument).cancelable());
            samplesAndTemplates.addAction(defaultModelAction);
        }

        // Add user templates (if there are any).
        collectFiles(QTemplatePreferences.getPreferences().getUserTemplateLocation(), Globals.cTemplateFileExtension)
            .map(this::createTemplateActions)
            .forEachOrdered(samplesAndTemplates::addAction);
        
        //collect sample models
        Application.instance().getSampleFileDirectory()
            .ifPresent(dir -> createFileActions(
                dir, Globals.cFileExtension,
                Messages.getString("LaunchPanel.OpeningTitle"), false, f -> SAMPLE_ICON)
                .forEachOrdered(samplesAndTemplates::addAction));
                
        //collect installed templates
        collectFiles(QTemplatePreferences.getPreferences().getSytalinTemplateLocation(), Globals.cTemplateFileExtension)
            .map(this::createTemplateActions)
            .forEachOrdered(samplesAndTemplates::addAction);
        
        samplesAndTemplates.addAction(createTileAction(Messages.getString("LaunchPanel.SampleModelsTitle"),
            Messages.getString("LaunchPanel.SampleModelsTooltip"), WEBLINK_ICON, handler::gotoSytalinSamples));

        return samplesAndTemplates;
    }
    
    /**
     * Pairs a tile that opens the template with openDocument(file, true) with a pencil tile that
     * opens it with false, which edits the template itself. The template extension is stripped
     * from the first tile's title.
     */
    protected Pair<AbstractSubxAction, AbstractSubxAction> createTemplateActions(File file)
    {
        AbstractSubxAction action1 = createAsyncTileAction(
            file.getName().replace("." + Globals.cTemplateFileExtension, ""),
            Messages.getString("LaunchPanel.CreatingTitle"),
            file.getAbsolutePath(), TEMPLATE_ICON, VoidAsyncTask.create(() -> Application.instance().openDocument(file, true)).cancelable());
        // The pencil action has no title. Its rollover and pressed pencil icons are carried on the
        // action as extra values.
        AbstractSubxAction action2 = createAsyncTileAction(null,
            Messages.getString("LaunchPanel.EditTemplateTitle"), 
            MessageFormat.format(Messages.getString("LaunchPanel.EditTemplate"), file.getName()), 
            PENCIL_ICON, VoidAsyncTask.create(() -> Application.instance().openDocument(file, false)).cancelable());
        action2.putValue("rollover-icon", Images.instance().getIcon("LaunchPanel_Pencil_Hover.png"));
        action2.putValue("pressed-icon", Images.instance().getIcon("LaunchPanel_Pencil_Pressed.png"));
        return new Pair<>(action1, action2);
    }

    /**
     * Create a scroll pane for the supplied panel.
     *
     * @param panel The panel to show in the scroll pane.
     * @return The scroll pane.
     */
    protected JScrollPane createScroller(final JPanel panel)
    {
        // Only vertical scrolling is allowed, so the main panel must fit the viewport's width.
        final JScrollPane scroller = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setBorder(new CustomVerticalScrollBorder(scroller, LaunchPanelUI.SCROLL_SEPARATOR,
            CustomVerticalScrollBorder.Style.TOP_ONLY, 35));
        // A wheel or arrow step moves 20 pixels, and a page step moves 200.
        scroller.getVerticalScrollBar().setUnitIncrement(20);
        scroller.getVerticalScrollBar().setBlockIncrement(200);
        
        return scroller;
    }

    /**
     * Show the panel for browsing the local file system.
     */
    private void showBrowsePanel()
    {
        // Created lazily on first use and kept for later toggles.
        if (browsePanel == null)
        {
            browsePanel = new BrowsePanel(this);
        }
        if (browseButton.isSelected())
        {
            // Show the panel with its left side right at the edge of the left panel.
            Point location = new Point(leftPanel.getWidth(), -1);
            SwingUtilities.convertPointToScreen(location, leftPanel);

            // The height needs to match the launch panel height.
            Dimension size = browsePanel.getPreferredSize();
            // Only the height is overridden; the panel keeps its preferred width.
            size.height = getHeight();
            browsePanel.setPreferredSize(size);

            // Show the browse panel.
            SubxPopupWidgetFactory.getSharedInstance().showFocusablePopup(
                this, browsePanel, location,
                ignored -> handler.delay(200, () -> browseButton.setSelected(false)), null, false,
                false);
        }
        else
        {
            // Reached when the click deselected the toggle; it hides the shared popup.
            SubxPopupWidgetFactory.getSharedInstance().hidePopup(true);
        }
    }

    /**
     * @return the message to display on the login/logout button.
     */
    private String loginLogoutMessage()
    {
        QPublisherLoginManager manager = QPublisherLoginManager.getInstance();
        // Shows the signed-in user's full name, or the sign-in label when nobody is logged in.
        return manager.isLoggedIn() ? manager.getLoggedInUser().getFullName() : Messages.getString("LaunchPanel.SignInQloudLabel");
    }

    /**
     * Refresh the login/logout button based upon the state of the model.
     *
     * @param loginSupported <code>true</code> if <tt>loginUser</tt> is supported, <code>false</code> if not.
     */
    protected void refreshLoginLogout(boolean loginSupported)
    {
        // The field is still null for viewers, because createTopBar builds no button for them, so
        // this does nothing there.
        if (loginLogoutButton != null)
        {
            if (loginSupported)
            {
                // Log the user in using OAuth if supported and a valid token exists.
                if (PublisherOAuthUtil.isOAuthSupported(PublisherUtil.getBaseURL()) && PublisherOAuthUtil.hasValidToken() && !QPublisherLoginManager.getInstance().isLoggedIn())
                {
                    loginUserInBackground();
                }
                else
                {
                    ((SimpleAction) loginLogoutButton.getAction()).setName(loginLogoutMessage());
                }
            }
            else
            {
                // When login is not supported, the button is disabled and its tooltip explains
                // why. The saved user name for the base URL is appended when one is on record.
                loginLogoutButton.setEnabled(false);
                loginLogoutButton.setText(Messages.getString("LaunchPanel.SignInQloudLabel"));
                AuthInfo info = IAuthInfoManager.getInstance().getAuthInfo(PublisherUtil.getBaseURL());
                String message = Messages.getString("LaunchPanel.UnupportedLoginMsg");
                if (info != null)
                {
                    message += Messages.getString("LaunchPanel.SavedUserMsg")
                        + info.getUsername();
                }
                loginLogoutButton.setToolTipText(message);
            }
        }
    }

    /**
     * Log the user in in the background using OAuth.  When completed, refresh the login/logout button to show the user.
     */
    private void loginUserInBackground()
    {
        // Login runs on a separate thread so the panel does not freeze while it waits. The button
        // label is then updated through invokeLater, on the Swing event thread.
        new Thread(() ->
        {
            QPublisherLoginManager manager = QPublisherLoginManager.getInstance();
            Optional<String> result = manager.loginWithOAuth();
            // A non-empty result holds a message, which is logged as a warning. The label is
            // refreshed either way.
            result.ifPresent(msg -> StaticLoggerFactory.getLogger(LaunchPanel.class).warn(msg));
            SwingUtilities.invokeLater(() ->
                ((SimpleAction) (loginLogoutButton.getAction())).setName(loginLogoutMessage()));
        }).start();
    }

    /**
     * Return a stream containing the leaf components of a container (all components under the container,
     * excluding ones that contain other components).
     * @param comp the input component or container.
     * @return a stream containing the leaf components of a container (all components under the container,
     * excluding ones that contain other components).
     */
    private Stream<Component> streamLeafComponents(Component comp)
    {
        // An empty container counts as a leaf, so a component with no children is returned itself
        // rather than vanishing from the stream.
        if (comp instanceof Container && ((Container) comp).getComponentCount() > 0)
        {
            return Arrays.stream(((Container) comp).getComponents()).flatMap(this::streamLeafComponents);
        }
        else
        {
            return Stream.of(comp);
        }
    }

    /**
     * Create an action for each file in the "recent files" list.
     * Note that if more than 8 actions are created, only the first
     * 8 are retained.
     *
     * @return a stream of Actions that provide the recent files.
     */
    private Stream<SimpleAction> createRecentFileActions()
    {
        // Limit the number of recent files displayed.
        List<File> recentFileList = DocumentUIApplication.runningInstance().getRecentFiles();
        // The stream keeps list order, so the eight retained files are the first eight in the
        // list.
        final int size = Math.min(recentFileList.size(), 8); // no more than eight files
        return recentFileList.stream().limit(size).map(this::createOpenFileAction);
    }

    private SimpleAction createOpenFileAction(File file)
    {
        // The button shows only the file name, and the tooltip set below holds the full path. It
        // opens the file through QApplicationUI with false.
        SimpleAction action = new SimpleAction(file.getName(), () -> QApplicationUI.getInstance().openDocument(file, false));
        action.putValue(Action.SHORT_DESCRIPTION, file.getAbsolutePath());
        return action;
    }

    /**
     * Return the JFrame the this component is inside of.
     *
     * @return the JFrame the this component is inside of.
     */
    protected JFrame getFrame()
    {
        // Returns null when the panel is not inside a JFrame, for example before it has been added
        // to one.
        return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
    }

    public LaunchPanelActionHandler getHandler()
    {
        return handler;
    }

    private Stream<File> collectFiles(File dir, String suffix)
    {
        // A null or missing directory gives an empty stream. listFiles returns null on an I/O
        // error, and that case also ends empty.
        if (dir != null && dir.exists())
        {
            // Matches names that end with a dot followed by the suffix, and sorts the results by
            // name.
            final File[] files = dir.listFiles((ignoredDir, name) -> name.endsWith("." + suffix));
            if (files != null)
            {
                return Arrays.stream(files).sorted(Comparator.comparing(File::getName));
            }
        }
        return Stream.empty();
    }

    private Stream<AbstractSubxAction> createFileActions(
        File dir, String suffix, String message, boolean asNew,
        Function<File, Icon> iconProvider)
    {
        // The second sort keys every tutorial file on the same constant instead of its name, so
        // tutorials come first. The sort is stable for ordered streams, so files with equal keys
        // keep the name order from collectFiles.
        return collectFiles(dir, suffix)
            .sorted(Comparator.comparing(f -> Application.instance().isTutorial(f) ? "" : f.getName()))
            .map(file -> createAsyncTileAction(
                file.getName().replace("." + suffix, ""), message, file.getAbsolutePath(), iconProvider.apply(file),
                VoidAsyncTask.create(() -> Application.instance().openDocument(file, asNew)).cancelable()));
    }

    private SimpleAction createTileAction(String title, String tooltip, Icon icon, Runnable performer)
    {
        SimpleAction action = new SimpleAction(title, icon, performer);
        action.setTooltip(tooltip);
        return action;
    }

    private SimpleAction createAsyncTileAction(String title, String asyncMessage, String tooltip, Icon icon, VoidAsyncTask task)
    {
        // The click does not run the task directly: AsyncUtilities.run starts it with this panel
        // as the owner and shows asyncMessage while it runs.
        SimpleAction action = new SimpleAction(title, icon, () -> AsyncUtilities.run(LaunchPanel.this, asyncMessage, task));
        action.setTooltip(tooltip);
        return action;
    }

    /**
     * Inner class, so each button can register itself in the enclosing panel's
     * expiredActiveComponents. Minimize and close therefore stay usable when everything else is
     * disabled.
     */
    private class FrameButton extends JButton
    {
        public FrameButton(Icon standard, Icon hovered, Icon pressed, String tooltip, Runnable perform)
        {
            // The action carries only the icon; the tooltip is set separately, and focus and the
            // border are removed.
            super(new SimpleAction(standard, perform));
            setFocusable(false);
            setBorder(new EmptyBorder(0,0,0,0));
            setRolloverIcon(hovered);
            setPressedIcon(pressed);
            setToolTipText(tooltip);
            expiredActiveComponents.add(this);
        }
    }
}
