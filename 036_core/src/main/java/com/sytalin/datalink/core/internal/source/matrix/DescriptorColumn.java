/*
 * Supplies a row-heading column that reads one named descriptor from the category item at each
 * row.
 */
package com.sytalin.datalink.core.internal.source.matrix;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;

import java.text.MessageFormat;

public class DescriptorColumn extends RowHeadingColumn {

    final String descriptor;

    public DescriptorColumn(QInternalCategory category, String descriptor) {
        super(category);
        this.descriptor = descriptor;
    }

    @Override
    public String getColumnName() {
        // The name joins the category name and the descriptor with an underscore, e.g. category
        // "Region" and descriptor "code" give "Region_code".
        return MessageFormat.format("{0}_{1}", category.getName(), descriptor); //$NON-NLS-1$
    }

	@Override
	public String getStringValue(int row) {
		QInternalItem item = category.getItemAt(row);
		// Returns whatever the item holds for this descriptor, unchanged.
		return item.getDescriptorValue(descriptor);
	}
}
