/*
 * Builds a sign-in form with a heading and sign-up link, user name and password fields, a
 * forgot-password link beside a remember-me checkbox, a login button and an error area. Edits in
 * either field call update, which refreshes the login action's enabled state from canLogin. The
 * button, or Enter once addNotify has made it the default button, runs attemptToLogin and shows
 * the message it returns. If the login manager then reports a session, the success handler runs
 * first, then the hide handler.
 */
package com.sytalin.app.launchpanel;

import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.TextPrompt;
import com.dornelix.general.ui.iapi.widgets.ButtonFactory;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collections;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial") public class QloudSignInWidget extends JPanel
{
    /**
     * Backing value of the remember-me checkbox through the ValueAction getter and setter; it is
     * passed to the login call.
     */
    private boolean saveAuthInfo;

    private final JButton loginButton;
    private final JTextField userNameField;

    private final DocumentListener docListener = new DocumentListener() {
        @Override public void removeUpdate(DocumentEvent e)
        {
            update();
        }

        @Override public void insertUpdate(DocumentEvent e)
        {
            update();
        }

        // Attribute changes do not alter the text, so they need no refresh.
        @Override public void changedUpdate(DocumentEvent e)
        {  }
    };

    public QloudSignInWidget(JFrame parentFrame, Runnable successHandler, Runnable hideHandler)
    {
        Color background = Color.white;
        setPreferredSize(new Dimension(300,255));
        setBackground(background);
        setPreferredSize(getPreferredSize());
        // One growing column and six rows: heading, user name, password, link and checkbox,
        // button, errors.
        setLayout(new MigLayout("insets 20", "[grow, fill]", "[]10[]10[]5[]10[]10[]"));

        JLabel label = new JLabel(Messages.getString("QloudSignInWidget.LoginLabel"));
        label.setFont(UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 24f).
                deriveFont(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD)));
        label.setForeground(LaunchPanelUI.getColor("logoDarkBackground"));
        add(label, "split");

        JButton signupButton = createLink(Messages.getString("QloudSignInWidget.Signup"), PublisherUtil.getRegistrationUrl(), parentFrame);
        signupButton.setFont(signupButton.getFont().deriveFont(14f));
        add(signupButton, "growx 0, alignx right, wrap");

        // Created before the login action because the action's lambda writes to it.
        final JTextArea errorDisplay = UIUtilities.createNonInteractiveTextArea(this);

        userNameField = new JTextField();
        new TextPrompt(Messages.getString("QloudSignInWidget.UserNamePrompt"), userNameField);
        userNameField.getDocument().addDocumentListener(docListener);
        add(userNameField, "wrap, grow");

        final JPasswordField passwordField = new JPasswordField();
        new TextPrompt(Messages.getString("QloudSignInWidget.PasswordLabel"), passwordField);
        passwordField.getDocument().addDocumentListener(docListener);
        add(passwordField, "wrap, grow");

        JButton forgotPasswordButton = createLink(Messages.getString("QloudSignInWidget.ForgotPasswordLabel"), PublisherUtil.getForgotPasswordUrl(), parentFrame);
        add(forgotPasswordButton, "split 2");

        // The enabled state depends only on the user name text; an empty password does not disable
        // the button.
        loginButton = new JButton(new SimpleAction(Messages.getString("QloudSignInWidget.LoginLabel"), () -> {
            // On success the manager's empty Optional becomes "", which clears any earlier error.
            String errorMessage = attemptToLogin(userNameField.getText(), passwordField.getPassword(), saveAuthInfo);
            errorDisplay.setText(errorMessage);
            // Success is judged by the manager's state, not by the returned message.
            if (QPublisherLoginManager.getInstance().isLoggedIn())
            {
                successHandler.run();
                hideHandler.run();
            }
        }, (SimpleAction.Enabler) () -> canLogin(userNameField.getText())));

        final ValueAction<Boolean> saveAction = new ValueAction<>(
                Messages.getString("QloudSignInWidget.LoginAutoLabel"), () -> saveAuthInfo, (b) -> saveAuthInfo = b);
        final CheckBox saveCheckBox = new CheckBox(saveAction);
        saveCheckBox.setToolTipText(Messages.getString("QloudSignInWidget.LoginAutoTooltip"));
        saveCheckBox.setContentAreaFilled(false);
        // The forgot-password link's "split 2" puts this checkbox in the same cell, pushed right.
        add(saveCheckBox, "gapbefore push, wrap");

        add(loginButton, "gapbefore push, wrap");

        final Color errorFg = LaunchPanelUI.getColor("Label.errorForeground");
        // The text area's default foreground is kept when the key is undefined.
        if (errorFg != null)
            errorDisplay.setForeground(errorFg);
        errorDisplay.setFocusable(false);
        add(errorDisplay, "w 200:200:300, wrap");
        // Both fields are empty at this point, so the button starts disabled.
        update();
    }

    public void update()
    {
        // Skips calls made before the constructor has assigned loginButton.
        if (loginButton != null)
        {
            ((AbstractSubxAction)loginButton.getAction()).update();
        }
    }

    protected boolean canLogin(String text)
    {
        return text != null && (isValidEmail(text) || isValidUsername(text.trim()));
    }

    /**
     * Runs when the panel joins a displayable hierarchy; its window ancestor must be a
     * RootPaneContainer for the cast to work.
     */
    @Override public void addNotify()
    {
        super.addNotify();
        if (loginButton != null)
        {
            RootPaneContainer paneContainer = ((RootPaneContainer) SwingUtilities.getWindowAncestor(this));
            paneContainer.getRootPane().setDefaultButton(loginButton);
            userNameField.requestFocus();
        }
    }

    private static JButton createLink(String text, String registrationUrl, JFrame parentFrame)
    {
        return ButtonFactory.createHyperlink(text,registrationUrl, 12,
                LaunchPanelUI.getColor("LaunchPanel.NavigationText"),
                LaunchPanelUI.LINK_COLOR, parentFrame);
    }

    private static final Pattern validEmailPattern = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");

    private static boolean isValidEmail(String userNameOrEmail)
    {
        return userNameOrEmail != null && !userNameOrEmail.isEmpty() &&  validEmailPattern.matcher(userNameOrEmail).matches();
    }

    private static boolean isValidUsername(String userNameOrEmail)
    {
        return userNameOrEmail != null && !userNameOrEmail.isEmpty();
    }

    private String attemptToLogin(String userNameOrEmail, char[] password, boolean saveAuthInfo)
    {
        //First quick sanity check
        userNameOrEmail = userNameOrEmail.trim();

        // With the name trimmed and non-empty, isValidUsername always passes, so this rejects only
        // blank input.
        if (userNameOrEmail.isEmpty() || (!isValidEmail(userNameOrEmail) && !isValidUsername(userNameOrEmail)) )
        {
            return Messages.getString("QloudSignInWidget.InvalidUnamePwResponse");
        }
        // The login call blocks the calling thread, here the button's event thread, so the wait
        // cursor shows during the request.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return QPublisherLoginManager.getInstance().login(userNameOrEmail, new String(password), saveAuthInfo).orElse("");
        } catch (Exception e)
        {
            // Any exception becomes its localized message in the error area instead of propagating
            // out of the action.
            return e.getLocalizedMessage();
        } finally
        {
            // Runs on every path, so the cursor is restored even after a failure.
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
