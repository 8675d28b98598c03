/*
 * Tracks a cell selection that can run across several projections whose row or column axes are
 * synchronized with the component's own projection, and derives new selections from it for cell
 * clicks, arrow moves, jumps to the first or last non-collapsed offset, and paging. Each
 * projection in the row-axis synchronizer gets one slot in the horizontal list and each in the
 * column-axis synchronizer one slot in the vertical list; a slot holds either a cell range or an
 * empty range. The anchor range and the most recent range are kept as fields, and moveSelection
 * and initialize leave them as one object when the selection covers a single projection. The
 * create methods work on a copy made by the copy constructor or on a fresh selection, and slot
 * changes go through updateLists, which rebuilds the inherited flat selection list from both
 * lists.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionEmptyRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SubxArrayList;
import com.dornelix.general.core.iapi.collection.SubxList;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * startSelection carries the anchor as its start cell and endSelection the most recently reached
 * cell as its end cell; each of these range objects also sits in the slot of its own projection,
 * and the identity test startSelection == endSelection is what canCopy, canCut, canPaste and the
 * collapse logic in moveSelection use to tell a single-range selection from a spanning one.
 */
public class SpanningCellSelection extends SpanningMatrixGridUISelection {

    /**
     * Selection for the starting projection; view may be different than body
     */
    private QInternalProjectionCellRange startSelection;

    /**
     * Selection for the last selected projection; view may be different than
     * body
     */
    private QInternalProjectionCellRange endSelection;

    /**
     * Selection in the + / - direction starting at the same intersection
     */
    private SubxList<QInternalProjectionRange> horizontalViewSelections;

    /**
     * Selection in the UP / DOWN direction starting at the same intersection
     */
    private SubxList<QInternalProjectionRange> verticalViewSelections;

    /**
     * Copies another selection for the create methods: the anchor and end ranges are shared by
     * reference, the two slot lists are cloned so later set calls on the copy write into the
     * copy's own lists, and resetSelections then rebuilds the inherited flat list from those
     * clones.
     */
    protected SpanningCellSelection(MatrixGridComponent<?> spreadsheet, SpanningCellSelection other) {
        super(spreadsheet);
        horizontalViewSelections = (SubxList) new SubxArrayList();
        verticalViewSelections = (SubxList) new SubxArrayList();
        startSelection = other.startSelection;
        endSelection = other.endSelection;
        horizontalViewSelections = other.horizontalViewSelections.clone();
        verticalViewSelections = other.verticalViewSelections.clone();
        resetSelections();
    }

    /**
     * Builds a one-cell selection at rc in the component's projection, with an empty range in the
     * slot of each other synchronized projection.
     */
    public SpanningCellSelection(MatrixGridComponent<?> spreadsheet, RowColumn rc) {
        super(spreadsheet);
        horizontalViewSelections = (SubxList) new SubxArrayList();
        verticalViewSelections = (SubxList) new SubxArrayList();
        initialize(spreadsheet, rc);
    }

    /**
     * Rebuilds the selection from scratch around one cell and rebinds it to the given component;
     * moveSelection and moveByPage call it on an existing object when a move collapses onto a
     * cell, possibly in another projection.
     */
    private void initialize(MatrixGridComponent<?> spreadsheet, RowColumn rc) {
        matrixGridComponent = spreadsheet;
        horizontalViewSelections.clear();
        verticalViewSelections.clear();
        QInternalProjection view = (QInternalProjection) spreadsheet.getProjection();
        List<QProjection> rowSynchedProjections = view.getRowAxis().getSynchronizer().getProjections();
        List<QProjection> columnSynchedProjections = view.getColumnAxis().getSynchronizer().getProjections();
        // The component's own projection gets the new cell range and each other row-synchronized
        // projection an empty range, so slot order follows the synchronizer's projection order.
        for (QProjection projection : rowSynchedProjections) {
            if (projection == spreadsheet.getProjection()) {
                startSelection = ((QInternalProjection) projection).createCellRange(rc.row, rc.column);
                endSelection = startSelection;
                horizontalViewSelections.add(startSelection);
            } else {
                horizontalViewSelections.add(QInternalProjectionEmptyRange.cFactory.createEmpty(projection));
            }
        }
        for (QProjection projection : columnSynchedProjections) {
            if (projection == spreadsheet.getProjection()) {
                // Reuses the range the row loop made, so both lists hold the same object and
                // resetSelections merges it into one entry; a new range is made here only while
                // the field is still null.
                if (startSelection == null) {
                    startSelection = ((QInternalProjection) projection).createCellRange(rc.row, rc.column);
                    endSelection = startSelection;
                }
                verticalViewSelections.add(startSelection);
            } else {
                verticalViewSelections.add(QInternalProjectionEmptyRange.cFactory.createEmpty(projection));
            }
        }
        resetSelections();
        _setSelection(startSelection);
    }

