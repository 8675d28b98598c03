package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalParentNode;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.iapi.math.GeometryFunctions;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;

/**
 * Base class for a class which moves a selection or range within a matrix grid.
 * The base implementation does nothing.
 * 
 * @see MatrixGridComponent
 * @see com.sytalin.ui.api.grid.QMatrixViewSelection
 * @see com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange
 */
public class MatrixGridSelectionHandler {
    
    /**
     * The handler moves this range; view is the range's own projection and sheet is the component
     * whose selection gets replaced.
     */
    protected QInternalProjectionRange selection;
    protected QInternalProjection view;
    protected MatrixGridComponent<?> sheet;

    /**
     * Construct a new handler for a specific selection and matrix view component. 
     *
     * @param selection the selection to handle
     * @param comp the component the selection is in
     */
    protected MatrixGridSelectionHandler(QInternalProjectionRange selection, MatrixGridComponent<?> comp) {
        this.selection = selection;
        // The projection is read once, so view stays the projection the selection had when this
        // handler was built.
        this.view = selection.getProjection();
        this.sheet = comp;
    }
    
    /**
     * Create the appropriate {@link MatrixGridSelectionHandler} for a {@link QMatrixViewSelection}.
     * This method will look at the selection type and create the appropriate handler for it.
     * 
     * @param selection selection to create a handler for
     * @param sheet sheet the selection applies to
     * @return selection handlers
     */
    public static MatrixGridSelectionHandler handlerForSelection(QMatrixViewSelection selection, MatrixGridComponent<?> sheet) {
    	
        // The cast assumes every selected projection range is a QInternalProjectionRange; any
        // other type throws ClassCastException here.
        QInternalProjectionRange rangeFromSelection = (QInternalProjectionRange) selection.getSelectedProjectionRange();
        
        // Spanning selections get multi-grid handlers for cell and node ranges, but item
        // descriptor ranges get the same handler in both branches. The instanceof tests run in
        // order, so a range matching several types takes the first matching handler.
        if (selection instanceof SpanningMatrixGridUISelection) {
            
            if (rangeFromSelection instanceof QInternalProjectionCellRange)
                return new MultiGridCellSelectionHandler((SpanningMatrixGridUISelection)selection, sheet);
            else if (rangeFromSelection instanceof QInternalProjectionNodeRange) 
                return new MultiGridNodeSelectionHandler((SpanningMatrixGridUISelection)selection, sheet);
            else if (rangeFromSelection instanceof QItemDescriptorSelection)
                return new ItemDescriptorSelectionHandler((QItemDescriptorSelection)rangeFromSelection, sheet);
            else
                return new MatrixGridSelectionHandler(rangeFromSelection, sheet);

        } else {
            
            if (rangeFromSelection instanceof QInternalProjectionCellRange)
                return new CellSelectionHandler((QInternalProjectionCellRange)rangeFromSelection, sheet);
            else if (rangeFromSelection instanceof QInternalProjectionNodeRange) 
                return new NodeSelectionHandler((QInternalProjectionNodeRange)rangeFromSelection, sheet);
            else if (rangeFromSelection instanceof QItemDescriptorSelection)
                return new ItemDescriptorSelectionHandler((QItemDescriptorSelection)rangeFromSelection, sheet);
            else
                return new MatrixGridSelectionHandler(rangeFromSelection, sheet);
        }
    }

    /**
     * Move the selection one <i>unit</i> in the specified direction, extending
     * the target of the selection or not. For cell selections, this is a
     * cell-to-cell position; for node selections this is move to previous/next header.
     * For item selections this is a move within the same header.
     *
     * @param dir direction to move in
     * @param extendSelection whether to extend the selection
     */
    public void moveSelectionByOne(Direction dir, boolean extendSelection) {}

    /**
     * Move the viewport by one page in the specified {@link Direction}.
     *
     * @param dir direction to move in
     * @param extendSelection whether to extend the selection
     */
    public void moveSelectionByPage(Direction dir, boolean extendSelection) {}

    /**
     * Move selection value to the head of the row/column or data.
     *
     * @param extendSelection whether to extend the selection
     */
    public void moveSelectionToHome(boolean extendSelection) {}

    /**
     * Move selection value to the end of the row/column or data.
     *
     * @param extendSelection whether to extend the selection
     */
    public void moveSelectionToEnd(boolean extendSelection) {}

    /**
     * Move the active cell via home/end and up/down movements (simultaneously).
     *
     * @param toHome move to the first corner instead of the last
     * @param extendSelection whether to extend the selection
     */
    public void moveSelectionCorner(boolean toHome, boolean extendSelection) {}

