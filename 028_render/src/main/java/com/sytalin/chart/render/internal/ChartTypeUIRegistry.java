/*
 * Process-wide registry of IChartRendererFactory entries read from the chartTypeUIs extension
 * point, keyed by each element's type-id attribute. Loading attaches an icon to each entry's setup
 * options and lets feature switches hide some chart types. A lookup of an unregistered type
 * registers a placeholder factory, so getChartRendererFactory returns a factory even for unknown
 * types.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.iapi.charttypes.ChartTypeFactoryRegistry;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.iapi.QChartTypeUIRegistry;
import com.dornelix.framework.Element;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.util.Map;

import org.slf4j.Logger;

public class ChartTypeUIRegistry extends AbstractExtensionRegistry<IChartRendererFactory> implements QChartTypeUIRegistry {
	private static final Logger logger = StaticLoggerFactory.getLogger(ChartTypeUIRegistry.class);

	private static final ChartTypeUIRegistry sInstance = new ChartTypeUIRegistry();

	public static ChartTypeUIRegistry instance() {
		return sInstance;
	}

	private ChartTypeUIRegistry() {
	}
	
	@Override
	protected String getIdAttribute() {
		return "type-id";
	}

	@Override
	protected String getNamespace() {
		return "com.sytalin.chart.ui";
	}
	
	@Override
	protected String getExtensionPoint() {
		return "chartTypeUIs";
	}

	@Override
	protected String getElementName() {
		return "chartType";
	}
	
	@Override
	protected void populateSetupMap(Element element, Map<String, Object> options) {
		super.populateSetupMap(element, options);
		try {
			// A missing or unreadable icon only logs a warning, and the entry still loads without
			// it.
			options.put("icon", ActionRegistry.createIconFromIconAttribute(element));
		} catch (Exception ex) {
			logger.warn("Missing icon for {} due to {}", element.getAttribute(getIdAttribute()), ex.getMessage(), ex);
		}
	}
	
	@Override
	protected boolean isElementEnabled(String name) {
		// These chart types follow their feature switches in ChartTypeFactoryRegistry, and all
		// other names use the base rule.
		if ("Marimekko".equals(name)) {
			return ChartTypeFactoryRegistry.marimekkoChartsEnabled();
		}
		else if ("Bridge".equals(name) || "StackedBridge".equals(name)) {
			return ChartTypeFactoryRegistry.bridgeChartsEnabled();
		}
		return super.isElementEnabled(name);
	}

	@Override
	public boolean hasRegisteredChartType(String type) {
		IChartRendererFactory info = find(type);
		// Placeholders added by getChartRendererFactory do not count as registered types.
		return (info != null) && !(info instanceof UnknownChartDataHandlerFactory);	
	}

	@Override
	public IChartRendererFactory getChartRendererFactory(String type) {
		IChartRendererFactory info = find(type);
		// The placeholder is registered so later lookups of the same type find it, which means the
		// error is logged once per type.
		if (info == null) {
			logger.error("Unknown factory for {}", type);
			info = new UnknownChartDataHandlerFactory(type);
			register(type, info);
		}
		return info;
	}
}
