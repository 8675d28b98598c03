/*
 * Runs the document save-as with a TemplateDirectorySelector attached as its only property change
 * listener, built from the user template location stored in the application's user preferences.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.internal.TemplateDirectorySelector;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.internal.actions.DocSaveAsAction;

import java.beans.PropertyChangeListener;

/**
 * Extends the SaveAsAction to use a special templates selector in the file
 * dialog.
 */
public class SytalinSaveAsAction extends DocSaveAsAction
{
	@Override
	public void performAction(XDocumentFrame target)
	{
		XDocumentApplication<?> app=target.getApplication().getDocumentApplication();
		// Template preferences are created from the user preferences on each invocation rather
		// than kept by the action.
		QTemplatePreferences templatePreferences=QTemplatePreferences.cFactory.create(app.getUserPreferences());
		target.saveAs(null,new PropertyChangeListener[]{new TemplateDirectorySelector(templatePreferences.getUserTemplateLocation())});
	}
}