    /**
     * Do a larger movement to the beginning or end of data.
     *
     * @param dir direction to move towards the limit in
     * @param extendSelection if <code>true</code> extend the selection to include the
     * nodes/cells that are included in the movement, while maintaining the current
     * start of the selection; otherwise move the whole selection so it
     * starts at the target.
     */
    public void moveSelectionToLimits(Direction dir, boolean extendSelection) {}

    /**
     * Selection handler for item descriptor selections.
     */
    public static class ItemDescriptorSelectionHandler extends MatrixGridSelectionHandler {

        /**
         * This is the same object as selection, kept with its narrower type so the descriptor
         * calls need no cast.
         */
        private QItemDescriptorSelection descriptorSelection;

        /**
         * Constructor
         *
         * @param selection the selection
         * @param comp the component we have the selection in
         */
        protected ItemDescriptorSelectionHandler(QItemDescriptorSelection selection, MatrixGridComponent<?> comp) {
            super(selection, comp);
            descriptorSelection = selection;
        }

        @Override
        public void moveSelectionByOne(Direction dir, boolean extendSelection) {
            sheet.setSelection(descriptorSelection.createViaMove(dir, 1, extendSelection), true);
            sheet.scrollSelectionToVisible(!extendSelection);
        }

        @Override
        public void moveSelectionByPage(Direction dir, boolean extendSelection) {
            // When extending, paging starts from the moving end of the selection; otherwise it
            // starts from the target, so repeated page moves keep growing one end.
            QItemDescriptor descriptor;
            if (extendSelection)
                descriptor = descriptorSelection.getEndItemDescriptor();
            else
                descriptor = descriptorSelection.getTargetItemDescriptor();
            MatrixGridHeaderComponent header = sheet.headerForAxis(view.getRowColumnAxis(descriptor.getItem()));
            Rectangle targetBounds = header.getCellBounds(descriptor, false);
            // The probe works on a copy because targetBounds is needed later to measure how far
            // the selection moved.
            Rectangle rect = (Rectangle)targetBounds.clone();
            // The probe point sits 2 pixels inside the cell's top-left corner, so getCellAt hits
            // this cell rather than its edge. A cell at (40, 120) is probed at (42, 122).
            rect.x += 2;
            rect.y += 2;
            // A null axis means the item's category is on neither the row nor the column axis; the
            // method then returns without selecting or scrolling.
            QInternalProjectionRowColumnAxis axis = view.getRowColumnAxis(descriptor.getItem().getCategory());
            if(axis == null)
                return ;
            // Any axis that is not the row axis is paged as columns.
            boolean rows = axis == view.getRowAxis();
            Rectangle visibleRect = sheet.getBody().getVisibleRect();
            // offEdge starts true, so a direction across the axis (left or right on rows, up or
            // down on columns) selects nothing and only scrolls the unchanged visible rectangle.
            boolean offEdge = true;
            if (rows) {
            	if (dir == Direction.cUp) {
            		// Paging up by one visible height: a probe at y 302 with a visible height of
            		// 250 lands at 52; with a height of 400 it goes below 0 and counts as off the
            		// edge.
            		rect.y -= visibleRect.height;
            		offEdge = (rect.y < 0);
            		if (offEdge)
            			rect.y = 0;
            	} else if (dir == Direction.cDown) {
            		rect.y += visibleRect.height;
            		offEdge = (rect.y > header.getHeight());
            		if (offEdge) {
            			rect.y = header.getHeight() - rect.height;
            		}
            	}
            } else {
            	if (dir == Direction.cLeft) {
            		rect.x -= visibleRect.width;
            		offEdge = (rect.x < 0);
            		if (offEdge)
            			rect.x = 0;
            	} else if (!rows && dir == Direction.cRight) {
            		rect.x += visibleRect.width;
            		offEdge = (rect.x > header.getWidth());
            		if (offEdge)
            			rect.x = header.getWidth() - rect.width;
            	}
            }
            // When the page would leave the header, the selection is kept and only visibleRect is
            // scrolled.
            if (!offEdge) {
        		// getCellAt returns null when no cell lies under the probe; nothing is selected
        		// then.
        		QItemDescriptor newDescriptor = (QItemDescriptor)header.getCellAt(rect.getLocation());
        		if (newDescriptor != null) {
        			// The new descriptor is taken only when the row axis is in outline mode or it
        			// belongs to the same axis node, so outside outline mode paging stays within
        			// one header cell's descriptors.
        			if ( 
                        (view.getRowAxis().isOutlineMode()) 
                        || (newDescriptor.getAxisNode().equals(descriptor.getAxisNode())) 
                       )
                    {
	        			rect = header.getCellBounds(newDescriptor, false);
	        			sheet.selectDescriptor(newDescriptor.getAxisNode(), newDescriptor.getDescriptor(), extendSelection);
	        			// The viewport shifts by the distance the selection moved, so the selected
	        			// cell keeps its screen position. Moving from y 300 to y 550 adds 250 to
	        			// visibleRect.y.
	        			if (axis.isHorizontal()) {
	        				visibleRect.x += rect.x - targetBounds.x;
	        			} else {
	        				visibleRect.y += rect.y - targetBounds.y;
	        			}
        			}
        		}
            }
            // The header, not the body, is asked to scroll.
            header.scrollRectToVisible(visibleRect);
        }

