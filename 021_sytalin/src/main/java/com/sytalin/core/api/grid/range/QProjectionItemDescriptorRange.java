/*
 * Projection range over item descriptors, exposing its target, end and from/to descriptors plus
 * mutable alignment.
 */
package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.dornelix.general.core.api.property.IHasAlignment;

public interface QProjectionItemDescriptorRange extends QProjectionRange, IHasAlignment.Mutable
{
	QItemDescriptor getTargetItemDescriptor();
	QItemDescriptor getEndItemDescriptor();
	QItemDescriptor from();
	QItemDescriptor to();
}
