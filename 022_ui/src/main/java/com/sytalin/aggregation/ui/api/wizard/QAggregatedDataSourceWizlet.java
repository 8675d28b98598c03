package com.sytalin.aggregation.ui.api.wizard;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;
import com.dornelix.general.ui.api.wizard.IWizlet;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;

/**
 * A wizlet that sets up one kind of aggregated data source.
 */
public interface QAggregatedDataSourceWizlet extends IWizlet
{
	/**
	 * Registered under com.sytalin.aggregation.ui.dataSourceWizlets as a wizlet-factory element.
	 */
	public static interface Factory extends IFactory<QAggregatedDataSourceWizlet>, IRegisteredExtensionObject
	{
		public QAggregatedDataSourceWizlet create( XWizard wizard );

		/**
		 * @return whether the wizlets made here set up sources like this one
		 */
		public boolean canEdit( IAggregatedDataSource source );
	}

	public WizardPane getFirst();

	public IAggregatedDataSource getDataSource();

	public void setDataSource( IAggregatedDataSource source );
}