        @Override
        public void moveSelectionToEnd(boolean extendSelection) {
            QItemDescriptor target = descriptorSelection.getTargetItemDescriptor();
            QItem item = target.getItem();
            // End means the last item of the target item's category; with 12 items that is index
            // 11.
            moveToItem(
                item.getCategory().getItemAt(item.getCategory().getItemCount() - 1),
                target,
                extendSelection);
            sheet.scrollSelectionToVisible(!extendSelection);
        }

        @Override
        public void moveSelectionToHome(boolean extendSelection) {
            QItemDescriptor target = descriptorSelection.getTargetItemDescriptor();
            QItem item = target.getItem();
            moveToItem(item.getCategory().getItemAt(0), target, extendSelection);
            sheet.scrollSelectionToVisible(!extendSelection);
        }

        private void moveToItem(QItem item, QItemDescriptor target, boolean extend) {
            // The new axis node keeps the target's axis and item context and swaps only the item;
            // the descriptor string is carried over unchanged.
            QInternalAxisNode<QInternalItem> newNode = QInternalAxisNode.cFactory.create(target.getAxisNode().getAxis(), (QInternalItem) item, target.getAxisNode().getItemContext());
            sheet.selectDescriptor(newNode, target.getDescriptor(), extend);
            sheet.scrollSelectionToVisible(!extend);
        }

        @Override
        public void moveSelectionToLimits(Direction dir, boolean extendSelection) {
            QItemDescriptor targetDescriptor = descriptorSelection.getTargetItemDescriptor();
            QInternalProjectionRowColumnAxis axis = view.getRowColumnAxis(targetDescriptor.getItem().getCategory());
            if(axis == null)
                return ;
            boolean rows = axis == view.getRowAxis();
            // Toward the axis start means home and toward its end means end. Moves across the axis
            // go one step and never extend, whatever extendSelection is.
            if (rows && dir == Direction.cUp || !rows && dir == Direction.cLeft)
            	moveSelectionToHome(extendSelection);
            else if (rows && dir == Direction.cDown || !rows && dir == Direction.cRight)
            	moveSelectionToEnd(extendSelection);
            else if (rows && dir == Direction.cLeft || !rows && dir == Direction.cUp)
            	moveSelectionByOne(dir, false);
            else if (rows && dir == Direction.cRight || !rows && dir == Direction.cDown)
            	moveSelectionByOne(dir, false);
        }

    }

    /**
     * Selection handler for node selections.
     */
    public static class NodeSelectionHandler extends MatrixGridSelectionHandler {

        /**
         * @param selection the selection for the input
         * @param comp the component we are dealing with
         */
        protected NodeSelectionHandler(QInternalProjectionNodeRange selection, MatrixGridComponent<?> comp) {
            super(selection, comp);
        }

        private QInternalProjectionNodeRange getTargetNodeSelection() {
            return (QInternalProjectionNodeRange) selection;
        }

        /**
         * Move the selection to the first or last sibling of the currently selected node.
         *
         * @param first move to the first sibling instead of the last
         * @param extendSelection whether to extend the selection
         */
        protected void moveNodeSelectionToFirstChild(boolean first, boolean extendSelection) {
            // Siblings come from the parent of the target start node; getCategoryPeer turns the
            // plain node back into an axis node in the target's context.
            QInternalNode targetNode = (QInternalNode) getTargetNodeSelection().getTargetStartNode();
            QInternalParentNode parent = targetNode.getParent();
            QInternalNode child;
            if (first) {
                child = parent.getFirstChild();
            } else {
                child = parent.getLastChild();
            }
            sheet.selectNode(getTargetNodeSelection().getTarget().getCategoryPeer(child),
                             extendSelection,
                             true);
        }

        protected void moveNodeSelectionToFirstItemWithinCategory() {
            sheet.selectNode(getTargetNodeSelection().getTarget().getFirstItemNode(),false, true);
        }

