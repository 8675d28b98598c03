/*
 * Finds nodes on a category axis of a chart grid view by reusing the general spreadsheet node
 * search with the chart context, but treats each category itself as the only matching node.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.internal.view.spreadsheet.FindNodeVisitor;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;

import java.util.stream.Stream;

public class FindChartCategoryVisitor extends FindNodeVisitor
{
    public FindChartCategoryVisitor(QCategoryAxis axis, QInternalChartGridView view)
    {
        super(axis,
              view,
              ChartGridView.CHART_CONTEXT,
              true);
    }

    @Override
    protected Stream<QNode> streamCategoryNodes(QCategory cat)
    {
        // Returns a one-element stream, so the search visits the category itself and none of its
        // child nodes.
        return Stream.of(cat);
    }
}
