/*
 * Wizard page that runs the activation when it is entered going forward, using the method stored
 * in the shared ActivationState: the online service, local activation with an entered key, or
 * local activation followed by the browser page. It writes success and any error text into that
 * state and then rebuilds its contents to report the outcome. A failed web activation can offer
 * radio buttons to retry by browser or by phone, and Next then leads to the phone pane. On the
 * next forward transition it restarts the application after success if the manager asks for it, or
 * opens the manual activation page after a failed browser activation.
 */
package com.dornelix.document.ui.iapi.license;

import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.document.ui.iapi.license.LicenseWizlet.ActivationState;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

/**
 * Display the results of an activation.
 */
public class ActivationResultPane extends AbstractLicenseWizardPane
{
	/**
	 * Base address of the manual activation page; openBrowser appends the serial, the installation
	 * id and optionally the activation key as query parameters.
	 */
	private static final String sSytalinActivationURL = "https://www.vendor.example/s/manual_activation.php";
	
	/**
	 * Current message view; each result layout replaces it with a new editor, so references to an
	 * older instance go stale.
	 */
	protected JEditorPane messageTextArea;
	
    /**
     * Wraps every message in an HTML body with a fixed sans-serif font at size 11, since the
     * editor uses the text/html content type.
     */
    private static final String sHTMLPrefix = "<html><body style='font-family:arial,helvetica,sans-serif;font-size:11'>";
    private static final String sHTMLPostfix = "</body></html>";    

	/**
	 * True when this page ends the wizard. It picks the finishing variants of the result messages,
	 * and it decides whether a failed web activation offers retry choices and whether a restart is
	 * checked for.
	 */
	private boolean endIsFinish;

	/**
	 * Defaults to a page that ends the wizard.
	 */
	public ActivationResultPane(ILicenseWizard wizard)
	{
		this(wizard, true);
	}
	
	public ActivationResultPane(ILicenseWizard wizard, boolean endIsFinish)
	{
		super(wizard);
		this.endIsFinish = endIsFinish;
		initComponents();
	}

	private void initComponents()
	{
		// One column fixed at 400 pixels with no outer insets, so the HTML text wraps at that
		// width.
		setLayout(new MigLayout("insets 0", "[400]", ""));
		// Starts with an empty body; setMessage puts in the real message once activation has run.
		messageTextArea = new JEditorPane("text/html", getHTML(""));
		messageTextArea.setEditable(false);
		// Giving the read-only editor the panel's background makes it look like a label rather
		// than an input.
		messageTextArea.setBackground(this.getBackground());
		messageTextArea.addHyperlinkListener(new LinkListener());
		add(messageTextArea, "wrap");
	}
	
    /**
     * For example, getHTML("Done") yields the prefix, then "Done", then "</body></html>".
     */
    private String getHTML(String msg) {
    	return new StringBuilder(sHTMLPrefix).append(msg).append(sHTMLPostfix).toString();
    }
	
	@Override
	public void willTransitionTo(boolean next)
	{
		ActivationState state = (ActivationState)getState();
		// Activation is attempted only on a forward move; going back leaves the state and the pane
		// as they are.
		if (next)
		{
			if (state.activationMethod == ActivationState.cWeb)
			{
				doActivateViaWeb();
			}
			else if (state.activationMethod == ActivationState.cPhone)
			{
				doActivateLocally(false);
			}
			else if (state.activationMethod == ActivationState.cBrowser)
			{
				doActivateLocally(true);	
			}
			// Runs after activation so the message reflects the success flag and error text just
			// written into the state.
			setMessage(state);
		}
		super.willTransitionTo(next);
	}
		
	/**
	 * Picks the success or failure layout, then revalidate lays out the replaced children and
	 * update refreshes the actions and the wizard buttons. Every failure that is not a web
	 * activation, including browser, gets the phone failure text.
	 */
	private void setMessage(ActivationState state)
	{
		if (state.success)
		{
			showSuccessPane(state);
		}
		else
		{
			if (state.activationMethod == ActivationState.cWeb)
			{
				showWebFailedPane(state);
			}
			else
			{
				showPhoneFailedPane(state);
			}
		}
		revalidate();
		update();
	}
	
