/*
 * Bundles adaptable, publicly cloneable, single-valued title, mutable text-format and XML
 * contracts into one title type that adds no members of its own.
 */
package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.xml.IXMLable;

public interface QTitle extends IAdaptable, SubxPublicCloneable, QHasTitle.Single, IHasTextFormat.SingleMutable, IXMLable {
}
