/*
 * Modal credential prompt behind IAuthInfoContext. getAuthenticationInfo fills the fields from any
 * supplied AuthInfo and shows this pane in a modal dialog on the event dispatch thread. After the
 * dialog closes, it builds an AuthInfo from the fields if OK was pressed. The ok flag is set by
 * fireOkAction, which the OK button and Enter in the password field both call, and cancel clears
 * it. authInfo caches the answer so repeated requests return it without prompting until
 * shouldRetry clears it. The header is an HTML pane whose registration link opens in the desktop
 * browser.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.ui.internal.actions.OpenPublishSiteAction;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class PublisherAuthInfoDialog extends DialogContentPane implements IAuthInfoContext
{

	/**
	 * Owner for the prompt and retry dialogs. getAuthenticationInfo may replace it with the
	 * progress panel found for it.
	 */
	Component parent;
	QModelDocumentFrame modelFrame;
	JTextField userField;
	JPasswordField passwordField;
	JCheckBox saveBox;
	JTextArea connectionUrl;
	/**
	 * Set to true only in fireOkAction and read after the modal dialog returns. Anything other
	 * than OK leaves it false.
	 */
	boolean ok = false;
	/**
	 * Cached answer, returned directly by getAuthenticationInfo while non-null.
	 */
	AuthInfo authInfo;

	/**
	 * A dialog for requests outside a model window (check-out, local models): the registration
	 * link then leads to the server of the publisher preferences.
	 */
	public PublisherAuthInfoDialog(Component parent)
	{
		this(parent, null);
	}

	/** Construct */
	public PublisherAuthInfoDialog(Component parent, QModelDocumentFrame modelFrame)
	{
		// The first column holds labels that do not grow, and the second column grows and fills
		// with the inputs.
		super(new MigLayout("insets dialog, gapy 6", "[grow 0][grow, fill]"));

		this.parent = parent;
		this.modelFrame = modelFrame;

		JEditorPane pane = new JEditorPane();
		pane.setEditorKit(new HTMLEditorKit());

		// The body style copies the panel background and the default label font, size in points,
		// so the HTML text matches the surrounding Swing labels.
		StringBuilder html = new StringBuilder();
		html.append("<html><body style=\"");

		Font font = new JLabel().getFont();
		html.append("background-color:");
		html.append(HTMLUtilities.getColorStringFromColor(getBackground()));
		html.append(";");

		html.append("font-family:");
		html.append(font.getFamily());
		html.append(";");

		html.append("font-size:");
		html.append(font.getSize());
		html.append("pt;");

		html.append("\">");

		// The localized message receives the opening anchor as its first argument and the closing
		// tag as its second, so the message text decides which words become the link.
		String hyperlink = "<a href=\"" + getRegistrationUrl() + "\">";
		html.append(MessageFormat.format(Messages.getString("PublisherAuthInfoDialog_LoginMessage"), hyperlink, "</a>"));

		PublisherPreferences prefs = Publisher.getPublisherPreferences();
		// The warning is appended only while the preferences hold no account id, which
		// UserConnectionPane stores after a successful server check.
		if (prefs.getAccountId() == null)
			html.append(Messages.getString("PublisherAuthInfoDialog_SingleAccountWarningMessage"));

		html.append("<body></html>");

		pane.setText(html.toString());
		pane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				// Only clicks (ACTIVATED) open the browser, and hover events are ignored. Any
				// failure in browse or in URI conversion is shown with its message appended.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					try
					{
						Desktop.getDesktop().browse(e.getURL().toURI());
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(pane, Messages.getString("PublisherAuthInfoDialog_ErrorMessage") + ex.getMessage(), Messages.getString("PublisherAuthInfoDialog_ErrorTitle"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		pane.setEditable(false);
		pane.setBackground(this.getBackground());
		// The HTML pane spans both columns and is capped at 550 pixels wide so the text wraps.
		this.add(pane, "wmax 550,growy,spanx 2,wrap");

		// connection
		this.add(new JLabel(Messages.getString("PublisherAuthInfoDialog_ConnexLabel")));
		// Read-only field showing the URL passed to getAuthenticationInfo.
		connectionUrl = UIUtilities.createNonInteractiveTextArea(this);
		this.add(connectionUrl, "width 430!, wrap");

		// user name
		this.add(new JLabel(Messages.getString("PublisherAuthInfoDialog_UserLabel")));
		userField = new JTextField(20);
		this.add(userField, "wrap");

		// password
		this.add(new JLabel(Messages.getString("PublisherAuthInfoDialog_PwdLabel")));
		passwordField = new JPasswordField(20);
		this.add(passwordField, "wrap");
		// Enter in the password field behaves like the OK button.
		passwordField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				PublisherAuthInfoDialog.this.fireOkAction();
			}
		});

		// save password
		saveBox = new JCheckBox(Messages.getString("PublisherAuthInfoDialog_SavePwdCheckLabel"));
		this.add(saveBox, "growx 0,wrap");

		// now we define the buttons.
		JPanel buttons = new JPanel(new MigLayout("insets 0, fillx"));

		// OK
		AbstractSimpleAction okAction = new AbstractSimpleAction(Messages.getString("PublisherAuthInfoDialog_OKButton")) {
			@Override
			protected void perform()
			{
				PublisherAuthInfoDialog.this.fireOkAction();
			}
		};
		// The ok and cancel tags let MigLayout order the buttons by the platform's convention.
		buttons.add(new JButton(okAction), "split, tag ok");

		// cancel
		AbstractSimpleAction cancelAction = new AbstractSimpleAction(Messages.getString("PublisherAuthInfoDialog_CancelButton")) {
			@Override
			protected void perform()
			{
				// Leaving ok false makes getAuthenticationInfo return null and cache nothing.
				PublisherAuthInfoDialog.this.ok = false;
				PublisherAuthInfoDialog.this.dismiss();
			}
		};
		buttons.add(new JButton(cancelAction), "tag cancel");

		this.add(buttons, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
	}


	/**
	 * Appends "/#register" to the publisher URL. With a model frame, the URL comes from its
	 * document, and otherwise a null document is passed.
	 */
	protected String getRegistrationUrl()
	{
		String url = OpenPublishSiteAction.getPublisherUrl(modelFrame != null ? modelFrame.getModelDocument() : null);
		return url + "/#register";
	}


	/**
	 * Dismissing closes the modal dialog, so the blocked setVisible call in getAuthenticationInfo
	 * returns and the fields are read.
	 */
	protected void fireOkAction()
	{
		ok = true;
		dismiss();
	}


	/**
	 * Opens a nested modal registration dialog. Only when an account was created are its email and
	 * password copied into the login fields.
	 */
	protected void showUserRegistrationPane()
	{
		SubxDialog dialog = SubxDialog.createDialog(this, Messages.getString("PublisherAuthInfoDialog_CreateAccountTitle"), true);
		UserRegistrationPane pane = new UserRegistrationPane(dialog, modelFrame);

		dialog.setContentPane(pane);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);

		if (pane.isCreated() == true)
		{
			userField.setText(pane.getEmail());
			passwordField.setText(pane.getPassword());
		}
	}


	@Override
	public AuthInfo getAuthenticationInfo(final String url, final AuthInfo info)
	{
		// A cached answer skips the prompt entirely. shouldRetry clears the cache after a failure.
		if (authInfo != null)
			return authInfo;

		// create a runnable so we can do it all in the right thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run()
			{
				// Saved credentials are prefilled and keep "save" checked. Selecting the user name
				// lets typing replace it.
				if (info != null)
				{
					userField.setText(info.getUsername());
					passwordField.setText(info.getPassword());
					saveBox.setSelected(true);
					userField.selectAll();
				}
				else
				{
					userField.setText(null);
					passwordField.setText(null);
					saveBox.setSelected(false);
				}
				connectionUrl.setText(url);
				// Resetting ok makes a dialog closed without OK count as a cancel, even after an
				// earlier OK.
				ok = false;
				update();
				// When the owner has a progress panel, the prompt is attached to that panel
				// instead.
				if (parent != null)
				{
					Component progressPanel = ProgressPanel.getComponent(parent);
					if (progressPanel != null)
						parent = progressPanel;
				}

				SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("PublisherAuthInfoDialog53"), true);
				dialog.setContentPane(PublisherAuthInfoDialog.this);
				configureDialog(dialog);
				SubxDialog.centerToOwner(dialog);
				// The dialog is modal, so this call blocks until fireOkAction or cancel dismisses
				// the pane.
				dialog.setVisible(true);
			}
		};

		// We need to get back to the event dispatch thread to invoke the
		// dialog to prompt the user. But the whole point of having this class implement
		// IAuthInfoContext is to get off the event dispatch thread. If we're already on the
		// event dispatch thread we don't need to do invokeAndWait; that would throw an
		// exception
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (Exception e)
			{
				// invokeAndWait throws checked exceptions, such as an interruption or an error
				// inside the runnable, and they are rethrown unchecked here.
				throw new RuntimeException(e);
			}
		}

		// The fields are read only after the dialog has closed. The password is copied out of its
		// char array into a String.
		if (ok)
			authInfo = new AuthInfo(userField.getText(), new String(passwordField.getPassword()), saveBox.isSelected());
		else
			authInfo = null;

		return authInfo;
	}


	@Override
	public boolean shouldRetry(String url, String errorMessage)
	{
		// Clearing the cache makes the next getAuthenticationInfo call prompt again instead of
		// returning the rejected credentials.
		authInfo = null;
		return showShouldRetryDialog(parent, url, errorMessage);
	}


	public static boolean showShouldRetryDialog(Component parent, String url, String errorMessage)
	{
		// The message is formatted with the URL and the server error. Only YES returns true, and
		// NO or closing the dialog returns false.
		if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, Printf.format(Messages.getString("PublisherAuthInfoDialog54"), url, errorMessage), Messages.getString("PublisherAuthInfoDialog57"), JOptionPane.YES_NO_OPTION))
			return true;

		return false;
	}
}
