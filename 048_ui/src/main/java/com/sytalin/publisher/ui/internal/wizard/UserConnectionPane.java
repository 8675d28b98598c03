/*
 * First wizard step: it collects the publisher server URL and checks it before moving on. Entering
 * the pane loads the URL from the shared state into the field. A forward transition trims the URL,
 * drops one trailing slash and stores it back, then asks the wizard context asynchronously to
 * check the subscription. The callback vetoes the transition for a missing or older-than-2.0
 * server version or for any error, and shows a message unless the user cancelled. Otherwise it
 * records the server's account id in the publisher preferences and accepts. The next pane is
 * always the single ModelInfoPane created in the constructor.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.core.iapi.ServerCapabilities;
import com.dornelix.document.ui.iapi.license.ProxySettingsDialog;
import com.dornelix.framework.Version;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class UserConnectionPane extends AbstractPublisherWizardPane
{
	/**
	 * Minimum server version. A server that reports no version is also rejected.
	 */
	private static final Version sRequiredServerVersion = Version.parse("2.0");
	/**
	 * Created once, so getNextPane returns the same instance every time.
	 */
	private final ModelInfoPane modelPane;
	/**
	 * Edited copy of the URL, written to the state only on a forward transition.
	 */
	private String url;


	@Override
	public boolean canAdvance()
	{
		return (super.canAdvance());
	}


	@Override
	public WizardPane getNextPane()
	{
		return modelPane;
	}


	public UserConnectionPane()
	{
		modelPane = new ModelInfoPane();

		MigLayout layout = new MigLayout("insets 0 0 5 0", "", "[]10[]10[]");
		setLayout(layout);

		String message = Messages.getString("UserConnectionPane_Instructions");
		add(getInstructionArea(message), "spanx 2,wmin 20,growx,pushx,growy,wrap");

		//add Url field
		add(new JLabel(Messages.getString("UserConnectionPane_UrlLabel")));
		// The text field reads and writes the url field directly.
		add(new TextField(wire(new AbstractSimpleInspectorAction<String>() {
			@Override
			public String getValue()
			{
				return url;
			}

			@Override
			public void setValue(String value)
			{
				url = value;
			}
		}), true), "width 200:300:,growx,wrap");


		JLabel warningLabel = new JLabel(Messages.getString("UserConnectionPane_Note"));
		warningLabel.setFont(FontPreferences.getDefaultFont().deriveFont(Font.BOLD));
		add(warningLabel, "wrap");

		StringBuilder warningMessage = new StringBuilder();
		warningMessage.append(Messages.getString("UserConnectionPane_NoteLine1"));
		warningMessage.append(Messages.getString("UserConnectionPane_NoteLine2"));
		warningMessage.append(Messages.getString("UserConnectionPane_NoteLine3"));
		warningMessage.append(Messages.getString("UserConnectionPane_NoteLine4"));
		warningMessage.append(Messages.getString("UserConnectionPane_NoteLine5"));
		warningMessage.append(Messages.getString("UserConnectionPane_NoteLine6"));

		add(getInstructionArea(warningMessage.toString()), "spanx 2, wmin 20, grow, push,wrap");

		JButton proxyButton = new JButton(wire(new AbstractSimpleAction(Messages.getString("UserConnectionPane_ProxyButton")) {
			@Override
			protected void perform()
			{
				ProxySettingsDialog.showProxySettingDialog(UserConnectionPane.this);
			}

		}));
		// Skips the label column so the proxy button sits under the input column, right-aligned.
		add(proxyButton, "skip,alignx right,wrap");
	}


	@Override
	public void willTransitionTo(boolean next)
	{
		// The field is refreshed from the state each time the pane is entered, replacing any edit
		// that was never submitted.
		if (getState() != null)
		{
			url = getState().getUrl();
		}

		super.willTransitionTo(next);
	}


	@Override
	public void transition(boolean forward, final XWizard.Transition transition)
	{
		if (forward)
		{
			// Only one trailing slash is removed: " srv/ " becomes "srv", while "srv//" becomes
			// "srv/".
			String configUrl = url.trim();
			// drop a trailing slash
			if (configUrl.endsWith("/"))
				configUrl = configUrl.substring(0, configUrl.length() - 1);
			getState().setUrl(configUrl);

			// The transition stays pending until this callback calls accept or veto. Every path
			// below ends in one of them.
			getWizardContext().checkSubscription(new IAsyncCallback<Void>() {
				@Override
				public void success(Void object)
				{
					ServerCapabilities serverCapabilities = getWizardContext().getServerCapabilities();
					PublisherPreferences prefs = Publisher.getPublisherPreferences();
					Version serverVersion = serverCapabilities.getServerVersion();

					// compareTo below zero means older: 1.9 is rejected and 2.0 passes.
					if (serverVersion == null || serverVersion.compareTo(sRequiredServerVersion) < 0)
					{
						// Server is too old.
						JOptionPane.showMessageDialog(UserConnectionPane.this, Messages.getString("UserConnectionPane_OldServerMessage"), Messages.getString("UserConnectionPane_OldServerTitle"), JOptionPane.ERROR_MESSAGE);
						transition.veto();
						return;
					}
					else if (prefs.getAccountId() != serverCapabilities.getAccountId())
					{
						prefs.setAccountId(serverCapabilities.getAccountId());
						prefs.commit();
					}

					transition.accept();
				}


				@Override
				public void exception(Exception e) throws Exception
				{
					// The exception is unwrapped to its root cause. A cancellation vetoes
					// silently, and any other error is shown by its message before the veto.
					Throwable t = ExceptionUtilities.getRootCause(e);
					if (t instanceof OperationCanceledException == false)
						JOptionPane.showMessageDialog(UserConnectionPane.this, t.getMessage(), Messages.getString("UserConnectionPane_ErrorDialogTitle"), JOptionPane.ERROR_MESSAGE);
					transition.veto();
				}
			});
		}
		else
			super.transition(forward, transition); // do the default thing
	}
}