        /**
         * Move the active cell(s) of a node selection to the home or end of the category.
         *
         * @param toHome to first item instead of last item
         * @param extendSelection whether to extend the selection
         */
        public void moveNodeSelectionToHomeOrEnd(boolean toHome, boolean extendSelection) {
            QNode targetNode = getTargetNodeSelection().getTargetStartNode();
            QCategory targetCategory = targetNode.getCategory();
            QInternalProjectionRowColumnAxis viewAxis = view.getRowColumnAxis(targetCategory);
            if (viewAxis != null) {
                sheet.setSelection(moveNodeSelectionToHomeOrEnd(viewAxis, toHome, extendSelection, getTargetNodeSelection()), true);
                sheet.scrollSelectionToVisible(!extendSelection);
            }
        }

        /**
         * Move the active cell(s) of a node selection to the home or end of the category,
         * or of the axis when it is a sorted row axis.
         *
         * @param viewAxis axis the node is on
         * @param toHome to first item instead of last item
         * @param extendSelection whether to extend the selection
         * @param selection the selection to move
         * @return the new selection
         */
        protected QInternalProjectionNodeRange moveNodeSelectionToHomeOrEnd(QInternalProjectionRowColumnAxis viewAxis, boolean toHome,
                                                            boolean extendSelection, QInternalProjectionNodeRange selection) {

            // On a sorted row axis, rows are in sort order, so home and end are leaf positions
            // rather than the category's first and last items.
            if (viewAxis instanceof QRowAxis && ((QRowAxis)viewAxis).getMode() == QRowAxis.Mode.Sort) {

                int offset;
                if (toHome) {
                    offset = viewAxis.getProjection().isHideCollapsed() ? viewAxis.getFirstNonCollapsedOffset() : 0;
                } else {
                    // With collapsed rows hidden, the last non-collapsed offset is used; otherwise
                    // the last leaf, so 20 leaves give offset 19.
                    offset = viewAxis.getProjection().isHideCollapsed() ? viewAxis.getLastNonCollapsedOffset() : viewAxis.getLeafItemCount() - 1;
                }
                QInternalAxisNode<QInternalItem> nodeStack = viewAxis.getAxisNodeAtOffset(offset);
                return selection.createViaSelection(nodeStack, extendSelection, true);
                
            } else {
                
                QAxisNode<? extends QNode> newTargetStack;
                if (toHome) {

                    newTargetStack = selection.getTarget().getCategoryPeer(
                                                    ((QInternalNode) selection.getTarget().getNode()).getCategory().getFirstItem());
                } else {
                    newTargetStack = selection.getTarget().getCategoryPeer(
                                                    ((QInternalNode) selection.getTarget().getNode()).getCategory().getLastItem());
                }
                return selection.createViaSelection(newTargetStack, extendSelection, true);
            }
        }

        /*
         * Move Selection to the outermost group for this grouping within a category, by repeatedly
         * finding the parents while they are groups and selecting that node.
         */
        protected void moveNodeSelectionToOutermostGroupWithinCategory(QInternalProjectionNodeRange nodeSelection) {
            QInternalNode node = (QInternalNode) nodeSelection.getTarget().getNode();
            // The climb stops at the first parent that is not a QGroup. The result is the
            // outermost enclosing group, or the node itself when its parent is no group.
            while (node.getParent() instanceof QGroup) {
                node = (QInternalNode) node.getParent();
            }
            sheet.selectNode(nodeSelection.getTarget().getCategoryPeer(node), false, true);
        }

        @Override
        public void moveSelectionByOne(Direction dir, boolean extendSelection) {
            QNode targetNode = getTargetNodeSelection().getTargetStartNode();
            QInternalProjectionRowColumnAxis viewAxis = view.getRowColumnAxis(targetNode);
            if (viewAxis != null) {
                QInternalProjectionRange newSelection = moveSelectionByOne(viewAxis, dir, extendSelection, (QInternalProjectionNodeRange)selection);
                // A move can carry the selection into another projection's grid. That grid's
                // component then receives the selection, the scroll and the focus.
                if (newSelection.getProjection() != sheet.getProjection()) {
                    // The cast assumes the coordinator returns a MatrixGridComponent for every
                    // projection a move can reach.
                    MatrixGridComponent<?> comp = (MatrixGridComponent<?>) sheet.getSpreadsheetCoordinator().getSpreadsheetComponentFor(newSelection.getProjection());
                    // The manual-scroll flag is set only around setSelection and cleared before
                    // the explicit scroll call.
                    comp.setManualSelectionScroll(true);
                    comp.setSelection(newSelection, true);
                    comp.setManualSelectionScroll(false);
                    comp.scrollSelectionToVisible(!extendSelection);
                    comp.requestFocus();
                } else {
                    sheet.setManualSelectionScroll(true);
                    sheet.setSelection(newSelection, true);
                    sheet.setManualSelectionScroll(false);
                    sheet.scrollSelectionToVisible(!extendSelection);
                }
            }
        }

