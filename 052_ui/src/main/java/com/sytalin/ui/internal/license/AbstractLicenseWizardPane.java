/*
 * Base class for the license wizard's pages, holding the wizard's shared ActivationState and the
 * license manager taken from the wizard context. The name, email and serial accessors read and
 * write that one shared state object, so every pane built on the same context sees the same
 * values. Subclasses use the ready-made validation rules for serial, email and names, and call
 * activateViaWeb to run a web activation as a background task that stores its outcome back into
 * the state. getHTML and getSupportPhoneNumber supply the HTML wrapper and the contact number used
 * in user-facing messages.
 */
package com.sytalin.ui.internal.license;

import com.sytalin.core.iapi.license.QLicenseManager;
import com.sytalin.core.iapi.license.QLicenseManager.ActivationResult;
import com.sytalin.ui.internal.license.LicenseWizlet.ActivationState;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationLevel;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationResult;
import com.dornelix.general.ui.api.widgets.WidgetValidator.ValidationRule;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;

import java.text.MessageFormat;
import java.util.Locale;

public abstract class AbstractLicenseWizardPane extends WizardPane {

  /**
   * Only getSupportPhoneNumber reads these two numbers, and it picks one by locale.
   */
  private static final String sSytalinSupportPhone = "1-800-555-0199";
  private static final String sInternationalSytalinSupportPhone = "+44 20 7946 0999";

  /**
   * getHTML puts these around a fragment to make a full HTML document for HTML-rendering
   * components such as the result pane's JEditorPane.
   */
  protected static final String sHTMLPrefix = "<html><body style='font-family:Lato,helvetica,sans-serif;font-size:11'>";
  protected static final String sHTMLPostfix = "</body></html>";
  /**
   * Subclasses assign the pane that follows this one; getNextPane returns it and it is null until
   * a subclass sets it.
   */
  protected WizardPane nextPane;
  /**
   * Set from the LicenseWizlet whenever a non-null context is given, so the constructor's call to
   * setWizardContext makes it ready before any validator or activation uses it.
   */
  protected QLicenseManager manager;

  public AbstractLicenseWizardPane(LicenseWizlet wizardContext) {
    setWizardContext(wizardContext);
  }

  public WizardPane getNextPane() {
    return nextPane;
  }

  /**
   * The wizard's state must be an ActivationState, or this cast throws ClassCastException.
   */
  public ActivationState getActivationState() {
    return (ActivationState) getState();
  }

  @Override
  public void setWizardContext(IWizardContext wizardContext) {
    super.setWizardContext(wizardContext);
    // A null context leaves manager as it was, while the superclass still receives the null.
    if (wizardContext != null) {
      manager = ((LicenseWizlet) wizardContext).manager();
    }
  }

  @Override
  public LicenseWizlet getWizardContext() {
    return (LicenseWizlet) super.getWizardContext();
  }

  public static String getSupportPhoneNumber() {
    Locale locale = LocaleResolver.unassessedSystemDefault();
    // Uses identity comparison, so only the Locale.US or Locale.CANADA constant objects themselves
    // select the domestic number; every other locale gets the international one.
    if (locale == Locale.US || locale == Locale.CANADA) {
      return sSytalinSupportPhone;
    }
    else {
      return sInternationalSytalinSupportPhone;
    }
  }

  protected void setFirstName(String value) {
    getActivationState().setFirstName(value);
  }

  protected String getFirstName() {
    return getActivationState().getFirstName();
  }

  protected void setLastName(String value) {
    getActivationState().setLastName(value);
  }

  protected String getLastName() {
    return getActivationState().getLastName();
  }

  protected void setSerialNumber(String value) {
    getActivationState().setSerialNumber(value);
  }

  protected String getSerialNumber() {
    return getActivationState().getSerialNumber();
  }

  protected void setEmail(String value) {
    getActivationState().setEmail(value);
  }

  protected String getEmail() {
    return getActivationState().getEmail();
  }

  /**
   * For example, getHTML("Done") gives the prefix, then "Done", then the closing body and html
   * tags.
   */
  protected String getHTML(String html) {
    return sHTMLPrefix + html + sHTMLPostfix;
  }

