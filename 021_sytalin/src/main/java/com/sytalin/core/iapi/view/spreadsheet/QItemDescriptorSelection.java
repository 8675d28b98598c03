/*
 * Specializes a projection range to a selection of item descriptors, adding end and target
 * descriptors, reselection by descriptor and level formatting; its target, selected and highlight
 * tests restate those of QInternalProjectionRange.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.format.QHasLevelFormat;
import com.sytalin.core.api.grid.range.QProjectionItemDescriptorRange;

public interface QItemDescriptorSelection extends QInternalProjectionRange, QProjectionItemDescriptorRange,
		QHasLevelFormat.Mutable
{
	public QItemDescriptor getEndItemDescriptor();

	public QItemDescriptorSelection createViaSelection(QItemDescriptor descriptor);

	public QItemDescriptor getTargetItemDescriptor();

	public boolean isTargetItemDescriptor(QItemDescriptor other);

	public boolean isSelectedItemDescriptor(QItemDescriptor other);

	public boolean isHighlitItemDescriptor(QItemDescriptor other);
}