        /**
         * Move the active selection in a node selection by one header.
         * Extends or shrinks the selection if <code>extendSelection</code> is <code>true</code>,
         * and resets a selection if <code>extendSelection</code> is <code>false</code>.
         *
         * @param viewAxis the axis of the node
         * @param dir direction to move in
         * @param extendSelection <code>true</code> to extend the selection by one node,
         * <code>false</code> to reset the selection by one node.
         * @param selection  node selection to move by one node maintaining type of selection
         * @return the new selection
         * @see #moveSelectionByOne
         */
        protected QInternalProjectionRange moveSelectionByOne(QInternalProjectionRowColumnAxis viewAxis, Direction dir,
                                       boolean extendSelection, QInternalProjectionNodeRange selection) {
            return selection.createViaMove(dir, 1, extendSelection);
        }

        @Override
        public void moveSelectionByPage(Direction forward, boolean extendSelection) {
            QInternalProjectionNodeRange nodeSelection = getTargetNodeSelection();
            QInternalAxisNode<? extends QInternalNode> target = nodeSelection.getTarget();
            QInternalProjectionRowColumnAxis axis = view.getRowColumnAxis(target.getNode());
            // The method returns with nothing changed when the node is on no axis or the axis has
            // no header component.
            if (axis == null) return;
            if (sheet.headerForAxis(axis) == null)
                return;

            MatrixGridHeaderComponent header = sheet.headerForAxis(axis);
            if (extendSelection)
                target = target.getCategoryPeer((QInternalNode) nodeSelection.getTargetEndNode());

            Rectangle targetBounds = header.getCellBounds(target, false);
            Point targetOrigin = new Point(0, 0);
            Rectangle visibleRect = sheet.getBody().getVisibleRect();
            boolean offEdge = false;
            boolean upLeft = false;
            // On a horizontal axis the page steps along x, but only up and down are handled; left
            // and right return without scrolling. The probe is the cell's horizontal centre, 1
            // pixel below its top. A cell at x 100, width 80, with a visible width of 600 is
            // probed at x 740 when paging down.
            if (axis.isHorizontal()) {
                targetOrigin.y = targetBounds.y + 1;
                targetOrigin.x = targetBounds.x + targetBounds.width / 2;
                int deltaX = 0;
                if (forward == Direction.cUp) {
                    deltaX = -visibleRect.width;
                    upLeft = true;
                } else if (forward == Direction.cDown) {
                    deltaX = visibleRect.width;
                } else {
                    return;
                }
                targetOrigin.x += deltaX;
                if (targetOrigin.x < 0) {
                    offEdge = true;
                    visibleRect.x = 0;
                } else if (targetOrigin.x >= sheet.getBody().getWidth()) {
                    offEdge = true;
                    visibleRect.x = sheet.getBody().getWidth() - visibleRect.width;
                }
            } else {
                // In outline mode the probe sits 1 pixel inside the cell's right edge, otherwise 1
                // pixel inside its left edge. Vertically it is the cell's centre.
                if (view.getRowAxis().isOutlineMode()) {
                    targetOrigin.x = targetBounds.x + targetBounds.width - 1;
                } else {
                    targetOrigin.x = targetBounds.x + 1;
                }
                targetOrigin.y = targetBounds.y + targetBounds.height / 2;
                int deltaY = 0;
                if (forward == Direction.cUp) {
                    deltaY = -visibleRect.height;
                    upLeft = true;
                } else if (forward == Direction.cDown) {
                    deltaY = visibleRect.height;
                } else {
                    return;
                }
                targetOrigin.y += deltaY;
                // A probe outside the body pins visibleRect to the start or the end of the body
                // and leaves the selection alone.
                if (targetOrigin.y < 0) {
                    offEdge = true;
                    visibleRect.y = 0;
                } else if (targetOrigin.y >= sheet.getBody().getHeight()) {
                    offEdge = true;
                    visibleRect.y = sheet.getBody().getHeight() - visibleRect.height;
                }
            }
            if (!offEdge) {
                // Each setManualSelectionScroll(true) here is matched by the false after the
                // selection change.
                sheet.setManualSelectionScroll(true);

		        QInternalAxisNode<? extends QInternalNode> newTarget = (QInternalAxisNode<? extends QInternalNode>)header.getCellAt(targetOrigin);

                if (newTarget == null) {
                    sheet.setManualSelectionScroll(false);
                    return;
                }
                if (extendSelection) {
                    // an extended selection that would leave the current parent stops at the
                    // first or last sibling instead
                    if (!ObjectUtilities.equals(target.getParent(), newTarget.getParent())) {

                        if (upLeft)
                            newTarget = target.getCategoryPeer(
                                            ((QInternalNode) target.getNode()).getParent().getFirstChild());
                        else
                            newTarget = target.getCategoryPeer(
                                    ((QInternalNode) target.getNode()).getParent().getLastChild());
                    }
                    sheet.selectNode(newTarget, true, true);
                } else {
                    sheet.selectNode(newTarget, false, true);
                }

                sheet.setManualSelectionScroll(false);
                Rectangle newTargetBounds = header.getCellBounds(newTarget, false);
                // The viewport shifts by the distance the target moved, so the selection keeps its
                // screen position.
                if (axis.isHorizontal())
                    visibleRect.x += newTargetBounds.x - targetBounds.x;
                else
                    visibleRect.y += newTargetBounds.y - targetBounds.y;

             }
            // This scroll runs in every case that reaches here; when off the edge, visibleRect has
            // already been pinned to the body's start or end.
            sheet.getBody().scrollRectToVisible(visibleRect);
        }

