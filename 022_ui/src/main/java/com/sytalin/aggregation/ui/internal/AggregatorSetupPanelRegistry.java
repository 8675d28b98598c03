/*
 * Singleton registry of setup-panel factories, read from the "aggregatorSetupPanels" extension
 * point under this module's namespace. Each lookup walks the entries in registry order and creates
 * a panel from the first factory that accepts the given quantizer or summarizer and drop flag. It
 * returns null when no factory accepts.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;

public class AggregatorSetupPanelRegistry extends AbstractFactoryExtensionRegistry<IAggregatorSetupPanel> {

	public static AggregatorSetupPanelRegistry instance() {
		return sInstance;
	}

	private AggregatorSetupPanelRegistry() {
	}

	@Override
	protected String getExtensionPoint() {
		return "aggregatorSetupPanels";
	}

	@Override
	protected String getNamespace() {
		return "com.sytalin.aggregation.ui";
	}

	public IAggregatorSetupPanel getQuantizerSetupPanel(IQuantizer quantizer, boolean initialDrop) {
		for (IFactory<IAggregatorSetupPanel> panelFactory : getAllEntries()) {
			// Every entry is cast to the panel factory interface, so an entry of another factory
			// type throws ClassCastException.
			IAggregatorSetupPanel.Factory f = (IAggregatorSetupPanel.Factory) panelFactory;
			if (f.isSetupFor(quantizer, initialDrop))
				return f.create();
		}
		return null;
	}

	public IAggregatorSetupPanel getSummarizerSetupPanel(ISummarizer summarizer, boolean initialDrop) {
		for (IFactory<IAggregatorSetupPanel> panelFactory : getAllEntries()) {
			IAggregatorSetupPanel.Factory f = (IAggregatorSetupPanel.Factory) panelFactory;
			if (f.isSetupFor(summarizer, initialDrop))
				return f.create();
		}
		return null;
	}

	@Override
	public Class<IAggregatorSetupPanel> getProducedType() {
		return IAggregatorSetupPanel.class;
	}

	/**
	 * Created eagerly when the class loads, so instance never returns null.
	 */
	private static final AggregatorSetupPanelRegistry sInstance = new AggregatorSetupPanelRegistry();
}
