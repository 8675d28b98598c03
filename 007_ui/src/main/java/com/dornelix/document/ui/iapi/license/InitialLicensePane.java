/*
 * First page of the license wizard; its contents are chosen once the wizard context is set. An
 * activated, non-trial installation gets a short notice and a button to reactivate, and anything
 * else gets a serial number field plus purchase and trial extension links. The serial field writes
 * into the shared activation state, and the page can advance to the activation method page only
 * while that serial is valid. Each layout sets nextPane, which also decides canFinish, so the
 * already-activated layout can finish directly.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.net.URLUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;

/**
 * Intial Submit panel. This presents the user the option of activating. If
 * they do then they move directly to the activation panel.
 */
public class InitialLicensePane extends AbstractLicenseWizardPane
{
	protected JTextArea msg;
	protected JTextArea msg2;
	/**
	 * Created once in the constructor and reused as the only next page this pane reports.
	 */
	protected WizardPane activationMethodPane;
	/**
	 * Null in the already-activated layout; the method pane in the activation layout.
	 */
	protected WizardPane nextPane;
	protected String applicationName;
	protected JLabel serialLabel;
	protected TextField<String> serialField;
	
	public InitialLicensePane(ILicenseWizard wizard, String applicationName)
	{
		super(wizard);
		this.applicationName = applicationName;
		activationMethodPane = new ActivationMethodPane(wizard);
	}

	@Override
	public void setWizardContext(IWizardContext context)
	{
		super.setWizardContext(context);
		// The layout is chosen here rather than in the constructor and depends on the manager's
		// run and trial status.
		if (manager.canRun() && !manager.isTrialVersion())
		{
			layoutAlreadyActivatedPane();
		}
		else
		{
			layoutActivatePane();
		}
	}
	
	@Override
	public WizardPane getNextPane()
	{
		return nextPane;
	}
	
	public void layoutActivatePane()
	{
		// Clears whatever the previous layout added, so the reactivate button can switch layouts
		// in place.
		removeAll();

		nextPane = activationMethodPane;		
		setLayout(new MigLayout("insets 0", "", ""));

		msg = new TextArea();
		msg.setEditable(false);
		msg.setBackground(this.getBackground());
		Font font = Settings.getControlFont();
		// Uses the control font family at a fixed 11 point plain size, the same as the second
		// message area.
		msg.setFont(new Font(font.getName(), Font.PLAIN, 11));
		add(msg, "pushx,growx,wrap");
		msg.setText(Messages.getString("InitialLicensePane_GreetingMessage1"));

		serialLabel = new JLabel(Messages.getString("ActivateWebPane2")); //$NON-NLS-1$
        // Registering the action lets update refresh the field from the shared state.
        addAction(serialNumberAction);
		TextField<String> serialField = new TextField<String>(serialNumberAction, true);
		serialField.setColumns(30);
		add(serialLabel, "split, align label");  //$NON-NLS-1$
		add(serialField, "wrap");  //$NON-NLS-1$
		
		msg2 = new TextArea();
		msg2.setEditable(false);
		msg2.setBackground(this.getBackground());
		msg2.setFont(new Font(Settings.getControlFont().getName(), Font.PLAIN, 11));
		msg2.setText(Messages.getString("InitialLicensePane_GreetingMessage2"));
		add(msg2, "pushx,growx,wrap");

		// The purchase link carries the URL-encoded application name.
		add(createLink(new LinkAction(
				Messages.getString("InitialLicensePane_PurchaseNowLink"), //$NON-NLS-1$
				"http://www.vendor.example/buy?p=" + URLUtilities.encode(applicationName)  //$NON-NLS-1$
			)), "spanx 2, ax center, wrap");
		
		String trialTitle = Messages.getString("InitialLicensePane_TrialExtensionLink"); //$NON-NLS-1$
		// The trial extension link also passes the manager's current serial number, URL-encoded.
		add(createLink(new LinkAction(
				trialTitle,
				"http://www.vendor.example/trial?p=" + URLUtilities.encode(applicationName) + "&s=" + URLUtilities.encode(manager.getSerialNumber())  //$NON-NLS-1$ //$NON-NLS-2$
			)), "spanx 2, ax center, gapbottom 10, wrap");
		
		update();
	}
	
	/**
	 * Binds the serial field to the shared state. Edits go through setSerialNumber, which also
	 * derives the filtered serial and the installation id when the serial is valid; a refresh
	 * shows the raw entered text.
	 */
	AbstractWidgetAction<String> serialNumberAction = new AbstractWidgetAction<String>(this)
	{
		public void performAction(IWidget<String> widget)
		{
			getActivationState().setSerialNumber(widget.getValue());
		}
		
		protected void updateAction()
		{
			setCurrentValue(getActivationState().serialNumberString);
			setEnabled(true);
		}

	};
	
	private JXHyperlink createLink(Action action)
	{
		JXHyperlink link = new JXHyperlink(action);
		// Makes link text two points larger than the default font.
		link.setFont(link.getFont().deriveFont(link.getFont().getSize2D() + 2.0f));
		return link;
	}
	
	/**
	 * Opens its URL with the system handler; if that fails, an error dialog names the URL.
	 */
	private class LinkAction extends AbstractAction
	{
		String url;
		LinkAction(String name, String url)
		{
			super(name);
			this.url = url;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				Opener.open(url);
			}
			catch (IOException e1)
			{
				JOptionPane.showMessageDialog(InitialLicensePane.this, Messages.getString("InitialLicensePane_ErrorOpeningMessage") + url, Messages.getString("InitialLicensePane_ErrorOpeningTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	public void layoutAlreadyActivatedPane()
	{
		removeAll();
		
		nextPane = null;
		// Single centered column for the notice and the reactivate button.
		setLayout(new MigLayout("insets 0", "[center]", ""));

		msg = new TextArea();
		msg.setEditable(false);
		msg.setBackground(this.getBackground());
		Font font = Settings.getControlFont();
		msg.setFont(new Font(font.getName(), Font.PLAIN, 11));
		add(msg, "pushx,growx,wrap");
		msg.setText(Printf.format(Messages.getString("InitialLicensePane2"), applicationName)); //$NON-NLS-1$ 
		
		JButton button = new JButton(Messages.getString("InitialLicensePane4")); //$NON-NLS-1$
	    button.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	// Switches to the activation layout in place and marks the shared state as a
	        	// reactivation.
	        	layoutActivatePane();
	        	update();
	        	repaint();
	        	((LicenseWizlet.ActivationState) getState()).isReactivation = true;
	        }
	    });
		add(button, "gaptop 10, wrap"); //$NON-NLS-1$
		
		update();
	}
	
	@Override
	protected void _update()
	{
		super._update();
	}
	
	@Override
	public boolean canAdvance()
	{
		// Next is enabled only while the entered serial passes the manager's validity check.
		return manager.isValidSerialNumber(getActivationState().serialNumberString);
	}
	
	public boolean canFinish()
	{
		// True exactly when the current layout has no next page, which is the already-activated
		// layout.
		if (nextPane == null)
		{
			return true;
		}
		return false;
	}
	
	public WizardPane[] getAllNextPanes()
	{
			// Reports the method pane whichever layout is shown.
			return new WizardPane[] { activationMethodPane };
	}
	
}
