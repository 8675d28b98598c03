/*
 * Internal view of a category axis that adds per-node filtering, per-category filter queries and
 * summarization hooks. The hide-empty, summarization and collapse methods default to reporting
 * false and doing nothing, so an implementation overrides them only when it supports summaries.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.region.XCoordinate;

public interface QInternalCategoryAxis extends QCategoryAxis
{

    boolean canFilterCategory(QCategory category);

    boolean isFiltered(QNode nodeInstance);

    void filterIn(QNode nodeInstance);

    void filterOut(QNode nodeInstance);

    default boolean isHideEmpty(XCoordinate slice)
    {
        return false;
    }

    default boolean isSummarized(QAxisNode<?> axisNode)
    {
        return false;
    }

    default boolean canSetSummarized(QAxisNode<?> axisNode)
    {
        return false;
    }

    default void summarize(QAxisNode<?> axisNode)
    {
    }

    default void unsummarize(QAxisNode<?> axisNode)
    {
    }

    default boolean isCollapsedUnderSummarizedNode(QAxisNode<?> node)
    {
        return false;
    }

    default void ensureNotCollapsedUnderSummary(QAxisNode<?> axisNode)
    {
    }

    @Override
    QInternalProjection getProjection();

    /**
     * Formats come from the internal projection, so an implementation's getProjection also decides
     * which format source the axis reports.
     */
    @Override
    default QInternalFormatSource getFormatSource()
    {
        return getProjection().getFormatSource();
    }

    boolean hasFilter(QCategory category);

    void clearCategoryFilter(QCategory category);

    @Override
    QInternalModel getModel();
}
