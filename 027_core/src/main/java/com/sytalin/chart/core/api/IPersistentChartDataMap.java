package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.xml.IXMLable;

/**
 * A IPersistentChartDataMap is an IChartDataMap that can be serialised to XML and cloned.
 * These IPersistentChartDataMap can be stored as part of chart definitions and cloned as necessary.
 */
public interface IPersistentChartDataMap extends IChartDataMap, IXMLable, SubxPublicCloneable
{	
	/**
	 * The registry containing factories for the concrete, serialisable subclasses.
	 */
	public static final QChartDataMapRegistry cRegistry = QChartDataMapRegistry.cInstance;
}
