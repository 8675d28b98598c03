/*
 * Supplies a row-heading column that is named after the category and gives, for each row, the name
 * of that row's item.
 */
package com.sytalin.datalink.core.internal.source.matrix;

import com.sytalin.engine.iapi.QInternalCategory;

public class CategoryColumn  extends RowHeadingColumn {

    public CategoryColumn(QInternalCategory cat) {
        super(cat);
    }

    @Override
    public String getColumnName() {
        return category.getName();
    }

	@Override
	public String getStringValue(int row) {
		return category.getItemAt(row).getName();
	}
}
