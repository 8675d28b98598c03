/*
 * Common contract for an axis format: adaptable, XML-serialisable, with single-valued axis
 * properties, a numeric flag, an axis title and grid and axis line styles. QNoAxis.cInstance
 * returns null from all three object getters, so callers must allow for null.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.api.QAxisTitle;
import com.sytalin.chart.core.internal.axis.AxisRegistry;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.xml.IXMLable;

public interface IAxisFormat extends IAdaptable, IHasAxisProperties.Single, IXMLable {
	/**
	 * Shared registry instance, created once when the interface initialises.
	 */
	public static final IFactoryRegistry<IAxisFormat> cRegistry = new AxisRegistry();
	public static final XAnonymousProperty<QAxisTitle> axisTitle = XAnonymousProperty.cFactory.get("axisTitle", QAxisTitle.class);

	public boolean isNumeric();
	public QAxisTitle getAxisTitle();
	public XDrawLineStyle getGridLineStyle();
	public XDrawLineStyle getAxisLineStyle();
}
