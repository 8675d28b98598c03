/*
 * Lets the user type the emailed activation key, with email and serial editable and the
 * installation id shown read-only, all bound to the shared ActivationState. Moving forward runs
 * the key activation as a background task, writes the outcome text into the ActivationResultPane
 * and only then lets the wizard move on. A "no email" link opens a modal dialog for correcting the
 * address; on OK it stores the new address and reruns web activation. If that activation no longer
 * needs key confirmation, it advances straight to the result. The doingResend flag marks that
 * advance so transition skips the key activation.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.ActivationStatus;
import com.sytalin.core.iapi.license.LicenseUtilities;
import com.sytalin.core.iapi.license.QLicenseManager.ActivationResult;
import com.sytalin.ui.internal.license.LicenseWizlet.ActivationState;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationLevel;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationResult;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;
import org.slf4j.Logger;

/**
 * Lets the user enter the activation key that was sent by email and completes the activation with it.
 */
public class ConfirmActivationPane extends AbstractLicenseWizardPane {

  /**
   * Created in the constructor as nextPane; setResultMessage writes the outcome into it before the
   * wizard moves there.
   */
  private ActivationResultPane resultPane;
  private JTextArea messageArea;
  private static final Logger logger = StaticLoggerFactory.getLogger(ConfirmActivationPane.class);
  /**
   * True only while the resend callback in showNoEmailDialog calls advance, so transition hands
   * that move straight to the superclass.
   */
  private transient boolean doingResend = false;

  /**
   * Creator.
   *
   * @param wizardContext the WizardContext for the wizard.
   */
  public ConfirmActivationPane(LicenseWizlet wizardContext) {
    super(wizardContext);
    // initComponents runs before resultPane exists; it only builds widgets and does not touch
    // resultPane.
    initComponents();
    resultPane = new ActivationResultPane(wizardContext);
    nextPane = resultPane;
  }

