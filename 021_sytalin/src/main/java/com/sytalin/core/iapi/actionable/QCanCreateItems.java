package com.sytalin.core.iapi.actionable;

import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.SummaryType;

import java.util.List;

public interface QCanCreateItems {
	public boolean canInsertSummaryItem();
	public QItem insertSummaryItem(SummaryType type);
	public boolean canInsertItem();
	// always insert before/after selection, never at a given index
	public List<? extends QItem> insertItems(boolean bAfter, int nCount);
}