        @Override
        public void moveSelectionToEnd(boolean extendSelection) {
            moveNodeSelectionToHomeOrEnd(false, extendSelection);
        }

        @Override
        public void moveSelectionToHome(boolean extendSelection) {
            moveNodeSelectionToHomeOrEnd(true, extendSelection);
        }

        @Override
        public void moveSelectionToLimits(Direction dir, boolean extendSelection) {
            QNode targetNode = getTargetNodeSelection().getTargetStartNode();
            QInternalProjectionRowColumnAxis viewAxis = view.getRowColumnAxis(targetNode);
            if (viewAxis == null)
                return ;
            if (viewAxis.isHorizontal()) {
               if( dir == Direction.cLeft )
            	   moveNodeSelectionToFirstChild(true, extendSelection);
               else if( dir == Direction.cRight )
            	   moveNodeSelectionToFirstChild(false, extendSelection);
               else if( dir == Direction.cUp )
            	   moveNodeSelectionToOutermostGroupWithinCategory(getTargetNodeSelection());
               else if( dir == Direction.cDown )
            	   moveNodeSelectionToFirstItemWithinCategory();
            } else {
            		if( dir == Direction.cUp )
            			moveNodeSelectionToFirstChild(true, extendSelection);
            		else if( dir == Direction.cDown )
            			moveNodeSelectionToFirstChild(false, extendSelection);
            		else if( dir == Direction.cLeft )
            			moveNodeSelectionToOutermostGroupWithinCategory(getTargetNodeSelection());
            		else if (dir == Direction.cRight )
            			moveNodeSelectionToFirstItemWithinCategory();
            }
            sheet.scrollSelectionToVisible(!extendSelection);
        }
    }

    /**
     * Selection handler for cell selections.
     */
    public static class CellSelectionHandler extends MatrixGridSelectionHandler {

        protected CellSelectionHandler(QInternalProjectionCellRange selection, MatrixGridComponent<?> comp) {
            super(selection, comp);
        }

        private QInternalProjectionCellRange getTargetCellSelection() {
            return (QInternalProjectionCellRange)selection;
        }

