/*
 * Cloneable, XML-serialisable holder of anonymous properties. Every axis-format factory in this
 * package takes one as its input, and cFactory builds instances from AxisState.
 */
package com.sytalin.chart.core.api.axis;

import com.sytalin.chart.core.internal.AxisState;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QAxisState extends IHasAnonymousProperties, SubxPublicCloneable, IXMLable {
	public static final IFactory<QAxisState> cFactory = GenericFactory.create(AxisState.class);

	public boolean canSetAxisFormat();
}
