/*
 * Application action that asks the running DocumentUIApplication to exit, passing false as its
 * only argument.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.AbstractApplicationAction;

public class AppExitAction extends AbstractApplicationAction
  {
    @Override
    public void performAction(DocumentUIApplication docApp)
      {
        docApp.exit(false);
      }
  }