    /**
     * Merges both lists through a hash set so a range held in both, such as the anchor, reaches
     * setSelections once; the order of the resulting list is not the slot order.
     */
    private void resetSelections() {
        Set<QInternalProjectionRange> set = CollectionUtilities.<QInternalProjectionRange>createHashSet();
        set.addAll(horizontalViewSelections);
        set.addAll(verticalViewSelections);
        setSelections(new ArrayList<QInternalProjectionRange>(set));
    }

    /**
     * Extends a copy to the cell at offsets in the given component's projection while keeping the
     * anchor; the copy stays bound to this selection's component, not to spreadsheetComponent.
     */
    public SpanningCellSelection createViaSelectCell(MatrixGridComponent<?> spreadsheetComponent, RowColumn offsets) {
        SpanningCellSelection newSelection = new SpanningCellSelection(matrixGridComponent, this);
        newSelection.moveSelection((QInternalProjection) spreadsheetComponent.getProjection(), offsets);
        return newSelection;
    }

    /**
     * Moves a copy count steps from its end cell. With extend set the anchor is kept; otherwise the
     * copy collapses to the new cell.
     */
    public SpanningCellSelection createViaMove(MatrixGridComponent<?> spreadsheetComponent, Direction direction, int count, boolean extend) {
        SpanningCellSelection newSelection = new SpanningCellSelection(matrixGridComponent, this);
        newSelection.moveSelection(direction, count, extend);
        return newSelection;
    }

