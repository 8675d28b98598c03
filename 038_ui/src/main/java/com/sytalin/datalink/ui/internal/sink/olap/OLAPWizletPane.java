/*
 * Base for the OLAP sink pages: exposes the context's sink as OLAP2DDataSink and filters its
 * column definitions by type.
 */
package com.sytalin.datalink.ui.internal.sink.olap;

import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSink;
import com.sytalin.datalink.ui.iapi.AbstractDataLinkSinkWizletPane;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OLAPWizletPane extends AbstractDataLinkSinkWizletPane
{

	protected OLAP2DDataSink getSink() {
		if (getWizardContext() == null)
			return null;
		return (OLAP2DDataSink) getWizardContext().getSink();
	}

	/**
	 * Keeps the columns whose type matches, dropping skipped ones unless includeSkipped is set.
	 * For columns A (skipped), A and B, asking for type A without skipped ones yields only the
	 * second column. With no sink the list is empty.
	 */
	protected List<ColumnDefinition> getColumnsOfType(final ColumnDefinition.Type type, final boolean includeSkipped) {
		if (getSink() != null) {
			return CollectionUtilities.filteredList(Arrays.asList(getSink().getColumns()), new Filter<ColumnDefinition>() {
				@Override
				public boolean accept(ColumnDefinition object) {
					return type == object.getType() && (includeSkipped || !object.isSkipped());
				}
			});
		} else {
			return Collections.emptyList();
		}
	}

}
