/*
 * Application action that asks the running DocumentUIApplication to open a document, without
 * naming a file.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.AbstractApplicationAction;

public class AppOpenDocAction extends AbstractApplicationAction
  {
    @Override
    public void performAction(DocumentUIApplication docApp)
      {docApp.openDocument();}
  }