        @Override
        public void moveSelectionByOne(Direction dir, boolean extendSelection) {

            // moving up or left from the first cell moves the selection into the header
            RowColumn rowColumn = getTargetCellSelection().getStartCell();
            // Up from the first non-collapsed row or left from the first non-collapsed column
            // leaves the body for the header, but only for a plain move with that header visible.
            // The last visible descriptor of the leaf category is selected, or the node when no
            // descriptors are visible. Nothing happens when no axis node exists at that offset.
            if (!extendSelection && dir == Direction.cUp &&
                    rowColumn.row == view.getRowAxis().getFirstNonCollapsedOffset() && view.isColumnHeaderVisible()) {
                QInternalAxisNode<QInternalItem> axisNode = view.getColumnAxis().getAxisNodeAtOffset(rowColumn.column);
                if (axisNode != null) {
                    QCategoryFormat categoryFormat = view.getCategoryFormatFor(view.getColumnAxis().leafCategory());
                    if (categoryFormat.getVisibleDescriptors().size() > 0) {
                        String descriptor = categoryFormat.getVisibleDescriptors().get(
                            categoryFormat.getVisibleDescriptors().size() - 1);
                        sheet.selectDescriptor(axisNode, descriptor);
                    } else {
                        sheet.selectNode(axisNode, false, true);
                    }
                }
            } else if (!extendSelection && dir == Direction.cLeft &&
                    rowColumn.column == view.getColumnAxis().getFirstNonCollapsedOffset() && view.isRowHeaderVisible() ) {
                QInternalAxisNode<QInternalItem> axisNode = view.getRowAxis().getAxisNodeAtOffset(rowColumn.row);
                if (axisNode != null) {
                    QCategoryFormat categoryFormat = view.getCategoryFormatFor(view.getRowAxis().leafCategory());
                    if (categoryFormat.getVisibleDescriptors().size() > 0) {
                        String descriptor = categoryFormat.getVisibleDescriptors().get(
                            categoryFormat.getVisibleDescriptors().size() - 1);
                        sheet.selectDescriptor(axisNode, descriptor);
                    } else {
                        sheet.selectNode(axisNode, false, true);
                    }
                }
            } else {
                // move the selection by one within the view
                if (extendSelection)
                    sheet.setManualSelectionScroll(true);
                // When extending, the scroll is done here instead. The new end cell's bounds are
                // grown by 5 pixels on each side, so a cell (160, 400, 80, 20) scrolls to (155,
                // 395, 90, 30), leaving a margin around it.
                QInternalProjectionRange selection = getTargetCellSelection().createViaMove(dir, 1, extendSelection);
                sheet.setSelection(selection, true);
                if (extendSelection && selection instanceof QInternalProjectionCellRange) {
                    sheet.setManualSelectionScroll(false);
                    RowColumn actualEnd = ((QInternalProjectionCellRange)selection).getEndCell();
                    Rectangle endRect = sheet.getBody().getCellBounds(actualEnd, false);
                    endRect.grow(5,5);
                    sheet.getBody().scrollRectToVisible(endRect);
                }
            }
        }

        @Override
        public void moveSelectionByPage(Direction dir, boolean extendSelection) {
            RowColumn rowColumn;
            // Extending pages from the end cell, a plain move from the start cell.
            if (extendSelection)
                rowColumn = getTargetCellSelection().getEndCell();
            else
                rowColumn = getTargetCellSelection().getStartCell();
            Rectangle cellBounds = sheet.getBody().getCellBounds(rowColumn, false);
            // The probe is the cell centre shifted by one visible width or height. A centre y of
            // 310 with a visible height of 400 probes y 710 when paging down.
            Point targetOrigin = new Point(cellBounds.x + cellBounds.width / 2, cellBounds.y + cellBounds.height / 2);
            Rectangle visibleRect = sheet.getBody().getVisibleRect();
            if (dir == Direction.cUp) {
                targetOrigin.y -= visibleRect.height;
            } else if (dir == Direction.cDown) {
                targetOrigin.y += visibleRect.height;
            } else if (dir == Direction.cLeft) {
                targetOrigin.x -= visibleRect.width;
            } else if (dir == Direction.cRight) {
                targetOrigin.x += visibleRect.width;
            }

            // scroll to target point if necessary
            Rectangle bodyBounds = sheet.getBody().getBounds();
            JViewport bodyViewport = (JViewport) sheet.getBody().getParent();
            Point oldPosition = bodyViewport.getViewPosition();
            Point newPosition = null;
            // Largest valid view positions: a body 3000 wide with 800 visible gives maxScrollX
            // 2200.
            int maxScrollX = bodyBounds.width - visibleRect.width;
            int maxScrollY = bodyBounds.height - visibleRect.height;
            // A probe outside the body only snaps the viewport to that edge and leaves the
            // selection unchanged. Only the first matching test applies.
            if (targetOrigin.x < 0) {
                newPosition = new Point(0, oldPosition.y);
            } else if (targetOrigin.y < 0) {
                newPosition = new Point(oldPosition.x, 0);
            } else if (targetOrigin.x >= bodyBounds.width) {
                newPosition = new Point(maxScrollX, oldPosition.y);
            } else if (targetOrigin.y >= bodyBounds.height) {
                newPosition = new Point(oldPosition.x, maxScrollY);
            } else {
                RowColumn newTarget = view.getCellAt(targetOrigin);
                if (dir == Direction.cUp || dir == Direction.cDown) {
                    int increment = (dir == Direction.cUp) ? -1 : 1;
                    // nonBlankOffsetBeyond moves the landing row or column to a non-blank one in
                    // the paging direction. A negative result on either coordinate returns before
                    // anything is selected or scrolled.
                    newTarget.row = view.getRowAxis().nonBlankOffsetBeyond(newTarget.row, increment);
                } else {
                    int increment = (dir == Direction.cLeft) ? -1 : 1;
                    newTarget.column = view.getColumnAxis().nonBlankOffsetBeyond(newTarget.column, increment);
                }
                if (newTarget.row < 0 | newTarget.column < 0) {
                    return;
                }
                sheet.selectCell(newTarget, extendSelection);
                // The selection is read back because selectCell may settle on a cell other than
                // newTarget. The cast assumes it is still a cell range.
                QInternalProjectionCellRange cellSelection = (QInternalProjectionCellRange) sheet.getSpreadsheetSelection();
                RowColumn newRowColumn;
                if (extendSelection)
                    newRowColumn = cellSelection.getEndCell();
                else
                    newRowColumn = cellSelection.getStartCell();
                Rectangle newTargetBounds = view.getCellBounds(newRowColumn.row, newRowColumn.column);
                // The viewport moves by the same distance as the cell, clipped to 0..max. A cell
                // moving from y 400 to y 800, with the view at 200 and maxScrollY 1000, puts the
                // view at 600.
                newPosition = new Point(oldPosition.x + (newTargetBounds.x - cellBounds.x),
                                        oldPosition.y + (newTargetBounds.y - cellBounds.y));
                newPosition.x = GeometryFunctions.clipToRange(newPosition.x, 0, maxScrollX);
                newPosition.y = GeometryFunctions.clipToRange(newPosition.y, 0, maxScrollY);
            }
            bodyViewport.setViewPosition(newPosition);
        }

