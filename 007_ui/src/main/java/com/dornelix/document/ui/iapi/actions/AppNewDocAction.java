/*
 * Application action that creates a new document, overriding runSynchronously to return false so
 * it does not run synchronously.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;

public class AppNewDocAction extends AbstractApplicationAction {

  @Override
  public void performAction(final DocumentUIApplication app) {
    app.createNewDocument();
  }

  @Override
  public boolean runSynchronously() {
    return false;
  }
}
