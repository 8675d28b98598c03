/*
 * Wizlet that builds its URL pane as a ConnectionConfigurationPane and hands it the wizard's model
 * whenever the wizard context is set.
 */
package com.sytalin.datalink.ui.iapi.source.jdbc;

import com.sytalin.datalink.ui.iapi.source.DataLinkDataSourceWizlet;
import com.dornelix.general.data.ui.internal.jdbc.JW1_Connection;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.jdbc.ui.iapi.URLConfigurationPane;

/**
 * This wizlet pushes our QModel up into ConnectionConfigurationPane that drives connection creation
 */
public class ConnectionPane extends JW1_Connection {
	protected URLConfigurationPane createUrlConfigurationPanel(
			AbstractWidgetAction<String> urlAction) {
		return new ConnectionConfigurationPane(urlAction);
	}

	public void setWizardContext(IWizardContext wizard) {
		// The model is pushed after super stores the context because getWizardContext reads it
		// back. The cast relies on the pane having come from createUrlConfigurationPanel.
		super.setWizardContext(wizard);
		((ConnectionConfigurationPane) connectionPane
				.getUrlConfigurationPane()).setModel(getWizardContext()
				.getModel());
	}

	public DataLinkDataSourceWizlet getWizardContext() {
		return (DataLinkDataSourceWizlet) super.getWizardContext();
	}
}
