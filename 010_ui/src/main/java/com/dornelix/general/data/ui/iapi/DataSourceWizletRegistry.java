/*
 * Singleton registry of wizlet pane factories, keyed by the namespace, extension point and element
 * name returned below. getWizardPane asks each registered factory in turn for a first wizard page
 * for a given data source factory.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class DataSourceWizletRegistry extends AbstractExtensionRegistry<DataSourceWizletPaneFactory>
{
	private static DataSourceWizletRegistry sInstance = null;
	
	/**
	 * Created on first call and reused after that.
	 */
	public static DataSourceWizletRegistry instance() {
		if (sInstance == null) {
			sInstance = new DataSourceWizletRegistry();
		}
		return sInstance;
	}
	
	protected String getNamespace() {
		return "com.dornelix.general.data.ui";
	}

	protected String getExtensionPoint() {
		return "dataSources";
	}

	protected String getElementName() {
		return "data-source-factory";
	}
	
	/**
	 * Returns the first non-null pane in getAllEntries order, or null when no wizlet factory
	 * claims the data source factory.
	 */
	public DataSourceWizletPane getWizardPane(ITwoDimensionalDataSourceFactory<?> factory) {
		for (DataSourceWizletPaneFactory wizletFactory : getAllEntries()) {
			DataSourceWizletPane pane =
				wizletFactory.getInitialWizletPane(factory);
			if (pane != null) {
				return pane;
			}
		}
		return null;
	}
}
