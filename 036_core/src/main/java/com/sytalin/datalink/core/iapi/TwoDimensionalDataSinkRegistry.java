/*
 * Looks up data sink factories by name among the extensions that the base registry finds under
 * namespace "com.sytalin.datalink.core", extension point "dataSinks" and element
 * "data-sink-factory". The three overrides supply these keys, and instance creates the single
 * registry on first use.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;

/**
 * Finds data sink factories declared as data-sink-factory elements under dataSinks in
 * com.sytalin.datalink.core.
 */
public class TwoDimensionalDataSinkRegistry extends AbstractExtensionRegistry<TwoDimensionalDataSinkFactory> {

	private static TwoDimensionalDataSinkRegistry sInstance = null;
	
	public static TwoDimensionalDataSinkRegistry instance() {
		if (sInstance == null) {
			sInstance = new TwoDimensionalDataSinkRegistry();
		}
		return sInstance;
	}
	
	@Override
	protected String getNamespace() {
		return "com.sytalin.datalink.core";
	}

	@Override
	protected String getExtensionPoint() {
		return "dataSinks";
	}

	@Override
	protected String getElementName() {
		return "data-sink-factory";
	}

	/**
	 * Returns what the base find gives for the name. DataLinkManager treats a null result as no
	 * such sink.
	 */
	public TwoDimensionalDataSinkFactory findFactory(String name) {
		return find(name);
	}
	
}
