/*
 * Supplies a row-heading column that gives, for each row's item, the name of its ancestor group at
 * a chosen level. It finds that group by walking up the parents from the item toward the category.
 */
package com.sytalin.datalink.core.internal.source.matrix;

import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;

import java.text.MessageFormat;

public class GroupColumn extends RowHeadingColumn {

	final int level;

	public GroupColumn(QInternalCategory category, int level) {
		super(category);
		this.level = level;
    }

    @Override
    public String getColumnName() {
        return MessageFormat.format(Messages.getString("MatrixData.GroupColumnPattern"), category.getName(), level); //$NON-NLS-1$
    }

	@Override
	public String getStringValue(int row) {
		QInternalItem item = category.getItemAt(row);
		// Maps the requested level onto a node level counted the other way, e.g. depth 3 and level
		// 0 give stopLevel 2.
		int stopLevel = category.getDepth() - level - 1;

		// walk up the ancestors until the group at the requested level is found
		QInternalNode p = item.getParent();
		// The walk stops at the category itself, so the category's own name is never returned.
		while (p != category) {
			int l = p.getLevel();
			if (l == stopLevel) {
				return p.getName();
			}
			p = p.getParent();
		}
		// Null when no ancestor between the item and the category has the wanted level.
		return null;
	}
}
