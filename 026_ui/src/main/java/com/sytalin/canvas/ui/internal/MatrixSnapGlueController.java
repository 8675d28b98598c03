/*
 * Keeps the matrix objects of one snap glue lined up on the canvas as a single chain. The first
 * target is the reference, and each later target is moved so its cell area starts just below
 * (column glue) or right of (row glue) the one before. Each is sized to the reference's cell width
 * or height, with borders and scroll bars set so the chain reads as one grid. Changes to the
 * target list go through viewsChanged, which drops the cached gaps and posts a border and bounds
 * pass to the event queue. A shared scroll listener copies each grid's scroll position along the
 * shared axis to the other targets, and reentrancy flags stop a pass or a scroll copy from running
 * inside itself.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.MatrixSnapGlue;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.progress.InvokeLaterRunner;

import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class MatrixSnapGlueController implements MatrixSnapGlue.BoundsSynchronizer {
    protected XCanvasUI canvasUI;
    
    protected MatrixSnapGlue glue;
    /**
     * Gap kept between each target and the one before it, at index ct - 1 for target ct. It is
     * measured on the first pass after being cleared and reused by later passes, so the spacing
     * stays the same while the chain is resynced.
     */
    private List<Double> distances = new ArrayList<Double>();
    
    /**
     * When true the gaps are zero, and the inner targets lose their trailing border and cross
     * scroll bar, so the chain looks like one grid.
     */
    private boolean collapseSpace;
    
    public MatrixSnapGlueController(XCanvasUI ui) {
        canvasUI = ui;
    }
    
    /**
     * Must be called before the other methods, since they all read glue. It registers the shared
     * scroll listener on every current target and clears the static invalidation record, so the
     * next invalidation prompts again.
     */
    public void initialize(MatrixSnapGlue glue, boolean collapseSpace) {
        this.glue = glue;
        this.collapseSpace = collapseSpace;
        viewsChanged();
        for (QMatrixCanvasObject object : glue.getTargets()) {
            getUI(object).getMatrixGridComponent().addListener(scrollListener);
        }
        invalidatedCategory = null;
    }
    
    private AbstractMatrixCanvasObjectUI<?> getUI(QMatrixCanvasObject object) {
        // isValidState treats a null UI here as an invalid state.
        return ((AbstractMatrixCanvasObjectUI) canvasUI.getObjectUI(object));
    }
    
    public void scrollableChanged() {
        viewsChanged();
    }
    
    /**
     * Clears the cached gaps so the next pass measures them from the current positions, then posts
     * the border and bounds pass to the event queue. Validity is checked again inside the runnable
     * because targets may be detached or undisplayed before it runs.
     */
    public void viewsChanged() {
        distances.clear();
        List<? extends QMatrixCanvasObject> views = glue.getTargets();
        if(!views.isEmpty() && isValidState()) {
            SwingUtilities.invokeLater(new InvokeLaterRunner(canvasUI.getCanvasComponent().getComponent()) {
                public void doRun() {
                    if(isValidState()) {
                        synchBorders();
                        synchronizeBounds(true);
                    }
                }
            });
        }
    }
    
    /**
     * Offset of the first cell from the object's top-left corner: the row header width across and
     * the column header height down, each zero when that header is hidden.
     */
    private Point getUpperLeftCellPoint(AbstractMatrixCanvasObjectUI<?> ui) {
        JComponent header;
        int height, width;
        
        header = ui.getMatrixGridComponent().getColumnHeader();
        height = header.isVisible() ? header.getHeight() : 0;
        
        header = ui.getMatrixGridComponent().getRowHeader();
        width = header.isVisible() ? header.getWidth() : 0;

        return new Point(width, height); 
    }

    public SubxPoint getCanvasUpperLeftSyncPoint(QMatrixCanvasObject mco) {
        return mco.transformFromObjectToCanvasCoordinates(SubxPoint.convert(getUpperLeftCellPoint(getUI(mco))));
    }

    /**
     * False when there are no targets, or when any target has no parent, no UI, or a component
     * that is not displayable. Every sync pass and scroll copy returns early on false.
     */
    public boolean isValidState() {
        List<? extends QMatrixCanvasObject> views = glue.getTargets();
        if(views.isEmpty()) return false;
        for(QMatrixCanvasObject view : views) {
            if(view.getParent() == null) return false;
            AbstractMatrixCanvasObjectUI<?> ui = getUI(view);
            if(ui == null || !ui.getComponent().isDisplayable()) return false;
        }
        return true;
    }

    /**
     * Point at the cell area's left edge and the object's bottom edge, in canvas coordinates; in
     * column glue the next target is placed from here.
     */
    public SubxPoint getCanvasLowerSyncPoint(QMatrixCanvasObject mco) {
        AbstractMatrixCanvasObjectUI<?> ui = getUI(mco);
        SubxPoint point = SubxPoint.convert(getUpperLeftCellPoint(ui));
        point.y = ui.getComponent().getHeight();
        return mco.transformFromObjectToCanvasCoordinates(point);
    }

    /**
     * Row-glue counterpart of the lower point: the cell area's top edge and the object's right
     * edge.
     */
    public SubxPoint getCanvasRightSyncPoint(QMatrixCanvasObject mco) {
        AbstractMatrixCanvasObjectUI<?> ui = getUI(mco);
        SubxPoint point = SubxPoint.convert(getUpperLeftCellPoint(ui));
        point.x = ui.getComponent().getWidth();
        return mco.transformFromObjectToCanvasCoordinates(point);
    }

    /**
     * Set while a deferred pass is queued, so repeated requests post only one runnable and the
     * immediate form does nothing, leaving the work to the queued pass.
     */
    boolean posted = false;
    
    public void synchronizeBounds() {
        if (!posted) synchronizeBounds(true);
    }
    
    @Override
    public void synchronizeBoundsLater() {
        if (!posted) {
            posted = true;
            SwingUtilities.invokeLater(new InvokeLaterRunner(canvasUI.getCanvasComponent().getComponent()) {
                protected void doRun() {
                    synchronizeBounds(true);
                    posted = false;
                }
            });
        }
    }

    /**
     * Blocks a nested pass while one is in progress; it is cleared in finally so an exception does
     * not leave syncing switched off.
     */
    private transient boolean inUpdate = false;
    
    /**
     * With modify false the pass still measures and caches gaps but moves and resizes nothing. The
     * first target is never moved, and each later target is placed from the sync point of the one
     * before it.
     */
    public void synchronizeBounds(boolean modify) {
        if(inUpdate || !isValidState()) return;
        inUpdate = true;
        try {
            List<? extends QMatrixCanvasObject> views = glue.getTargets();
            QMatrixCanvasObject refView = views.get(0);
        
            SubxPoint refLocation;
            double refSize;
            int border;
        
            if(glue.isOnColumns()) {
                // refSize becomes the reference's cell width without its row header, so cell
                // columns match across targets whose headers differ in width.
                refLocation = getCanvasLowerSyncPoint(refView);
                refSize = refView.getObjectWidth();
                {
                    JComponent header = getUI(refView).getMatrixGridComponent().getRowHeader();
                    if(header.isVisible()) refSize -= header.getWidth();
                }
                // border records whether the previous target shows a left border; it is used to
                // shift the next target by one pixel.
                border = getUI(refView).getMatrixGridComponent().isShowBorder(Direction.cLeft) ? 1 : 0;
            } else {
                refLocation = getCanvasRightSyncPoint(refView);
                refSize = refView.getObjectHeight();
                {
                    JComponent header = getUI(refView).getMatrixGridComponent().getColumnHeader();
                    if(header.isVisible()) refSize -= header.getHeight();
                }
                border = getUI(refView).getMatrixGridComponent().isShowBorder(Direction.cUp) ? 1 : 0;
            }
        
            boolean scrollable = refView.isScrollable();
        
            for(int ct = 1; ct < views.size(); ct++) {
                QMatrixCanvasObject mco = views.get(ct);
                // Every later target takes the reference's scrollable flag.
                mco.setScrollable(scrollable);
                SubxPoint currentPoint = getCanvasUpperLeftSyncPoint(mco);
                SubxPoint newPoint = refLocation.clone();
                SubxDimension size = mco.getObjectSize();
                SubxDimension newSize = size.clone();
                
                QMatrixGridComponent<?> grid = getUI(mco).getMatrixGridComponent();
            
                if(glue.isOnColumns()) {
                    JComponent colHeader = grid.getColumnHeader();
                    // The gap is the distance from the previous bottom to this target's top,
                    // header excluded, plus one, and it is clamped at 0. For example, previous
                    // bottom y 200, this cell corner y 230 and header 20 give a gap of 11, and the
                    // next lines give 200 + 11 - 1 + 20 = 230, so the target stays put. With
                    // collapseSpace the gap is 0 and the header top lands at 199, one pixel over
                    // the previous bottom edge.
                    if(ct - 1 >= distances.size()) distances.add(collapseSpace ? 0 : Math.max(0, currentPoint.y - refLocation.y - (colHeader.isVisible() ? colHeader.getHeight() : 0) + 1));
                    newPoint.y = refLocation.y  + distances.get(ct - 1) - 1;
                    if(colHeader.isVisible()) newPoint.y += (double) colHeader.getHeight();
                    
                    int newBorder = (grid.isShowBorder(Direction.cLeft)) ? 1 : 0;
                    // Keeps cell columns aligned when borders differ: if the previous target has a
                    // left border and this one does not, this one moves one pixel right, and in
                    // the reverse case one pixel left.
                    newPoint.x += border - newBorder;
                    border = newBorder;
                
                    JComponent rowHeader = grid.getRowHeader();
                    // The new width is the reference cell width plus this target's own row header.
                    newSize.width = refSize + (rowHeader.isVisible() ? rowHeader.getWidth() : 0);
                } else {
                    JComponent rowHeader = grid.getRowHeader();
                    // Same gap rule along x for row glue, with the row header width taking the
                    // place of the column header height.
                    if(ct - 1 >= distances.size()) distances.add(collapseSpace ? 0 : Math.max(0, currentPoint.x - refLocation.x - (rowHeader.isVisible() ? rowHeader.getWidth() : 0) + 1));
                    newPoint.x = refLocation.x + distances.get(ct - 1) - 1;
                    if(rowHeader.isVisible()) newPoint.x += rowHeader.getWidth();
                    
                    int newBorder = (grid.isShowBorder(Direction.cUp)) ? 1 : 0;
                    newPoint.y += border - newBorder;
                    border = newBorder;
                    
                    JComponent colHeader = grid.getColumnHeader();
                    newSize.height = refSize + (colHeader.isVisible() ? colHeader.getHeight() : 0);
                }
                if(modify && !newPoint.equals(currentPoint)) {
                    // The offset is in canvas units, so it is turned into the parent's coordinates
                    // before being added to the location.
                    SubxPoint delta = newPoint.subtract(currentPoint);
                    mco.getParent().getFromCanvasTransform().deltaTransform(delta, delta);
                    mco.setLocation(mco.getLocation().add(delta));
                }
                // Sizes are forced only when the chain is scrollable; otherwise each target keeps
                // its own size.
                if(modify && scrollable && !newSize.equals(size)) mco.setObjectSize(newSize);
                // The next target is placed from where this one now ends, so positions cascade
                // down the chain.
                if(glue.isOnColumns()) {
                    refLocation = getCanvasLowerSyncPoint(mco);
                } else {
                    refLocation = getCanvasRightSyncPoint(mco);
                }
            }
            // Drops any cached gaps at index views.size() and beyond.
            int end = views.size();
            while(end < distances.size()) distances.remove(end);
        } finally {
            inUpdate = false;
        }
    }
    
    /**
     * In column glue every target gets a top border and a vertical scroll bar, shown always or
     * never according to the first target's flag. The bottom border and horizontal bar are set up
     * only on the last target when collapseSpace is on, and on every target otherwise; the inner
     * ones lose both so their edges meet. Row glue does the same with left, right, horizontal and
     * vertical swapped.
     */
    private void synchBorders() {
        List<? extends QMatrixCanvasObject> objects = CollectionUtilities.createArrayList(glue.getTargets());
        int end = objects.size();
        boolean scrollable = objects.get(0).isScrollable();

        for(int ct = 0; ct < end; ct++) {
            AbstractMatrixCanvasObjectUI<?> ui = getUI(objects.get(ct));
            if(glue.isOnColumns()) {
                ui.setShowBorder(Direction.cUp, true);
                ui.getMatrixGridComponent().getScrollPane().setVerticalScrollBarPolicy(scrollable ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                if(ct == end - 1 || !collapseSpace) {
                    ui.setShowBorder(Direction.cDown, ui.getModel().isScrollable());
                    ui.getMatrixGridComponent().getScrollPane().setHorizontalScrollBarPolicy(scrollable ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                } else {
                    ui.setShowBorder(Direction.cDown, false);
                    ui.getMatrixGridComponent().getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                }
            } else {
                ui.setShowBorder(Direction.cLeft, true);
                ui.getMatrixGridComponent().getScrollPane().setHorizontalScrollBarPolicy(scrollable ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                if(ct == end - 1 || !collapseSpace) {
                    ui.setShowBorder(Direction.cRight, ui.getModel().isScrollable());
                    ui.getMatrixGridComponent().getScrollPane().setVerticalScrollBarPolicy(scrollable ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                } else {
                    ui.setShowBorder(Direction.cRight, false);
                    ui.getMatrixGridComponent().getScrollPane().getVerticalScrollBar().setVisible(false);
                    ui.getMatrixGridComponent().getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                }
            }
        }
    }

    /**
     * Shared by all targets. When one grid scrolls, its x (column glue) or y (row glue) view
     * position is copied to every other scrollable target, and each target keeps its own value on
     * the other axis. scrollInUpdate makes any nested call, such as one caused by those
     * setViewPosition calls, return at once.
     */
    private QMatrixGridComponent.ScrollListener scrollListener = new QMatrixGridComponent.ScrollListener() {
        boolean scrollInUpdate = false;
        public void scrollPositionChanged(QMatrixGridComponent<?> sender) {
            if(scrollInUpdate || !isValidState()) return;
            scrollInUpdate = true;
            try {
                Point location = sender.getScrollPane().getViewport().getViewPosition();
                for(QMatrixCanvasObject object : glue.getTargets()) {
                    AbstractMatrixCanvasObjectUI<?> ui = getUI(object);
                    if(ui.getMatrixGridComponent() != sender && object.isScrollable()) {
                        JViewport parent = ui.getMatrixGridComponent().getScrollPane().getViewport();
                        Point loc = parent.getViewPosition();
                        if(glue.isOnColumns()) {
                            loc.x = location.x;
                        } else {
                            loc.y = location.y;
                        }
                        parent.setViewPosition(loc);
                    }
                }
            } finally {
                scrollInUpdate = false;
            }
        };
    };
    
    /**
     * A new target takes the first target's scrollable flag and gets the shared scroll listener.
     * The invalidation record is cleared and a full pass is posted.
     */
    public void viewAdded(QMatrixCanvasObject object, int index) {
        AbstractMatrixCanvasObjectUI<?> ui = getUI(object);
        ui.getMatrixGridComponent().addListener(scrollListener);
        object.setScrollable(glue.getTargets().get(0).isScrollable());
        invalidatedCategory = null;
        viewsChanged();
    }
    
    /**
     * Gives a detached target back its standalone look: scroll bars as needed or never according
     * to its own flag, borders on both edges, and no shared listener. This is skipped when the
     * target has no parent, but the remaining targets are resynced either way.
     */
    public void viewRemoved(QMatrixCanvasObject object) {
        if(object.getParent() != null) {
            AbstractMatrixCanvasObjectUI<?> ui = getUI(object);
            ui.getMatrixGridComponent().getScrollPane().setVerticalScrollBarPolicy(object.isScrollable() ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            ui.getMatrixGridComponent().getScrollPane().setHorizontalScrollBarPolicy(object.isScrollable() ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            ui.getMatrixGridComponent().removeListener(scrollListener);
            if(glue.isOnColumns()) {
                ui.setShowBorder(Direction.cUp, true);
                ui.setShowBorder(Direction.cDown, ui.getModel().isScrollable());
            } else {
                ui.setShowBorder(Direction.cLeft, true);
                ui.setShowBorder(Direction.cRight, ui.getModel().isScrollable());
            }
        }
        viewsChanged();
    }
    
    /**
     * Static, so the last accepted cause is shared by every controller. Once the user accepts a
     * category, further invalidations with the same cause pass without a dialog until the record
     * is cleared.
     */
    private static transient QCategory invalidatedCategory;
    
    /**
     * Returns whether the invalidation may go ahead. A new cause is recorded and, outside
     * automated test runs, the user sees an OK/Cancel warning naming the matrix and the category;
     * test runs accept without asking.
     */
    public boolean viewInvalidated(QMatrixCanvasObject object, QCategory cause) {
        if(invalidatedCategory != cause) {
            invalidatedCategory = cause;
            if(SystemPropertyUtilities.isAutomatedTestRun()) return true;
            String message = Printf.format(Messages.getString("MatrixSnapGlueController_UnsappedMsg"), new Object[]{object.getProjection().getMatrix().getName(), cause.getName()}); //$NON-NLS-1$
            Window window = SwingUtilities.getWindowAncestor(canvasUI.getCanvasComponent().getComponent());    
            int option = JOptionPane.showConfirmDialog(window, message, Messages.getString("MatrixSnapGlueController_WarningTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
            // Cancel or closing the dialog clears the record so the next attempt asks again, and
            // returns false to refuse.
            if(option != JOptionPane.OK_OPTION) {
                invalidatedCategory = null;
                return false;
            }
        }
        return true;
    }
        
}
