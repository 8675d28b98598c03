/*
 * Anchors a line end to a header node on a row or column axis of the spreadsheet. A
 * NodeStackSynchronizer, supplied through createProjectionListener, handles projection events. It
 * removes the line when one of the header's items is being deleted and hides or shows the line as
 * ranges collapse or expand. It also checks the header's nodes again after layout, filter and sort
 * changes. A scroll listener added in wire and removed in unwire keeps the position current while
 * scrolling.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.iapi.HeaderLinePoint;
import com.sytalin.canvas.core.iapi.MatrixLineEndPoint;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;

public class SheetHeaderLinePoint extends AbstractSpreadsheetLinePoint {

    protected QMatrixGridComponent.ScrollListener scrollListener = new QMatrixGridComponent.ScrollListener() {
        @Override
        public void scrollPositionChanged(QMatrixGridComponent<?> sender) {
            update();
        }
    };

    @Override
    protected ProjectionListener createProjectionListener() {
        return new NodeStackSynchronizer();
    }

    private class NodeStackSynchronizer extends ProjectionListener {

        @Override
        public void itemsWillRemove(QProjection sender, QCategory category, int firstIndex, int count) {
            for (QNode node : getCell().getNodes(false)) {
                if (node.getCategory() == category && node instanceof QInternalItem) {
                    QInternalItem item = (QInternalItem)node;
                    if (item.getItemIndex() >= firstIndex && item.getItemIndex() < firstIndex + count) {
                        getClient().removeLine();
                        return;
                    }
                }
            }
        }

        @Override
        public void nodeFormatChanged(QProjection sender, QNode node) {
            update();
        }

        @Override
        public void nodeNameChanged(QProjection sender, QNode node) {
            update();
        }

        @Override
        public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
            // The line is hidden only when the collapse happened on this header's own axis and the
            // header's first offset is now collapsed. Every other collapse just moves the line.
            if (getClient().getAxis() == axis && getClient().getAxis().isOffsetCollapsed(getClient().getAxis().getFirstOffset(getCell()))) {
                getClient().hideLine();
            } else {
                update();
            }
        }

        @Override
        public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
            // The line is shown again only for an expansion on its own axis that leaves the
            // header's first offset uncollapsed. The position is updated in every case.
            if (getClient().getAxis() == axis && !getClient().getAxis().isOffsetCollapsed(getClient().getAxis().getFirstOffset(getCell()))) {
                getClient().showLine();
            }
            update();
        }

        @Override
        public void sheetLayoutChanged(QProjection sender) {
            // If any of the header's nodes no longer fits this axis, the line is hidden. Otherwise
            // it is shown and moved, so a line hidden by an earlier layout reappears once its
            // nodes fit again.
            if (evaluateForNodeStackInvalidation(sender)) {
                getClient().hideLine();
            } else {
                getClient().showLine();
                update();
            }
        }

        @Override
        public void filterResultsChanged(QProjection sender) {
            // Filter and sort changes can reorder or drop header nodes just like a layout change,
            // so they take the same path.
            sheetLayoutChanged(sender);
        }

        @Override
        public void filterSetChanged(QProjection sender) {
            sheetLayoutChanged(sender);
        }

        @Override
        public void sortChanged(QProjection sender) {
            sheetLayoutChanged(sender);
        }
    }


    /**
     * Returns true as soon as one of the header's nodes has no category or is now on a different
     * axis of the projection than the client's axis. For example, a node that now sits on the
     * other axis makes the header invalid.
     */
    protected boolean evaluateForNodeStackInvalidation(QProjection projection) {
        for (QNode node : getCell().getNodes(false)) {
            if (node.getCategory() == null) {
                return true;
            }
            if (projection.getAxisOf(node) != getClient().getAxis()) {
                return true;
            }
        }
        return false;
    }

    protected QProjection.Listener projectionListener = new NodeStackSynchronizer();


    public SheetHeaderLinePoint() {
    }

    public SheetHeaderLinePoint(MatrixCanvasObjectUI objectUI, MatrixLineEndPoint client) {
        super(objectUI, client);
        update();
    }

    @Override
    protected void wire() {
        super.wire();
        spreadsheet.getMatrixGrid().addListener(scrollListener);
    }

    @Override
    public void unwire() {
        spreadsheet.getMatrixGrid().removeListener(scrollListener);
        super.unwire();
    }

    protected HeaderLinePoint getClient() {
        return (HeaderLinePoint)client;
    }

    @Override
    protected QAxisNode<? extends QNode> getCell() {
        return getClient().getAxisNode();
    }

    @Override
    public boolean hasValidLocation() {
        QInternalProjectionRowColumnAxis axis = getClient().getAxis();
        // An axis that is missing, hidden, or collapsed at the header's first offset gives no
        // valid location. The checks short-circuit, so offsets are looked up only on a visible
        // axis that exists.
        if (axis == null || !axis.isVisible() || axis.isOffsetCollapsed(axis.getFirstOffset(getClient().getAxisNode()))) {
            return false;
        }
        return true;
    }

}