        /**
         * Move the cell selection to the first or last column, and optionally
         * also to the first or last row.
         *
         * @param toHome move to the first column/row instead of the last
         * @param extendSelection whether to extend the selection
         * @param bothDirections also move the row
         */
        public void moveCellSelectionToHomeOrEnd(boolean toHome, boolean extendSelection, boolean bothDirections) {
            int row;
            // The row starts from the end cell when extending, otherwise from the start cell. The
            // column is always replaced, and the row is replaced too when bothDirections is set.
            if (extendSelection)
                row = getTargetCellSelection().getEndCell().row;
            else
                row = getTargetCellSelection().getStartCell().row;
            int column;
            if (toHome) {
                if (bothDirections)
                    row = view.getRowAxis().getFirstNonCollapsedOffset();
                column = view.getColumnAxis().getFirstNonCollapsedOffset();
            } else {
                if (bothDirections)
                    row = view.getRowAxis().getLastNonCollapsedOffset();
                column = view.getColumnAxis().getLastNonCollapsedOffset();
            }
            // A negative offset means the axis has no non-collapsed row or column, so nothing is
            // selected.
            if (row < 0 || column < 0)
                return;
            sheet.selectCell(new RowColumn(row, column), extendSelection);
            sheet.scrollSelectionToVisible(!extendSelection);
        }

        @Override
        public void moveSelectionCorner(boolean toHome, boolean extendSelection) {
            moveCellSelectionToHomeOrEnd(toHome, extendSelection, true);
        }

        @Override
        public void moveSelectionToEnd(boolean extendSelection) {
            moveCellSelectionToHomeOrEnd(false, extendSelection, false);
        }

        @Override
        public void moveSelectionToHome(boolean extendSelection) {
            moveCellSelectionToHomeOrEnd(true, extendSelection, false);
        }

        @Override
        public void moveSelectionToLimits(Direction dir, boolean extendSelection) {

            RowColumn rowColumn;
            if (extendSelection)
                rowColumn = getTargetCellSelection().getEndCell();
            else
                rowColumn = getTargetCellSelection().getStartCell();

            int row = rowColumn.row;
            int column = rowColumn.column;

            // Only the coordinate along dir changes; the other is kept from the current cell.
            if (dir == Direction.cUp) {
                row = view.getRowAxis().getFirstNonCollapsedOffset();
            } else if (dir == Direction.cDown) {
                row = view.getRowAxis().getLastNonCollapsedOffset();
            } else if (dir == Direction.cLeft) {
            	column = view.getColumnAxis().getFirstNonCollapsedOffset();
            } else if (dir == Direction.cRight) {
                column = view.getColumnAxis().getLastNonCollapsedOffset();
            }
            sheet.selectCell(new RowColumn(row, column), extendSelection);
            sheet.scrollSelectionToVisible(!extendSelection);
        }
    }
}