    /**
     * Walks count single steps from the end cell; each step skips collapsed rows or columns and,
     * when it starts on the first or last non-collapsed offset at that edge, crosses into the
     * neighbouring synchronized projection. The reached cell then either collapses the selection
     * onto itself or becomes the new end.
     */
    private void moveSelection(Direction direction, int count, boolean extend) {
        QInternalProjection view = endSelection.getProjection();
        // The end cell is cloned because offsets is changed in place below and must not alter the
        // range it came from.
        RowColumn offsets = endSelection.getEndCell().clone();
        while (count-- > 0) {
            // isCollapsed starts true so the for loop takes at least one step when no crossing
            // happens and bounds allow; after a crossing it holds whether the landing offset is
            // collapsed, and the loop only moves on if it is. Example: end cell on row 5 with rows
            // 3 and 4 collapsed, moving up: the loop goes to 4, finds it collapsed, goes to 3,
            // then to 2, which is not collapsed, and stops.
            boolean isCollapsed = true;
            switch (direction) {
                case cUp:
                    if (offsets.row == view.getRowAxis().getFirstNonCollapsedOffset()) {
                        QInternalProjection next = getNextProjection(direction, view);
                        if (next != null) {
                            view = next;
                            // Entering the previous projection lands on its bottom row; if that
                            // row is collapsed the loop below keeps climbing.
                            offsets.row = view.getRowAxis().getLeafItemCount() - 1;
                            isCollapsed = view.getRowAxis().isOffsetCollapsed(offsets.row);
                        }
                    }
                    // Row 0 ends the climb even when it is collapsed.
                    for (; offsets.row > 0 && isCollapsed; isCollapsed = view.getRowAxis().isOffsetCollapsed(offsets.row)) {
                        --offsets.row;
                    }
                    break;
                case cDown:
                    // end is read from the projection the step starts in and keeps bounding the
                    // loop after a crossing; on the last non-collapsed row with no next projection
                    // the loop does not run and the cell stays put.
                    int end = view.getRowAxis().getLastNonCollapsedOffset();
                    if (offsets.row == end) {
                        QInternalProjection next = getNextProjection(direction, view);
                        if (next != null) {
                            view = next;
                            offsets.row = 0;
                            isCollapsed = view.getRowAxis().isOffsetCollapsed(offsets.row);
                        }
                    }
                    for (; offsets.row < end && isCollapsed; isCollapsed = view.getRowAxis().isOffsetCollapsed(offsets.row)) {
                        ++offsets.row;
                    }
                    break;
                // The column cases mirror the row cases, using the column axis and, through
                // getNextProjection, the horizontal slot list.
                case cLeft:
                    if (offsets.column == view.getColumnAxis().getFirstNonCollapsedOffset()) {
                        QInternalProjection next = getNextProjection(direction, view);
                        if (next != null) {
                            view = next;
                            offsets.column = view.getColumnAxis().getLeafItemCount() - 1;
                            isCollapsed = view.getColumnAxis().isOffsetCollapsed(offsets.column);
                        }
                    }
                    for (; offsets.column > 0 && isCollapsed; isCollapsed = view.getColumnAxis().isOffsetCollapsed(offsets.column)) {
                        --offsets.column;
                    }
                    break;
                case cRight:
                    end = view.getColumnAxis().getLastNonCollapsedOffset();
                    if (offsets.column == end) {
                        QInternalProjection next = getNextProjection(direction, view);
                        if (next != null) {
                            view = next;
                            offsets.column = 0;
                            isCollapsed = view.getColumnAxis().isOffsetCollapsed(offsets.column);
                        }
                    }
                    for (; offsets.column < end && isCollapsed; isCollapsed = view.getColumnAxis().isOffsetCollapsed(offsets.column)) {
                        ++offsets.column;
                    }
                    break;
            }
        }
        // Without extend the selection collapses to the reached cell: a cell in another projection
        // rebuilds around that projection's component, with nothing changed if the coordinator
        // returns none; a spanning selection rebuilds in place to empty the other slots; a
        // single-range one just replaces its range.
        if (!extend) {
            if (view != matrixGridComponent.getProjection()) {
                QMatrixGridComponent<?> comp = matrixGridComponent.getSpreadsheetCoordinator().getSpreadsheetComponentFor(view);
                if (comp != null) {
                    initialize((MatrixGridComponent) comp, offsets);
                }
            }
            else if (startSelection != endSelection) {
                initialize(matrixGridComponent, offsets);
            }
            else {
                setStartSelection(view.createCellRange(offsets.row, offsets.column));
                setEndSelection(startSelection);
            }
        }
        else {
            // With extend the anchor stays and the reached cell becomes the end, possibly in
            // another projection.
            moveSelection(view, offsets);
        }
    }

