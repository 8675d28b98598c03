/*
 * Shows the outcome of an activation attempt and chooses the wizard's next pane. When
 * willTransitionTo is called with next true, the result in the shared ActivationState selects one
 * of three views. These are a success message with no further pane, an automatic advance to the
 * confirmation pane when the key still needs confirming, or a failure message. The failure view
 * leads to the email pane unless the status rules out a retry. Finish, cancel and back are all
 * decided by the same success flag, and registered actions are refreshed on each update.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;

public class ProcessActivationPane extends AbstractLicenseWizardPane {
    private static final Logger logger = StaticLoggerFactory.getLogger(ProcessActivationPane.class);
    
    protected JEditorPane messageTextArea;

    /**
     * Built only by the one-argument constructor; with the two-argument constructor both follow-up
     * panes stay null.
     */
    private AbstractLicenseWizardPane confirmationPane;
    private AbstractLicenseWizardPane phonePane;
    
    /**
     * Created lazily by addAction and set to null on success, after which _update has nothing to
     * refresh.
     */
    private Set<AbstractInspectorAction<?>> actions;
    
    public ProcessActivationPane(LicenseWizlet wizard) {
        this(wizard, true);
        confirmationPane = new ConfirmActivationPane(wizard);
        // The field named phonePane holds an email activation pane, which the failure view uses as
        // its next pane.
        phonePane = new EmailActivationPane(wizard);
    }

    public ProcessActivationPane(LicenseWizlet wizard, boolean endIsFinish) {
       super(wizard);
       this.initComponents();
    }
   
    private void initComponents() {
        // A single column of width 400 with no insets; each result view replaces the whole
        // content.
        MigLayout layout = new MigLayout("insets 0", "[400]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        setLayout(layout);
        this.messageTextArea = new JEditorPane("text/html", getHTML(Messages.getString("ProcessActivationPane.InitialMsg"))); //$NON-NLS-1$ //$NON-NLS-2$
        this.messageTextArea.setEditable(false);
        // Uses the pane's own background for the read-only HTML view.
        this.messageTextArea.setBackground(this.getBackground());
        add(this.messageTextArea, "wrap"); //$NON-NLS-1$
    }
        
    @Override
    public void willTransitionTo(boolean next) {
        LicenseWizlet.ActivationState state = getActivationState();
        // Only a forward transition shows the result, and going back leaves the view unchanged;
        // the base class runs in both cases.
        if(next) {
            showResult(state);
        }
        super.willTransitionTo(next);
    }

    private void showResult(LicenseWizlet.ActivationState state) {
        // A missing message is logged as "Success" even when the attempt failed.
        logger.info("Processing result: " + state.getMessage().orElse("Success")); //$NON-NLS-1$ //$NON-NLS-2$
        // Success with a pending confirmation advances automatically, and success without one
        // shows the final message. Any failure, including the case with no result at all, shows
        // the failure view.
        if (state.isSuccess()) {
            if(state.isActivationKeyConfirmationNeeded()) {
                showConfirmationRequiredPane(state);
            } else {
                showSuccessPane(state);
            }
        } else {
            showWebFailedPane(state);
        }
        // The content may have been replaced, so the layout is redone before the pane updates.
        this.revalidate();
        this.update();
    }

    private void showSuccessPane(LicenseWizlet.ActivationState state) {
        logger.info("Showing success panel"); //$NON-NLS-1$
        // With no next pane and no actions, the wizard offers only finish here, because canFinish
        // is true while canCancel and canGoBack are false after success.
        nextPane = null;
        actions = null;

        String msg = Messages.getString("ActivationResultPane11"); //$NON-NLS-1$

        this.removeAll();
        this.messageTextArea = new JEditorPane("text/html", getHTML(msg)); //$NON-NLS-1$
        this.messageTextArea.setEditable(false);
        this.messageTextArea.setBackground(this.getBackground());
        add(this.messageTextArea, "grow, pushx, wrap"); //$NON-NLS-1$
    }
    
    private void showConfirmationRequiredPane(LicenseWizlet.ActivationState state) {
        logger.info("Showing Requires Confirmation Panel"); //$NON-NLS-1$
        // The target is set before advancing. The advance is queued with invokeLater, so it runs
        // on the event thread after the current transition finishes rather than inside it.
        nextPane = confirmationPane;
        SwingUtilities.invokeLater(() -> getWizardContext().advance());
    }

    private void showWebFailedPane(LicenseWizlet.ActivationState state) {
        logger.info("Showing Web Failed Panel"); //$NON-NLS-1$
        String msg = Messages.getString("ActivationResultPane.WebFailedMsg"); //$NON-NLS-1$
        // showResult calls this only on failure, so the detail line is appended; a missing message
        // is formatted as an empty string.
        if (!state.isSuccess()) {
            msg += "<br><br>" + MessageFormat.format(Messages.getString("ActivationResultPane26"), state.getMessage().orElse(""));
        }
        
        this.removeAll();
        this.messageTextArea = new JEditorPane("text/html", getHTML(msg)); //$NON-NLS-1$
        this.messageTextArea.setEditable(false);
        this.messageTextArea.setBackground(this.getBackground());
        add(this.messageTextArea, "grow, pushx, wrap"); //$NON-NLS-1$
        
        //Show the email pane again unless the activation or license is not active
        //or the limits are exceeded; a null status also leads to the email pane
        ActivationStatus status = state.getStatus();
        if (status == ActivationStatus.ACTIVATION_NOT_ACTIVE ||
            status == ActivationStatus.LIMITS_EXCEEDED ||
            status == ActivationStatus.LICENSE_NOT_ACTIVE) {
            nextPane = null;
        } else {
            nextPane = phonePane;
        }
    }
    
    public void addAction(AbstractInspectorAction<?> action) {
        // Actions are held in a HashSet, so adding the same action twice has no effect.
        if (this.actions == null) {
            this.actions = new HashSet<AbstractInspectorAction<?>>();
        }
        this.actions.add(action);
    }
    
    @Override
    protected void _update() {
        super._update();
        // Each registered action refreshes its state after the base update; once success has
        // cleared the set, nothing is refreshed.
        if (this.actions != null) {
            Iterator<AbstractInspectorAction<?>> iterator = this.actions.iterator();
            while(iterator.hasNext()) {
                iterator.next().update();
            }
        }
    }
    
    /**
     * Finish is offered only after a successful result, and cancel only before one.
     */
    public boolean canFinish() {
        return getActivationState().isSuccess();
    }
    
    public boolean canCancel() {
        return !getActivationState().isSuccess() ;
    }
    
    @Override
    public void transition(boolean forward, XWizard.Transition transition) {
        super.transition(forward, transition);
    }
    
    @Override
    public boolean canGoBack() {
        // Going back is blocked after success, even when the base class would allow it.
        return super.canGoBack() && (!getActivationState().isSuccess());
    }

    public WizardPane[] getAllNextPanes() {
        // Lists both possible follow-up panes; both are null when the two-argument constructor was
        // used.
        return new WizardPane[] {phonePane, confirmationPane};
    }
}