  /**
   * Initialization routine.
   */
  private void initComponents() {
    logger.info("Initializing confirmation panel.");

    setLayout(new MigLayout());

    messageArea = UIUtilities.createNonInteractiveTextArea();
    String yourEmail = Messages.getString("ConfirmActivationPane.YourEmail");
    String msg = Messages.getString("ConfirmActivationPane.Instructions");
    // Registered as an updatable so the text is rebuilt on each update(), for example after the
    // dialog changes the email. A null email falls back to the generic "your email" phrase.
    addUpdatable(() -> messageArea.setText(MessageFormat.format(msg, getActivationState().getEmail() == null ? yourEmail : getActivationState().getEmail())));
    messageArea.setSize(new Dimension(300, 300));
    add(messageArea, "spanx, grow, pushx, wrap 20");

    JPanel editPanel = new JPanel(new MigLayout());
    TextField<String> activationKey = new TextField<>(new ValueAction<>(this::getActivationKey, this::setActivationKey), true);
    activationKey.setColumns(36);

    JLabel keyLabel = new JLabel(Messages.getString("ConfirmActivationPane.ActivationKeyLabel"));
    editPanel.add(keyLabel);
    editPanel.add(activationKey);
    // A blank key shows no marker; any other value must pass isValidActivationKey, so only its
    // length of 30 is enforced here.
    editPanel.add(new WidgetValidator<>(activationKey, value -> {
      if (value == null || value.length() == 0) {
        return new ValidationResult(ValidationLevel.NONE);
      }
      if (isValidActivationKey(value)) {
        return new ValidationResult(ValidationLevel.OK);
      }
      return new ValidationResult(ValidationLevel.ERROR, Messages.getString("ConfirmActivationPane.ActivationKeyValidationMsg"));
    }), "wrap 10");

    JLabel emailLabel = new JLabel(Messages.getString("EmailActivationPane.EmailLabel"));
    // The method references capture the ActivationState present at construction, so this field
    // keeps writing to that object even if the wizard's state is later replaced.
    TextField<String> emailEdit = new TextField<>(new ValueAction<>(getActivationState()::getEmail, getActivationState()::setEmail));
    emailEdit.setColumns(36);
    editPanel.add(emailLabel);
    editPanel.add(emailEdit, "");
    editPanel.add(new WidgetValidator<>(emailEdit, emailValidator), "wrap");

    JLabel serialLabel = new JLabel(Messages.getString("EmailActivationPane7"));
    ValueAction<String> serialNumber = new ValueAction<>(getActivationState()::getSerialNumber, getActivationState()::setSerialNumber);
    TextField<String> serialEdit = new TextField<>(serialNumber, true);
    serialEdit.setColumns(36);
    editPanel.add(serialLabel, "gaptop 10");
    editPanel.add(serialEdit, "");
    editPanel.add(new WidgetValidator<>(serialEdit, serialValidator), "wrap");

    JLabel installationIdLabel = new JLabel(Messages.getString("EmailActivationPane8"));
    // The setter does nothing because the installation id is shown for copying only, never edited.
    ValueAction<String> installationId = new ValueAction<>(getActivationState()::getInstallationId, (v) -> {
      // NOOP
    });
    TextField<String> installationIdArea = new TextField<>(installationId);
    installationIdArea.setEditable(false);
    installationIdArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    installationIdArea.setColumns(36);
    editPanel.add(installationIdLabel, "");
    editPanel.add(installationIdArea, "wrap 10");
    add(editPanel, "pushx,growx,wrap");

    JXHyperlink link = new JXHyperlink(new SimpleAction(Messages.getString("ConfirmActivationPane_NoEmailLink"), () -> showNoEmailDialog()));
    link.setFocusable(false);
    add(link, "gapbefore push, wrap 20");

    // Checked once at construction: a serial equal to the enterprise serial locks the field, and a
    // double left-click unlocks it. A serial set later is not locked.
    if (getSerialNumber() != null && getSerialNumber().equals(LicenseUtilities.getEnterpriseSerial())) {
      serialEdit.setEditable(false);
      serialEdit.setToolTipText(Messages.getString("InitialLicensePane.EnterpriseSerialTip"));
      serialEdit.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
            serialEdit.setEditable(true);
            return;
          }
        }

      });
    }
    activationKey.requestFocus();
    logger.info("Finished Initializing confirmation panel.");
  }

  protected String getActivationKey() {
    return getActivationState().getActivationKeyString();
  }

  protected void setActivationKey(String value) {
    getActivationState().setActivationKeyString(value);
  }

  public void transition(boolean direction, XWizard.Transition transition) {
    // Backward moves and the resend path pass straight through. A forward move instead runs the
    // key activation in the background, and transition.accept() is called only after the result
    // and message are stored, so the result pane never shows stale text.
    if (!direction || doingResend) {
      super.transition(direction, transition);
      return;
    }

    AsyncUtilities.run(this, Messages.getString("AbstractLicenseWizardPane_ActivatingTitle"), VoidAsyncTask.create(() -> {
      TaskProgress.update(Messages.getString("AbstractLicenseWizardPane_ActivatingMsg"));
      doActivateWithKey();
      transition.accept();
    }));
  }

  protected void doActivateWithKey() {
    ActivationState state = getActivationState();
    // The first attempt passes false as the last argument. Only a COMMUNICATION_ERROR triggers a
    // second attempt with true, and that result replaces the first one only if it succeeded;
    // otherwise the communication error result stays in the state.
    ActivationResult result = manager.activate(state.getSerialNumber(), state.getEmail(), state.getFirstName(), state.getLastName(), state.getActivationKeyString(), false);

    state.setResult(result);
    if (result.getStatus() == ActivationStatus.COMMUNICATION_ERROR) {
      ActivationResult result2 = manager.activate(state.getSerialNumber(), state.getEmail(), state.getFirstName(), state.getLastName(), state.getActivationKeyString(), true);
      if (result2.isSuccess()) {
        state.setResult(result2);
      }
    }
    setResultMessage();
  }

  /**
   * On failure the support-number text always appears, and a state message is added after two line
   * breaks when present. For example, with a message "M" the pane shows the phone text, then
   * "<br><br>", then the formatted detail line built from "M".
   */
  protected void setResultMessage() {
    ActivationState state = getActivationState();
    if (state.isSuccess()) {
      resultPane.setResult(Messages.getString("ConfirmActivationPane.ActivationSuccessMsg"));
    }
    else {
      String message = MessageFormat.format(Messages.getString("ActivationResultPane.PhoneFailedMsg"), getSupportPhoneNumber());
      message += state.getMessage().map(m -> "<br><br>" + MessageFormat.format(Messages.getString("ActivationResultPane47"), m)).orElse("");
      resultPane.setResult(message);
    }
  }

  public boolean canAdvance() {
    // Besides the superclass conditions, forward is enabled only once the key is exactly 30
    // characters.
    return super.canAdvance() && isValidActivationKey(getActivationState().getActivationKeyString());
  }

  public boolean canGoBack() {
    // Going back is never offered from this pane.
    return false;
  }

  protected void showNoEmailDialog() {
    // The link expects an email already entered; without one it raises a soft exception and opens
    // no dialog.
    if (getActivationState().getEmail() == null) {
      SoftException.raise(getClass(), "Email should not be null at this point");
      return;
    }
    String title = Messages.getString("ConfirmActivationPane_NoEmailDialogHeader");
    SubxDialog dialog = SubxDialog.createDialog(this, title, true);
    DialogContentPane contentPane = new NoEmailDialogContent(getActivationState().getEmail(), dialog.getDialogState());
    dialog.setContentPane(contentPane);
    dialog.setMinimumSize(new Dimension(520, 250));
    dialog.setResizable(false);
    dialog.pack();
    dialog.pack();
    dialog.centerToOwner();
    dialog.setVisible(true);
    // The dialog state is read right after setVisible, so this relies on the modal dialog blocking
    // until it closes. Cancel leaves the email and activation untouched.
    if (dialog.getDialogState().result == ReturnState.State.OK) {
      String email = (String) dialog.getDialogState().value;
      getActivationState().setEmail(email);
      // update() refreshes the instruction text with the new address before the web activation
      // starts.
      update();
      activateViaWeb(() -> {
        if (!getActivationState().isActivationKeyConfirmationNeeded()) {
          // The flag brackets the advance call so that transition sees the resend path and does
          // not run the key activation again.
          doingResend = true;
          setResultMessage();
          getWizardContext().advance();
          doingResend = false;
        }
      });

    }
  }

  /**
   * Edits a copy of the address in DialogState.value, and initialValue keeps the original for the
   * change check.
   */
  private class NoEmailDialogContent extends DialogContentPane {

    private DialogState state;

    public NoEmailDialogContent(String email, DialogState state) {
      this.state = state;
      state.value = email;
      state.initialValue = email;
      setLayout(new MigLayout("insets 18 18 12 28"));

      String message = MessageFormat.format(Messages.getString("ConfirmActivationPane_NoEmailDialogCheckAddressMessage"), email);
      JTextArea text = UIUtilities.createNonInteractiveTextArea(message);
      add(text, "pushx, growx, wrap 10");

      ValueAction<String> action = new ValueAction<String>(() -> (String) state.value, (v) -> {
        state.value = v;
        // update() after each edit lets the OK action re-evaluate whether it may be enabled.
        update();
      });

      TextField<String> field = new TextField<String>(action, true);
      field.selectAll();
      add(field, "pushx, growx, wrap 10");

      text = UIUtilities.createNonInteractiveTextArea(Messages.getString("ConfirmActivationPane_NoEmailDialogMoreInfoMessage"));
      add(text, "pushx, growx, wrap 10");

      // The link opens the mail client through mailTo with this fixed address.
      String emailAddress = "activate@vendor.example";
      add(new JXHyperlink(new SimpleAction(emailAddress, () -> {
        mailTo(emailAddress);
      })), "axcenter push, split 2");
      JLabel label = new JLabel(MessageFormat.format(Messages.getString("ConfirmActivationPane_NoEmailDialogOrCallSupportNumber"), getSupportPhoneNumber()));
      add(label, "wrap");

      add(createOKCancelButtons(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
      update();
    }

    protected AbstractSubxAction createOKAction() {
      // The enabler ties the OK button to canPerformOKAction.
      return new SimpleAction("Resend email", this::performOKAction, (SimpleAction.Enabler) this::canPerformOKAction);
    }

    public boolean canPerformOKAction() {
      // Only enable OK action if the user has changed the email address.
      return !Objects.equals(state.value, state.initialValue);
    }

    private void mailTo(String address) {
      try {
        Opener.open("mailto:" + address);
      }
      catch (IOException e) {
        logger.warn("Failed to open mail application " + e.getMessage());
      }
    }
  }
}