    /**
     * Targets the first or last non-collapsed column, and with bothDirections also row, of the
     * outermost synchronized projection: the outermost vertical slot when there is one horizontal
     * slot and bothDirections is set, otherwise the outermost horizontal slot. Without
     * bothDirections the row index is taken from the end cell when extending and from the anchor
     * cell otherwise, and is used unchanged as an offset in the chosen projection.
     */
    public SpanningCellSelection createViaMoveToHomeOrEnd(boolean toHome, boolean extendSelection, boolean bothDirections) {
        int row, column;
        QInternalProjection view;
        if (extendSelection) {
            row = endSelection.getEndCell().row;
            view = endSelection.getProjection();
        }
        else {
            row = startSelection.getStartCell().row;
            view = startSelection.getProjection();
        }
        if (toHome) {
            if (horizontalViewSelections.size() == 1 && bothDirections) {
                view = verticalViewSelections.get(0).getProjection();
            }
            else {
                view = horizontalViewSelections.get(0).getProjection();
            }
            column = view.getColumnAxis().getFirstNonCollapsedOffset();
            if (bothDirections) {
                row = view.getRowAxis().getFirstNonCollapsedOffset();
            }
        }
        else {
            if (horizontalViewSelections.size() == 1 && bothDirections) {
                view = verticalViewSelections.get(verticalViewSelections.size() - 1).getProjection();
            }
            else {
                view = horizontalViewSelections.get(horizontalViewSelections.size() - 1).getProjection();
            }
            column = view.getColumnAxis().getLastNonCollapsedOffset();
            if (bothDirections) {
                row = view.getRowAxis().getLastNonCollapsedOffset();
            }
        }
        // A negative offset from either axis leaves no target, so this selection is returned as it
        // is.
        if (row < 0 || column < 0) {
            return this;
        }
        SpanningCellSelection newSelection;
        if (extendSelection) {
            newSelection = new SpanningCellSelection(matrixGridComponent, this);
            newSelection.moveSelection(view, new RowColumn(row, column));
        }
        else {
            // Without extend a fresh one-cell selection is built on the component the coordinator
            // finds for the chosen projection.
            newSelection = new SpanningCellSelection((MatrixGridComponent) matrixGridComponent.getSpreadsheetCoordinator()
                    .getSpreadsheetComponentFor(view), new RowColumn(row, column));
        }
        return newSelection;
    }

