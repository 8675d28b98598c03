package com.sytalin.chart.core.api;

import com.sytalin.chart.core.internal.ChartLabelFormat;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * QChartLabelFormat describes the formatting to be applied to a chart label.
 * That is, this object describes the font, fore- and back-grounds, as well as
 * the fill and line styles.
 */
public interface QChartLabelFormat extends IXMLable, SubxPublicCloneable, IHasFont.SingleMutable,
		IHasForeground.SingleMutable, IHasBackground.SingleMutable, IHasLine.SingleMutable,
		IHasNumberFormat.SingleMutable
{
	/**
	 * The factory associated with QChartLabelFormat.  It creates instances of ChartLabelFormat.
	 */
	public static final IFactory<QChartLabelFormat> cFactory = GenericFactory.create(ChartLabelFormat.class);

	/**
	 * A property for connected.
	 */
	@Deprecated
	public static final XProperty<QChartLabelFormat, Boolean> connected =
		XProperty.cFactory.create(QChartLabelFormat.class, "connected", Boolean.class); //$NON-NLS-1$

	/**
	 * Determines if labels are to be connected or not.
	 * @return true if connected, false otherwise.
	 */
	public boolean isConnected();

	/**
	 * Retrieves the LineStyle used by this label format.
	 * @return the LineStyle used by this label format.
	 */
	public XDrawLineStyle getLineStyle();
}
