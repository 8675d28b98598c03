/*
 * Collects a user name, a password and a save flag as an AuthInfo value, beneath an HTML login
 * message that adds a registration link when the publisher preferences hold no account id. Each
 * input edits a private field through a small inspector action whose setter stores the value and
 * then calls fireAction, so the panel's own action hears about every edit. getValue builds a new
 * AuthInfo from those three fields, while setValue and setAuthInfo copy an AuthInfo into them and
 * then call update. Activating a link opens it with the desktop browser, and an error dialog is
 * shown if that fails.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.PasswordField;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Desktop;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import net.miginfocom.swing.MigLayout;

/**
 * Shows a panel with a browser, message and user/password field. 
 */
public class PublishAuthInfoPanel extends PanelWidget<AuthInfo>
{
	JPasswordField passwordField;
	TextField<String> userField;

	/**
	 * These fields are the panel's state. The field actions read and write them, getValue reads
	 * them and setValue overwrites them.
	 */
	private String password;
	private String user;
	private boolean save;

	public PublishAuthInfoPanel(AbstractInspectorAction<AuthInfo> action)
	{
		super(action);
		
		// Two columns: the label column does not grow, and the field column grows and fills the
		// remaining width.
		setLayout(new MigLayout("insets 0, gapy 6", "[grow 0][grow, fill]")); //$NON-NLS-1$ //$NON-NLS-2$
		JEditorPane pane = new JEditorPane();
		pane.setEditorKit(new HTMLEditorKit());

		StringBuilder b = new StringBuilder();
		b.append("<html><body style=\""); //$NON-NLS-1$
		// The HTML body takes its font family and size from a fresh JLabel and its background from
		// this panel, so the message matches the surrounding labels.
		Font font = new JLabel().getFont();
		b.append("background-color:"); //$NON-NLS-1$
		b.append(HTMLUtilities.getColorStringFromColor(getBackground()));
		b.append(";font-family:"); //$NON-NLS-1$
		b.append(font.getFamily());
		b.append(";font-size:"); //$NON-NLS-1$
		b.append(font.getSize());	
		b.append("pt;\">"); //$NON-NLS-1$
		
		// Only the opening anchor tag is built here. The closing tag is passed as the second
		// format argument, so the localized message decides which words form the link.
		String hyperlink = "<a href=\"" + PublisherUtil.getRegistrationUrl() + "\">"; //$NON-NLS-1$ //$NON-NLS-2$
		b.append(Messages.getString("PublisherAuthInfoDialog_LoginMessage")); //$NON-NLS-1$
		// With no stored account id, a registration prompt and a single-account warning are
		// appended to the login message.
		if (PublisherPreferences.resolvePreferences().getAccountId() == null)
		{
			//  There is no account id, so prompt for registration
			b.append(MessageFormat.format(Messages.getString("PublisherAuthInfoDialog_RegisterMessage"), hyperlink, "</a>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			b.append(Messages.getString("PublisherAuthInfoDialog_SingleAccountWarningMessage")); //$NON-NLS-1$
		}

		b.append("<body></html>"); //$NON-NLS-1$
		pane.setText(b.toString());
		pane.addHyperlinkListener(event -> {
			// Only ACTIVATED events are handled, so hovering over a link does nothing.
			if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
			{
				try 
				{
					// Any failure, such as an unsupported desktop browse action or a URL that
					// cannot become a URI, falls through to the catch block. There, an error
					// dialog shows the exception message appended to the localized error text.
					Desktop.getDesktop().browse(event.getURL().toURI());
				}
				catch (Exception ex)
				{
					String msg = Messages.getString("PublisherAuthInfoDialog_ErrorMessage") //$NON-NLS-1$
							+ ex.getMessage();
					String title = Messages.getString("PublisherAuthInfoDialog_ErrorTitle"); //$NON-NLS-1$
					SOptionPane.showMessageDialog(pane, msg, title, JOptionPane.ERROR_MESSAGE);
				}        			
			}    		
		});
		// A JEditorPane delivers hyperlink events only while it is not editable, so this is
		// required for the listener above to react to clicks.
		pane.setEditable(false);
		pane.setBackground(getBackground());
		pane.setBorder(UIUtilities.NO_BORDER);
		pane.setSize(550,  200);

		// The message may span the full row but is capped at 550 pixels wide; the input rows below
		// it use width 200.
		add(pane, "wmin 20, wmax 550,growy,pushx, spanx, wrap"); //$NON-NLS-1$
		add(new JLabel(Messages.getString("PublisherAuthInfoDialog_UserLabel"))); //$NON-NLS-1$
		// The user name setter stores the new text and fires the panel's action, so listeners can
		// re-read getValue after each edit.
		userField = new TextField<>(new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				return user;
			}

			@Override
			public void setValue(String value)
			{
				user = value;
				PublishAuthInfoPanel.this.fireAction();
			}
		});
		
		add(userField, "wrap, width 200"); //$NON-NLS-1$

		add(new JLabel(Messages.getString("PublisherAuthInfoDialog_PwdLabel"))); //$NON-NLS-1$
		// The password is kept as a String in the password field, in the same way as the user
		// name.
		passwordField = new PasswordField(new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				return password;
			}

			@Override
			public void setValue(String value)
			{
				password = value;
				PublishAuthInfoPanel.this.fireAction();
			}
		}, true);
		
		add(passwordField, "wrap, width 200"); //$NON-NLS-1$
		
		// The checkbox's action stores the save flag and fires the panel's action, just like the
		// text fields.
		CheckBox saveBox = new CheckBox(
				new AbstractSimpleInspectorAction<Boolean>(Messages.getString("PublisherAuthInfoDialog_SavePwdCheckLabel")) //$NON-NLS-1$
				{
					@Override
					public Boolean getValue()
					{
						return save;
					}

					@Override
					public void setValue(Boolean value)
					{
						save = value;
						PublishAuthInfoPanel.this.fireAction();
					}
				});
		saveBox.setToolTipText(Messages.getString("PublisherAuthInfoDialog_SavePwdCheckTooltip")); //$NON-NLS-1$
		add(saveBox, "growx 0,wrap"); //$NON-NLS-1$
	}

	public void setAuthInfo(AuthInfo info)
	{
		setValue(info);
	}

	/**
	 * An empty or missing user name yields null, whatever the password. Otherwise a new AuthInfo
	 * is built: user "x" with no password and no save gives AuthInfo("x", null, false).
	 */
	@Override
	public AuthInfo getValue()
	{
		if (user == null || user.isEmpty())
			return null;

		return new AuthInfo(user, password, save);
	}

	@Override
	public void setValue(AuthInfo info)
	{
		// A null info clears all three fields, setting user and password to null and save to
		// false, before update is called.
		if (info == null)
		{
			user = null;
			password = null;
			save = false;
		}
		else
		{
			user = info.getUsername();
			password = info.getPassword();
			save = info.getSave();
		}
		update();
	}
}
