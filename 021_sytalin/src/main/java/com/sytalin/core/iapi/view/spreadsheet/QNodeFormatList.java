/*
 * Holds node formats keyed by item context: the list finds the entry for a context or iterates all
 * entries, and each entry gives its context, its items, its single format and property values.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Iterator;

public interface QNodeFormatList
{
	public QEntry getEntryFor(QItemContext projectionContext);

	public Iterator<? extends QEntry> entryIterator();

	public interface QEntry
	{
		public Iterator<QItem> contextNodeIterator();
		public QItemContext getContext();
		public <T> T getValueForProperty(QItemContext context, XProperty<? super QHasNodeFormat, T> property);
		public QHasNodeFormat.Single format();
	}
}
