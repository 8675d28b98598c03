/*
 * Base for the data table sink wizard panes. It builds each pane's contents in its constructor,
 * reaches the sink through the wizard context, and offers helpers that find included DataItem
 * columns.
 */
package com.sytalin.datalink.ui.internal.sink.datatable;

import com.sytalin.datalink.core.iapi.sink.datatable.DataTableDataSink;
import com.sytalin.datalink.core.iapi.sink.datatable.ImportColumn;
import com.sytalin.datalink.ui.iapi.AbstractDataLinkSinkWizletPane;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

public abstract class DataTableWizletPane extends AbstractDataLinkSinkWizletPane {

	protected WidgetPanel contents;
	
	protected DataTableWizletPane() {

		setLayout( new BorderLayout());

		// createContents runs before subclass field initializers do, so subclasses must not rely
		// on their own initialized fields inside it.
		contents = createContents();

		add( contents, BorderLayout.CENTER);
	}

	abstract protected WidgetPanel createContents();

	protected DataTableDataSink getSink() {
		if (getWizardContext() == null) {
			return null;
		}

		// The context's sink is cast to DataTableDataSink, so these panes assume a data table
		// sink; with no context the result is null.
		return (DataTableDataSink) getWizardContext().getSink();
	}
	
	@Override
	protected void _update() {
		// contents may still be null if an update arrives before construction completes.
		if (contents != null) {
			contents.update();
		}
		super._update();
	}

	protected List<ImportColumn> getDataItems() {
		if (getSink() != null) {
			return CollectionUtilities.filteredList( getSink().getColumns(), new Filter<ImportColumn>() {

				@Override
				public boolean accept(ImportColumn object) {
					// A column counts as a data item only when it is both included and typed
					// DataItem.
					if (object.isIncluded() && (object.getType() == ImportColumn.Type.DataItem))
						return true;
					
					return false;
				}
			});
		}
		
		return Collections.emptyList();
	}

	/**
	 * Same test as getDataItems, but it stops at the first match without building a list.
	 */
	protected boolean hasDataItems() {
		if (getSink() != null) {
			for (ImportColumn col : getSink().getColumns()) {
				if (col.isIncluded() && (col.getType() == ImportColumn.Type.DataItem))
					return true;
			}
		}
		
		return false;
	}
}
