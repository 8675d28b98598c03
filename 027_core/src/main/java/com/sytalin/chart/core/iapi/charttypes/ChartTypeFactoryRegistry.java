/*
 * Singleton registry of chart type factories under the "chartTypes" extension point, with two
 * feature toggles that can keep the Marimekko and Bridge families out. register drops a factory
 * whose toggle is off, so lookups for that id fall back to an UnsupportedChartType placeholder.
 * getChartTypes builds one instance per registered factory and caches the array in a static field
 * that register and unregister clear. getDefaultChartType prefers "Bar" and otherwise clones the
 * first cached type.
 */
package com.sytalin.chart.core.iapi.charttypes;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.featuretoggles.FeatureToggleRegistry;
import com.dornelix.general.core.api.featuretoggles.SystemPropertyFeatureToggleService;
import com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

import java.util.ArrayList;

public class ChartTypeFactoryRegistry extends
		AbstractFactoryExtensionRegistry<IChartType> implements
		QChartTypeFactoryRegistry {
	public static final String MARIMEKKO_CHARTS_FEATURE_TOGGLE = "sytalin.chart.marimekkoCharts"; //$NON-NLS-1$
	public static final String BRIDGE_CHARTS_FEATURE_TOGGLE = "sytalin.chart.bridgeCharts"; //$NON-NLS-1$

	static {
		// Both toggles are on unless the system property of the same name says "false".
		SystemPropertyFeatureToggleService.register(MARIMEKKO_CHARTS_FEATURE_TOGGLE, true);
		SystemPropertyFeatureToggleService.register(BRIDGE_CHARTS_FEATURE_TOGGLE, true);
	}

	public static boolean marimekkoChartsEnabled() {
		return FeatureToggleRegistry.isFeatureToggleOn(MARIMEKKO_CHARTS_FEATURE_TOGGLE);
	}

	public static boolean bridgeChartsEnabled() {
		return FeatureToggleRegistry.isFeatureToggleOn(BRIDGE_CHARTS_FEATURE_TOGGLE);
	}

	/**
	 * False for the Marimekko, Bridge and StackedBridge types while their toggle is off.
	 */
	public static boolean isChartTypeEnabled(String id) {
		// Example: "StackedBridge" follows the bridge toggle, and any id other than the three
		// listed is always enabled.
		if ("Marimekko".equals(id)) { //$NON-NLS-1$
			return marimekkoChartsEnabled();
		} else if ("Bridge".equals(id) || "StackedBridge".equals(id)) { //$NON-NLS-1$ //$NON-NLS-2$
			return bridgeChartsEnabled();
		}
		return true;
	}

	/**
	 * Static initializers run in text order, so the toggles are registered before this instance
	 * exists.
	 */
	private static final ChartTypeFactoryRegistry sInstance = new ChartTypeFactoryRegistry();

	public static ChartTypeFactoryRegistry instance() {
		return sInstance;
	}

	private ChartTypeFactoryRegistry() {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry#getExtensionPoint()
	 */
	@Override
	protected String getExtensionPoint() {
		return "chartTypes"; //$NON-NLS-1$
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.iapi.factory.AbstractFactoryExtensionRegistry#getNamespace()
	 */
	@Override
	protected String getNamespace() {
		return "com.sytalin.chart.core"; //$NON-NLS-1$
	}
	
	


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.api.factory.IFactory#getProducedType()
	 */
	public Class<IChartType> getProducedType() {
		return IChartType.class;
	}

	public IChartType getChartType(String typeString) {
		// A miss does not fail: it is logged at info level and a placeholder carrying the id is
		// returned. Each hit builds a new instance.
		IFactory<IChartType> factory = find(typeString);
		if (factory != null) {
			return factory.create();
		}
		
		Logger.getLogger("com.sytalin.core.view.chart.ChartTypeRegistry").log(Level.cInfo, Messages.getString("ChartTypeRegistry_MissingChartTypeMsg"), typeString);
		return new AbstractChartType.UnsupportedChartType(typeString);
		
	}

	
	private static IChartType[] sPossibleValues;
	
	public IChartType[] getChartTypes() {
		// Built lazily and then shared, so callers see registry changes only because register and
		// unregister reset this cache.
		if (sPossibleValues == null) {
			ArrayList<IChartType> entries = new ArrayList<IChartType>(instance().getAllEntries().size());
			for (IFactory<IChartType> factory : getAllEntries()) {
				entries.add(factory.create());
			}
			IChartType[] ary = new IChartType[entries.size()];
			sPossibleValues = entries.toArray(ary);
		}
		return sPossibleValues;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.iapi.factory.FactoryRegistry#register(java.lang.String,
	 * com.dornelix.general.core.api.factory.IFactory)
	 */
	public void register(String id, IFactory<IChartType> factory) {
		// A type whose feature toggle is off is left out, so no menu or lookup offers it.
		if (!isChartTypeEnabled(id)) {
			return;
		}
		super.register(id, factory);
		// The cache is reset only after a successful registration, so the next getChartTypes
		// rebuilds it.
		sPossibleValues = null;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.core.iapi.factory.FactoryRegistry#unregister(java.lang.String)
	 */
	@Override
	public IFactory<IChartType> unregister(String id) {
		// Cleared before the removal so the next getChartTypes rebuilds from the remaining
		// factories.
		sPossibleValues = null;
		return super.unregister(id);
	}
	
	
	public IChartType getDefaultChartType() {
		// Without a registered "Bar", the first cached type is cloned so the caller does not hold
		// the shared cached instance. With no types registered at all, indexing the empty array
		// throws.
		IChartType type = getChartType("Bar");
		if (type instanceof AbstractChartType.UnsupportedChartType)
			type = getChartTypes()[0].clone();
		return type;
	}
}
