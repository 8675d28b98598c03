/*
 * Supplies the average summary type, so the shared insert action adds an average summary item.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.engine.iapi.SummaryType;

/**
 * Inserts a summary item
 */
public class CategoryInsertSummaryItemAverageAction extends CategoryAbstractInsertSummaryItemAction
{
    @Override
    protected com.sytalin.engine.iapi.SummaryType type()
    {
        return SummaryType.cAverageSummary;
    }
}
