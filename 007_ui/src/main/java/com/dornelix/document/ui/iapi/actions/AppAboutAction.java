/*
 * Application action that shows the about dialog of the application found in its context.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;

public class AppAboutAction extends AbstractApplicationAction {

  @Override
	public void performAction(final DocumentUIApplication app) {
		app.showAboutDialog();
	}
}