    /**
     * Moves the end of the selection to offsets in targetProjection while keeping the anchor,
     * choosing among four cases by whether the selection is a single range (start and end are one
     * object) and whether the target is the end's or the anchor's projection.
     */
    private void moveSelection(QInternalProjection targetProjection, RowColumn offsets) {
        // Case one: a single range with the target in its own projection; the range is reselected
        // to offsets and start and end stay one object.
        if (startSelection == endSelection && endSelection.getProjection() == targetProjection) {
            setEndSelection(endSelection.createViaSelection(offsets));
            setStartSelection(endSelection);
        }
        else if (startSelection == endSelection) {
            int targetRow = startSelection.getStartCell().row;
            int targetColumn = startSelection.getStartCell().column;
            int endRow = offsets.row;
            int endColumn = offsets.column;
            QInternalProjectionCellRange newStartSelection = startSelection;
            QInternalProjectionCellRange newEndSelection = endSelection;
            SpanningMatrixGridUISelection.Span direction = getDirection(targetProjection);
            if (direction == null) {
                // getDirection returns null only when the target projection has no slot in either
                // list.
                throw new RuntimeException("Unknown direction");
            }
            switch (direction.direction) {
                case cUp:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(0, endColumn));
                    newEndSelection = targetProjection.createCellRange(targetProjection.getRowAxis().getLeafItemCount() - 1,
                            targetColumn, endRow, endColumn);
                    break;
                case cDown:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(startSelection.getProjection()
                            .getRowAxis().getLeafItemCount() - 1, endColumn));
                    newEndSelection = targetProjection.createCellRange(0, targetColumn, endRow, endColumn);
                    break;
                case cLeft:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(endRow, 0));
                    newEndSelection = targetProjection.createCellRange(targetRow, targetProjection.getColumnAxis()
                            .getLeafItemCount() - 1, endRow, endColumn);
                    break;
                case cRight:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(endRow, startSelection.getProjection()
                            .getColumnAxis().getLeafItemCount() - 1));
                    newEndSelection = targetProjection.createCellRange(targetRow, 0, endRow, endColumn);
                    break;
            }
            setStartSelection(newStartSelection);
            setEndSelection(newEndSelection);
        }
        else if (startSelection.getProjection() == targetProjection) {
            setStartSelection(startSelection.createViaSelection(offsets));
            setEndSelection(startSelection);
            QInternalProjectionRange selection;
            for (int ct = 0; ct < horizontalViewSelections.size(); ++ct) {
                selection = horizontalViewSelections.get(ct);
                if (selection != startSelection && !selection.isEmptySelection()) {
                    horizontalViewSelections.set(ct, QInternalProjectionEmptyRange.cFactory.createEmpty(selection.getProjection()));
                }
            }
            for (int ct = 0; ct < verticalViewSelections.size(); ++ct) {
                selection = verticalViewSelections.get(ct);
                if (selection != startSelection && !selection.isEmptySelection()) {
                    verticalViewSelections.set(ct, QInternalProjectionEmptyRange.cFactory.createEmpty(selection.getProjection()));
                }
            }
            resetSelections();
        }
        else {
            int targetRow = startSelection.getStartCell().row;
            int targetColumn = startSelection.getStartCell().column;
            int endRow = offsets.row;
            int endColumn = offsets.column;
            QInternalProjectionCellRange newStartSelection = startSelection;
            QInternalProjectionCellRange newEndSelection = endSelection;
            Span span = getDirection(targetProjection);
            if (span == null) {
                throw new RuntimeException("Unknown direction");
            }
            switch (span.direction) {
                case cUp:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(0, endColumn));
                    newEndSelection = targetProjection.createCellRange(targetProjection.getRowAxis().getLeafItemCount() - 1,
                            targetColumn, endRow, endColumn);
                    for (int index = 0; index < verticalViewSelections.size(); ++index) {
                        QInternalProjectionRange selection = verticalViewSelections.get(index);
                        if (span.includes(index)) {
                            QInternalProjection view = selection.getProjection();
                            verticalViewSelections.set(index, view.createCellRange(view.getRowAxis().getLeafItemCount() - 1,
                                    targetColumn, 0, endColumn));
                        }
                        else if (!span.isBetween(index) && !selection.isEmptySelection()) {
                            verticalViewSelections.set(index, QInternalProjectionEmptyRange.cFactory.createEmpty(selection.getProjection()));
                        }
                    }
                    break;
                case cDown:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(startSelection.getProjection()
                            .getRowAxis().getLeafItemCount() - 1, endColumn));
                    newEndSelection = targetProjection.createCellRange(0, targetColumn, endRow, endColumn);
                    for (int index = 0; index < verticalViewSelections.size(); ++index) {
                        QInternalProjectionRange selection = verticalViewSelections.get(index);
                        if (span.includes(index)) {
                            QInternalProjection view = selection.getProjection();
                            verticalViewSelections
                                    .set(index, view.createCellRange(0, targetColumn, view.getRowAxis().getLeafItemCount() - 1, endColumn));
                        }
                        else if (!span.isBetween(index) && !selection.isEmptySelection()) {
                            verticalViewSelections.set(index, QInternalProjectionEmptyRange.cFactory.createEmpty(selection.getProjection()));
                        }
                    }
                    break;
                case cLeft:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(endRow, 0));
                    newEndSelection = targetProjection.createCellRange(targetRow, targetProjection.getColumnAxis()
                            .getLeafItemCount() - 1, endRow, endColumn);
                    for (int index = 0; index < horizontalViewSelections.size(); ++index) {
                        QInternalProjectionRange selection = horizontalViewSelections.get(index);
                        if (span.includes(index)) {
                            QInternalProjection view = selection.getProjection();
                            horizontalViewSelections.set(index, view.createCellRange(targetRow, 0, endRow, view.getColumnAxis()
                                    .getLeafItemCount() - 1));
                        }
                        else if (!span.isBetween(index) && !selection.isEmptySelection()) {
                            horizontalViewSelections
                                    .set(index, QInternalProjectionEmptyRange.cFactory.createEmpty(selection.getProjection()));
                        }
                    }
                    break;
                case cRight:
                    newStartSelection = startSelection.createViaSelection(new RowColumn(endRow, startSelection.getProjection()
                            .getColumnAxis().getLeafItemCount() - 1));
                    newEndSelection = targetProjection.createCellRange(targetRow, 0, endRow, endColumn);
                    for (int index = 0; index < horizontalViewSelections.size(); ++index) {
                        QInternalProjectionRange selection = horizontalViewSelections.get(index);
                        if (span.includes(index)) {
                            QInternalProjection view = selection.getProjection();
                            horizontalViewSelections.set(index, view.createCellRange(targetRow, view.getColumnAxis().getLeafItemCount() - 1,
                                    endRow, 0));
                        }
                        else if (!span.isBetween(index) && !selection.isEmptySelection()) {
                            horizontalViewSelections
                                    .set(index, QInternalProjectionEmptyRange.cFactory.createEmpty(selection.getProjection()));
                        }
                    }
                    break;
            }
            // Setting start and end after the loops lets their ranges replace whatever the loops
            // wrote into the anchor and target slots.
            setStartSelection(newStartSelection);
            setEndSelection(newEndSelection);
        }
    }

    /**
     * Writes the range into its projection's slots before storing the field, so the field and the
     * slot hold the same object, which the identity tests against startSelection in moveSelection
     * rely on.
     */
    private void setStartSelection(QInternalProjectionCellRange newStartSelection) {
        updateLists(newStartSelection);
        startSelection = newStartSelection;
    }

    private void setEndSelection(QInternalProjectionCellRange newEndSelection) {
        updateLists(newEndSelection);
        endSelection = newEndSelection;
    }

    /**
     * Replaces the slot whose projection matches newSelection's: only the first match in the
     * horizontal list but every match in the vertical list. A projection with no slot leaves both
     * lists unchanged, yet the flat list is still rebuilt.
     */
    protected void updateLists(QInternalProjectionRange newSelection) {
        for (int ct = 0; ct < horizontalViewSelections.size(); ++ct) {
            if (horizontalViewSelections.get(ct).getProjection() == newSelection.getProjection()) {
                horizontalViewSelections.set(ct, newSelection);
                break;
            }
        }
        for (int ct = 0; ct < verticalViewSelections.size(); ++ct) {
            if (verticalViewSelections.get(ct).getProjection() == newSelection.getProjection()) {
                verticalViewSelections.set(ct, newSelection);
            }
        }
        resetSelections();
    }

    /**
     * Returns the projection in the neighbouring slot: up and down use the vertical list, left and
     * right the horizontal one; down and right look at the next slot, up and left at the previous.
     * Returns null at either end of the list or when current has no slot.
     */
    public QInternalProjection getNextProjection(Direction direction, QInternalProjection current) {
        boolean next = direction == Direction.cDown || direction == Direction.cRight;
        // This local shadows the field of the same name and holds whichever list the direction
        // calls for.
        SubxList horizontalViewSelections;
        if (direction == Direction.cUp || direction == Direction.cDown) {
            horizontalViewSelections = verticalViewSelections;
        }
        else {
            horizontalViewSelections = this.horizontalViewSelections;
        }
        for (int index = 0; index < ((List) horizontalViewSelections).size(); ++index) {
            if (((QInternalProjectionRange) ((List) horizontalViewSelections).get(index)).getProjection() == current) {
                if (next) {
                    return index + 1 < ((List) horizontalViewSelections).size() ? ((QInternalProjectionRange) ((List) horizontalViewSelections)
                            .get(index + 1)).getProjection() : null;
                }
                return index > 0 ? ((QInternalProjectionRange) ((List) horizontalViewSelections).get(index - 1)).getProjection() : null;
            }
        }
        return null;
    }

    /**
     * Finds the target's slot, horizontal list first and from the end, and compares its index with
     * the anchor range's index in that list: a larger target index gives cRight or cDown,
     * otherwise cLeft or cUp; both indices go into the Span for includes and isBetween. Example:
     * horizontal slots [A, B, C] with the anchor in A and target C gives Span(cRight, 2, 0). If
     * the anchor range is not in that list, indexOf gives -1 and the result is cRight or cDown.
     */
    private SpanningMatrixGridUISelection.Span getDirection(QInternalProjection targetProjection) {
        int targetIndex = horizontalViewSelections.size() - 1;
        for (; targetIndex >= 0; --targetIndex) {
            if (horizontalViewSelections.get(targetIndex).getProjection() == targetProjection) {
                break;
            }
        }
        if (targetIndex >= 0) {
            int currentIndex = horizontalViewSelections.indexOf(startSelection);
            if (currentIndex < targetIndex) {
                return new SpanningMatrixGridUISelection.Span(Direction.cRight, targetIndex, currentIndex);
            }
            else {
                return new SpanningMatrixGridUISelection.Span(Direction.cLeft, targetIndex, currentIndex);
            }
        }
        targetIndex = verticalViewSelections.size() - 1;
        for (; targetIndex >= 0; --targetIndex) {
            if (verticalViewSelections.get(targetIndex).getProjection() == targetProjection) {
                break;
            }
        }
        if (targetIndex >= 0) {
            int currentIndex = verticalViewSelections.indexOf(startSelection);
            if (currentIndex < targetIndex) {
                return new SpanningMatrixGridUISelection.Span(Direction.cDown, targetIndex, currentIndex);
            }
            else {
                return new SpanningMatrixGridUISelection.Span(Direction.cUp, targetIndex, currentIndex);
            }
        }
        return null;
    }

    /**
     * The most recently reached cell, as offsets in the end range's own projection.
     */
    public RowColumn getEndCell() {
        return endSelection.getEndCell();
    }

    /**
     * Used for handling paging up, down, left and right
     * 
     * @param direction
     *            One of Direction.cUp, Direction.cDown, Direction.cLeft or Direction.cRight
     * @param extendSelection
     *            Whether to create a new selection or extend the existing one.
     */
    public SpanningCellSelection createViaMoveByPage(Direction direction, boolean extendSelection) {
        SpanningCellSelection selection = new SpanningCellSelection(matrixGridComponent, this);
        selection.moveByPage(direction, extendSelection);
        return selection;
    }

    /**
     * Moves one viewport in the given direction, starting from the end cell when extending and
     * from the anchor cell otherwise. When that cell already sits on the first or last
     * non-collapsed offset at that edge and a neighbouring projection exists, the move instead
     * crosses into it at its opposite edge's non-collapsed offset.
     */
    private void moveByPage(Direction direction, boolean extendSelection) {
        QInternalProjection view;
        RowColumn rowColumn;
        if (extendSelection) {
            view = endSelection.getProjection();
            rowColumn = endSelection.getEndCell().clone();
        }
        else {
            view = startSelection.getProjection();
            rowColumn = startSelection.getStartCell().clone();
        }

        boolean crossOver = false;
        if (direction == Direction.cUp && rowColumn.row == view.getRowAxis().getFirstNonCollapsedOffset()) {
            QInternalProjection nextView = getNextProjection(direction, view);
            if (nextView != null && nextView != view) {
                view = nextView;
                rowColumn.row = view.getRowAxis().getLastNonCollapsedOffset();
                crossOver = true;
            }
        }
        else if (direction == Direction.cDown && rowColumn.row == view.getRowAxis().getLastNonCollapsedOffset()) {
            QInternalProjection nextView = getNextProjection(direction, view);
            if (nextView != null && nextView != view) {
                view = nextView;
                rowColumn.row = view.getRowAxis().getFirstNonCollapsedOffset();
                crossOver = true;
            }
        }
        else if (direction == Direction.cLeft && rowColumn.column == view.getColumnAxis().getFirstNonCollapsedOffset()) {
            QInternalProjection nextView = getNextProjection(direction, view);
            if (nextView != null && nextView != view) {
                view = nextView;
                rowColumn.column = view.getColumnAxis().getLastNonCollapsedOffset();
                crossOver = true;
            }
        }
        else if (direction == Direction.cRight && rowColumn.column == view.getColumnAxis().getLastNonCollapsedOffset()) {
            QInternalProjection nextView = getNextProjection(direction, view);
            if (nextView != null && nextView != view) {
                view = nextView;
                rowColumn.column = view.getColumnAxis().getFirstNonCollapsedOffset();
                crossOver = true;
            }
        }
        // The component is switched before its body is read, so the pixel bounds below come from
        // the projection the move happens in; initialize later uses this switched component too.
        if (view != matrixGridComponent.getProjection()) {
            matrixGridComponent = (MatrixGridComponent) matrixGridComponent.getSpreadsheetCoordinator().getSpreadsheetComponentFor(view);
        }
        RowColumn newTarget;
        if (crossOver) {
            newTarget = rowColumn;
        }
        else {
            // Paging works in pixels: the cell's centre is shifted by one visible height or width
            // and mapped back to a cell. Example: cell bounds x 100, y 200, width 80, height 20
            // and a visible height of 400 give the centre (140, 210) and, for cDown, the point
            // (140, 610).
            Rectangle cellBounds = matrixGridComponent.getBody().getCellBounds(rowColumn, false);
            Point targetOrigin = new Point(cellBounds.x + cellBounds.width / 2, cellBounds.y + cellBounds.height / 2);
            Rectangle visibleRect = matrixGridComponent.getBody().getVisibleRect();
            if (direction == Direction.cUp) {
                targetOrigin.y -= visibleRect.height;
            }
            else if (direction == Direction.cDown) {
                targetOrigin.y += visibleRect.height;
            }
            else if (direction == Direction.cLeft) {
                targetOrigin.x -= visibleRect.width;
            }
            else if (direction == Direction.cRight) {
                targetOrigin.x += visibleRect.width;
            }
            newTarget = view.getCellAt(targetOrigin);
            if (direction == Direction.cUp || direction == Direction.cDown) {
                int increment = direction == Direction.cUp ? -1 : 1;
                newTarget.row = view.getRowAxis().nonBlankOffsetBeyond(newTarget.row, increment);
            }
            else {
                int increment = direction == Direction.cLeft ? -1 : 1;
                newTarget.column = view.getColumnAxis().nonBlankOffsetBeyond(newTarget.column, increment);
            }
            // With a negative row or column the page move is dropped, leaving the copied ranges as
            // they were.
            if ((newTarget.row < 0) | (newTarget.column < 0)) {
                return;
            }
        }
        // Extending keeps the anchor; otherwise the selection is rebuilt as one cell on the
        // switched component.
        if (extendSelection) {
            moveSelection(view, newTarget);
        }
        else {
            initialize(matrixGridComponent, newTarget);
        }
    }

    /**
     * Clipboard actions need the superclass's consent and a single-range selection, so a selection
     * spread over several projections cannot be copied.
     */
    @Override
    public boolean canCopy() {
        if (super.canCopy() && endSelection == startSelection) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same single-range rule as canCopy.
     */
    @Override
    public boolean canCut() {
        if (super.canCut() && endSelection == startSelection) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same single-range rule as canCopy.
     */
    @Override
    public boolean canPaste() {
        if (super.canPaste() && endSelection == startSelection) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Widens each range in the inherited flat list to its complete range; an empty slot first gets
     * a one-cell range at (0,0) in its projection so it has something to widen. The result becomes
     * the flat list of a copy whose anchor, end and slot lists still hold the old ranges, and that
     * copy is installed on the component.
     */
    @Override
    public void selectAll() {
        List<QInternalProjectionRange> newSelections = CollectionUtilities.createArrayList();
        for(QInternalProjectionRange selection : selections) {
            if(selection.isEmptySelection()) {
                QInternalProjectionRange newSelection = selection.getProjection().createCellRange(0,0).createCompleteRange();
                newSelections.add(newSelection.createCompleteRange());
            } else {
                newSelections.add(selection.createCompleteRange());
            }
        }
        SpanningCellSelection spc = new SpanningCellSelection(matrixGridComponent, this);
        spc.setSelections(newSelections);
        matrixGridComponent.setSelection(spc, true);
    }

}