	private void showSuccessPane(ActivationState state)
	{
		// A successful result has no further page, and it drops any retry actions left from an
		// earlier failure.
		nextPane = null;
		actions = null;
		String msg;
		if (state.activationMethod == ActivationState.cWeb)
		{
			msg = (endIsFinish ? Messages.getString("ActivationResultPane11") : Messages.getString("ActivationResultPane12")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			msg = (endIsFinish ? Messages.getString("ActivationResultPane14") : Messages.getString("ActivationResultPane15"));	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Discards the previous editor and any radio buttons before the new editor is added.
		removeAll();
		messageTextArea = new JEditorPane("text/html", getHTML(msg));
		messageTextArea.setEditable(false);
		messageTextArea.setBackground(this.getBackground());
		add(messageTextArea, "wrap"); //$NON-NLS-1$
	}
	
	private void showWebFailedPane(ActivationState state)
	{
		String msg = ""; //$NON-NLS-1$
		if (endIsFinish)
		{
			msg = Messages.getString("ActivationResultPane23");				 //$NON-NLS-1$
		}
		else
		{
			msg = Messages.getString("ActivationResultPane25");					 //$NON-NLS-1$
		}
		// The error text from the manager is appended only when it is present; a serial that fails
		// validation sets no new error.
		if (state.errorMessage != null)
		{
			msg += "<br><br>" + Printf.format(Messages.getString("ActivationResultPane26"), state.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$	
		}
		removeAll();
		messageTextArea = new JEditorPane("text/html", getHTML(msg));
		messageTextArea.setEditable(false);
		messageTextArea.setBackground(this.getBackground());
		add(messageTextArea, "wrap"); //$NON-NLS-1$
		// Retry choices appear only when this page ends the wizard. The two radio buttons are
		// backed by ActivationMethodAction, browser is preselected, and Next is routed to the
		// phone pane.
		if (endIsFinish)
		{
			AbstractWidgetAction<Boolean> action = new ActivationMethodAction(this, true);
			addAction(action);
			RadioButton webButton = new RadioButton(action);
			webButton.setText(Messages.getString("ActivationResultPane32")); //$NON-NLS-1$
			add(webButton, "gapleft 10,gaptop 10,wrap"); //$NON-NLS-1$
			action = new ActivationMethodAction(this, false);
			addAction(action);
			RadioButton phoneButton = new RadioButton(action);
			phoneButton.setText(Messages.getString("ActivationResultPane34")); //$NON-NLS-1$
			add(phoneButton, "gapleft 10,wrap"); //$NON-NLS-1$
			getActivationState().activationMethod = ActivationState.cBrowser;
			nextPane = new ActivatePhonePane(getWizardContext());
		}
	}
	
	/**
	 * Actions registered by the current layout, refreshed in _update so the radio buttons show the
	 * selected method. The set is null until the first addAction and is reset to null by the
	 * layouts that have no actions.
	 */
	private Set<AbstractInspectorAction<?>> actions;
	@Override
	public void addAction(AbstractInspectorAction<?> action)
	{
		if (actions == null)
		{
			actions = new HashSet<AbstractInspectorAction<?>>();
		}
		actions.add(action);
	}
	
	@Override
	protected void _update()
	{
		super._update();
		// Each refresh re-evaluates every registered action, which is how the radio buttons track
		// the method stored in the state.
		if (actions != null)
		{
			Iterator<AbstractInspectorAction<?>> iterator = actions.iterator();
			while (iterator.hasNext())
			{
				iterator.next().update();
			}
		}
	}
	
	/**
	 * Radio button action for one activation method. Selecting it writes the method into the
	 * shared state, and updateAction checks the button only while the state holds that method. The
	 * web choice maps to cBrowser and the phone choice to cPhone.
	 */
	private class ActivationMethodAction extends AbstractWidgetAction<Boolean>
	{
		protected int activationMethod;
		
		protected ActivationMethodAction(IUpdatable updatable, boolean web)
		{
			super(updatable);
			if (web)
			{
				activationMethod = ActivationState.cBrowser;
			}
			else
			{
				activationMethod = ActivationState.cPhone;
			}
		}

		protected void performAction(IWidget<Boolean> widget)
		{
			getActivationState().activationMethod = activationMethod;
		}
		
		protected void updateAction()
		{
			setCurrentValue(activationMethod == getActivationState().activationMethod);
		}
		
	}
	
	/**
	 * Used for every non-web failure. It leaves no next page and no actions, puts the support
	 * number in the message, and attaches a link listener that builds a key request.
	 */
	private void showPhoneFailedPane(ActivationState state)
	{
		nextPane = null;
		actions = null;
        removeAll();
        String msg = Printf.format(Messages.getString("ActivationResultPane44"), getSupportPhoneNumber()); //$NON-NLS-1$
        if (state.errorMessage != null)
		{
			msg += "<br><br>" + Printf.format(Messages.getString("ActivationResultPane47"), state.errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
		}

        messageTextArea = new JEditorPane("text/html", getHTML(msg));
        messageTextArea.setEditable(false);
        messageTextArea.setBackground(this.getBackground());
		messageTextArea.addHyperlinkListener(new LinkListener());
        add(messageTextArea, "wrap"); //$NON-NLS-1$
	}

	/**
	 * Passes the serial, installation id and entered key to the manager; a null return means
	 * success, and any other return is the error text. Only a successful browser activation opens
	 * the page, carrying the new activation key.
	 */
	protected void doActivateLocally(boolean useBrowser)
	{
		ActivationState state = getActivationState();
		state.errorMessage = manager.activate(state.serialNumberString, state.installationId, state.activationKeyString);
		state.success = (state.errorMessage == null);
		if (state.success && useBrowser)
		{
			openBrowser(true);
		}
	}

	/**
	 * Forces the method to cWeb so setMessage picks the web result texts. An invalid serial fails
	 * at once, without web activation and without touching errorMessage.
	 */
	protected void doActivateViaWeb()
	{
		ActivationState state = (ActivationState)getState();
		state.activationMethod = ActivationState.cWeb;
		if (!manager.isValidSerialNumber(state.serialNumberString))
		{
			state.success = false;
			return;
		}
		state.errorMessage = manager.activateByWeb(state.serialNumberString, state.installationId);
		state.success = (state.errorMessage == null);
	}

	/**
	 * Finishing is allowed only after a successful activation.
	 */
	public boolean canFinish()
	{
		ActivationState state = (ActivationState)getState();
		return state.success;
	}
	
	@Override
	public void transition(boolean next, XWizard.Transition transition)
	{
		ActivationState state = (ActivationState)getState();
		// The follow-up for a forward move runs before the base transition. After success, a page
		// that ends the wizard restarts when the manager says one is needed; after a failed
		// browser activation it opens the manual page without a key.
		if (next)
		{
			if (state.success)
			{
				if (endIsFinish && manager.needsRestart())
				{
					showReactivationDialog();
				}
			}
			else if (state.activationMethod == ActivationState.cBrowser)
			{
				openBrowser(false);
			}
		}
		super.transition(next, transition);
	}
		
	/**
	 * The restart goes through the wizard context. The needs-restart flag is cleared
	 * unconditionally once that call returns, so a later Next does not prompt again.
	 */
	private void showReactivationDialog()
	{
		getWizardContext().restartApplication();
		manager.setNeedsRestart(false);
	}
	
	/**
	 * With postActivation false the address gets "?sn=" plus the serial and "&ii=" plus the
	 * filtered installation id; true also adds "&ak=" plus the manager's activation key. If the
	 * page cannot be opened, an error dialog shows the exception message.
	 */
	private void openBrowser(boolean postActivation)
	{
		String url = sSytalinActivationURL;
		url += "?sn=" + getActivationState().serialNumber;  //$NON-NLS-1$
		url += "&ii=" + XLicenseManager.Util.filterLicenseString(getActivationState().installationId); //$NON-NLS-1$
		if (postActivation)
		{
			url += "&ak=" + manager.getActivationKey();				 //$NON-NLS-1$
		}
		try
		{
			Opener.open(url);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this, Printf.format(Messages.getString("ActivationResultPane59"), e.getMessage()), Messages.getString("ActivationResultPane60"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Going back is allowed only after a failed activation and only when the base class allows it.
	 */
	@Override
	public boolean canGoBack()
	{
		if (super.canGoBack() && !((ActivationState)getState()).success)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public boolean canAdvance()
	{
		return super.canAdvance();
	}
	
	/**
	 * Handles clicks on links in the phone failure message.
	 */
	private class LinkListener implements HyperlinkListener 
	{
		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) 
		{
			try
			{
				// Reacts only to activation events; hover enter and exit events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					// Appends a subject and a body to the link target, writing spaces as %20 and
					// line breaks as %0A. The body holds the serial as entered, the installation
					// id or a note that the serial is invalid, and the error text with its spaces
					// encoded.
					String url = e.getURL().toExternalForm();
					url += "?subject=Activation%20Key%20Request"; //$NON-NLS-1$
					url += "&body=Serial:" + getActivationState().serialNumberString; //$NON-NLS-1$
					url += "%0AInstallation%20ID:" + (manager.isValidSerialNumber(getActivationState().serialNumberString) ? getActivationState().installationId : "%20Serial%20number%20not%20valid."); //$NON-NLS-1$ //$NON-NLS-2$
					url += "%0AActivation%20failed%20due%20to:" + (getActivationState().errorMessage != null ? getActivationState().errorMessage.replaceAll(" ", "%20") : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Opener.open(url);
				}
			}
			catch (IOException ex)
			{
				// If the link target cannot be opened, the exception message is shown in an error
				// dialog.
				JOptionPane.showMessageDialog(ActivationResultPane.this, Printf.format(Messages.getString("ActivationResultPane69"), ex.getMessage()), Messages.getString("ActivationResultPane70"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
}
