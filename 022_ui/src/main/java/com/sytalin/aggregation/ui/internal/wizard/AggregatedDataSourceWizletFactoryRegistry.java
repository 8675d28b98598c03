/*
 * Singleton registry of wizlet factories, contributed as "wizlet-factory" elements under the
 * "dataSourceWizlets" extension point in the "com.sytalin.aggregation.ui" namespace. It also finds
 * the factory able to edit a given source.
 */
package com.sytalin.aggregation.ui.internal.wizard;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.ui.api.wizard.QAggregatedDataSourceWizlet;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

public class AggregatedDataSourceWizletFactoryRegistry extends AbstractExtensionRegistry<QAggregatedDataSourceWizlet.Factory> {

	private static AggregatedDataSourceWizletFactoryRegistry sRegistry = new AggregatedDataSourceWizletFactoryRegistry();
	
	public static AggregatedDataSourceWizletFactoryRegistry instance() {
		return sRegistry;
	}
		
	/**
	 * Returns the first factory, in getAllEntries order, whose canEdit accepts the source. Returns
	 * null for a null source or when no factory matches.
	 */
	public QAggregatedDataSourceWizlet.Factory findWizletFactory(IAggregatedDataSource dataSource) {
		if (dataSource != null) 
			for (QAggregatedDataSourceWizlet.Factory factory : getAllEntries()) {
				if (factory.canEdit(dataSource)) return factory;
			}
		return null;
	}
	
	@Override
	protected String getElementName() {
		return "wizlet-factory";
	}

	@Override
	protected String getExtensionPoint() {
		return "dataSourceWizlets";
	}

	@Override
	protected String getNamespace() {
		return "com.sytalin.aggregation.ui";
	}
}