  /**
   * An empty or null serial gives level NONE, so a blank field shows no error; otherwise the
   * manager's isValidSerial decides between OK and an error message. manager is read when the rule
   * runs, not when the field is initialised.
   */
  protected ValidationRule<String> serialValidator = serial -> {
    if (serial == null || serial.length() == 0) {
      return new ValidationResult(ValidationLevel.NONE, null);
    }
    if (manager.isValidSerial(serial)) {
      return new ValidationResult(ValidationLevel.OK, null);
    }
    else {
      return new ValidationResult(ValidationLevel.ERROR, Messages.getString("InitialLicensePane.SerialNumberErrorMsg"));
    }
  };

  protected ValidationRule<String> emailValidator = email -> {
    if (email == null || email.length() == 0) {
      return new ValidationResult(ValidationLevel.NONE);
    }
    // Email checking is delegated to the shared ActivationState.
    if (getActivationState().isValidEmail(email)) {
      return new ValidationResult(ValidationLevel.OK);
    }
    else {
      return new ValidationResult(ValidationLevel.ERROR, Messages.getString("InitialLicensePane.EmailValidationErrorMsg"));
    }
  };

  /**
   * Checks a name field; fieldName is only used to fill the not-empty message, and allowEmpty
   * decides whether a blank value gives NONE or an error.
   */
  protected class NameValidator implements ValidationRule<String> {
    protected boolean allowEmpty;
    protected String fieldName;

    protected NameValidator(String fieldName, boolean allowEmpty) {
      this.fieldName = fieldName;
      this.allowEmpty = allowEmpty;
    }

    public ValidationResult validate(String t) {
      if (t == null || t.length() == 0) {
        return allowEmpty ?
            new ValidationResult(ValidationLevel.NONE) :
            new ValidationResult(ValidationLevel.ERROR, MessageFormat.format(Messages.getString("AbstractLicenseWizardPane.NotEmptyNameMsg"), fieldName));
      }

      char ch;
      boolean ok = true;
      // Stops at the first character that is not a letter, '.' or '-'. For example, "Mary-Ann"
      // passes, while "O'Neil" and "Anne Marie" both fail (at the apostrophe and at the space).
      for (int i = 0; i < t.length() && ok; i++) {
        ch = t.charAt(i);
        ok = Character.isLetter(ch);
        ok |= ch == '.' || ch == '-';
      }
      if (ok) {
        return new ValidationResult(ValidationLevel.OK);
      }
      else {
        return new ValidationResult(ValidationLevel.ERROR, Messages.getString("AbstractLicenseWizardPane.NameValidationMsg"));
      }
    }
  }

  /**
   * The first lambda does the work and reports progress; the second runs onComplete only when one
   * was given, so callers may pass null.
   */
  protected void activateViaWeb(Runnable onComplete) {
    String message = Messages.getString("AbstractLicenseWizardPane_ActivatingMsg");
    AsyncUtilities.run(this, Messages.getString("AbstractLicenseWizardPane_ActivatingTitle"), VoidAsyncTask.create(
        () -> {
          TaskProgress.update(message);
          doActivateViaWeb();
        },
        () -> {
          if (onComplete != null) {
            onComplete.run();
          }
        }
    ));
  }

  protected boolean isValidActivationKey(String key) {
    // Only the length is checked: exactly 30 characters passes, and 29 or 31 fail, whatever the
    // characters are.
    return key != null && key.length() == 30;
  }

  protected void doActivateViaWeb() {
    ActivationState state = getActivationState();
    // Records the activation method in the shared state before anything else, so it is set even
    // when the serial is rejected.
    state.activationMethod = 0;
    if (!manager.isValidSerial(state.getSerialNumber())) {
      // On an invalid serial only the message is set and setResult is not called, so the state
      // keeps whatever result it had before.
      state.setMessage(Messages.getString("AbstractLicenseWizardPane_InvalidSerial"));
      return;
    }
    ActivationResult result = manager.activate(state.getSerialNumber(), state.getEmail(), state.getFirstName(), state.getLastName(), state.isOptIntoProductNotification());
    state.setResult(result);
  }
}
