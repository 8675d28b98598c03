/*
 * Application action that runs the license wizard of the application found in its context.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;

public class AppLicenseAction extends AbstractApplicationAction {

  @Override
  public void performAction(final DocumentUIApplication app) {
    app.runLicenseWizard();
  }
}
