/*
 * Glues several matrix views so that they share one axis: the column axis when onColumns is set,
 * otherwise the row axis. The views are kept in a list ordered by canvas position. The first
 * view's axis synchronizer carries the shared axis, and every other view's projection is
 * registered with it. A canvas listener reacts to moves, removals and grouping, and a property
 * listener keeps scrollable on the first view. A pluggable BoundsSynchronizer hears of added,
 * removed and invalidated views through posted change objects, so undo and redo replay those
 * notifications. Category moves and category add/remove on one view are copied to the other views
 * or cause that view to leave the glue, and the glue's state is read and written through three XML
 * tags.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.internal.MatrixViewCanvasObject;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QAxisSynchronizer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QCategory;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MatrixSnapGlue implements IXMLable, SubxPublicCloneable {

    /**
     * Callbacks that keep the glued views' bounds aligned. setController calls initialize, and
     * synchronizeBounds runs when a glued view moves while two or more views exist.
     * scrollableChanged runs after the first view's scrollable changes, and viewAdded and
     * viewRemoved accompany adds, removes and their undo. viewInvalidated decides whether a view
     * whose categories changed may be dropped; false makes the glue throw
     * OperationCanceledException.
     */
    public static interface BoundsSynchronizer {
        
        public void initialize(MatrixSnapGlue glue, boolean collapseSpacing);
        
        public void synchronizeBounds();
        
        public void synchronizeBoundsLater();
        
        public void scrollableChanged();
        
        public void viewAdded(QMatrixCanvasObject m, int index);
        
        public void viewRemoved(QMatrixCanvasObject m);
        
        public boolean viewInvalidated(QMatrixCanvasObject m, QCategory cause);
        
    }
    
    /**
     * Do-nothing synchronizer used as the default, after clone and whenever setController receives
     * null.
     */
    public static final BoundsSynchronizer cNullBoundsSynchronizer = new BoundsSynchronizer() {

        @Override
        public void initialize(MatrixSnapGlue glue, boolean collapseSpacing) {}

        @Override
        public void synchronizeBounds() {}

        @Override
        public void synchronizeBoundsLater() {}

        @Override
        public void viewAdded(QMatrixCanvasObject m, int index) {}

        @Override
        public boolean viewInvalidated(QMatrixCanvasObject m, QCategory cause) {
            // With this answer, handleCategoryAddRemove and the unsynchronizable branch of
            // handleCategoryMove throw OperationCanceledException rather than removing the view.
            return false;
        }

        @Override
        public void viewRemoved(QMatrixCanvasObject m) {}

        @Override
        public void scrollableChanged() {}

    };
    
    /**
     * When true, views are ordered by the top edge of their canvas bounds and share the column
     * axis; when false, they are ordered by the left edge and share the row axis.
     */
    protected boolean onColumns = true;
    /**
     * Ordered by position as insertInOrder describes; index 0 supplies the synchronizer and is the
     * owner of scrollable. The no-argument constructor leaves this null until setXMLTagValue
     * receives the views tag.
     */
    protected List<AbstractMatrixCanvasObject> views;    
    /**
     * Handed to the controller in initialize and written as the "no-space" tag.
     */
    protected boolean collapseSpacing = false; 
    protected BoundsSynchronizer controller = cNullBoundsSynchronizer;
    /**
     * Placeholder adapter until createListeners replaces it with one bound to this glue.
     */
    private XInternalCanvas.Listener listener = new XInternalCanvas.ListenerAdapter();
    private IPropertyObject.Mutable.Listener propertyListener;
    
    /**
     * Builds fresh listener objects that read this instance's views, controller and
     * groupingObjects. clone calls it again because super.clone copies these references.
     */
    protected void createListeners() {
        listener = new XInternalCanvas.ListenerAdapter() {
            @Override
            public void canvasObjectDidMove(XCanvas sender, XCanvasObject object) {
                // A lone view has nothing to align with, so moves are only forwarded when at least
                // two views are glued.
                if (views.size() > 1) {
                    if (views.contains(object)) {
                        controller.synchronizeBounds();
                    }
                }
            }
            @Override
            public void canvasObjectWillRemove(XCanvas sender, XCanvasObject object) {
                if (views.contains(object)) {
                    // Objects named by willGroup or willUngroup are skipped, so grouping or
                    // ungrouping does not take them out of the glue; didGroup and didUngroup clear
                    // the set again.
                    if (groupingObjects != null && groupingObjects.contains(object)) {
                        return;
                    }
                    removeMatrixCanvasObject((QInternalMatrixCanvasObject) object);
                }
            }
            @Override
            public void didGroup(XCanvas sender, XGroup group) {
                groupingObjects = null;
            }
            @Override
            public void didUngroup(XCanvas sender, List<? extends XCanvasObject> objects) {
                groupingObjects = null;
            }
            @Override
            public void willGroup(XCanvas sender, List<? extends XCanvasObject> objectsToGroup) {
                groupingObjects = CollectionUtilities.createHashSet(objectsToGroup);
            }
            @Override
            public void willUngroup(XCanvas sender, XGroup group) {
                groupingObjects = CollectionUtilities.createHashSet(group.getCanvasObjects());
            }
        };
        propertyListener = new IPropertyObject.Mutable.Listener() {
            @Override
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
                // A scrollable change on any view other than the first is copied onto the first
                // view. That fires this listener again with the first view as sender, which then
                // notifies the controller.
                if (property == QMatrixCanvasObject.scrollable) {
                    if (object != views.get(0)) {
                        views.get(0).setScrollable(QMatrixCanvasObject.scrollable.cast(newValue));
                    } else {
                        // The controller call runs in the change's after() step rather than inside
                        // the property notification.
                        new InsignificantAfterChange() {
                            @Override
                            public void after() {
                                controller.scrollableChanged();
                            }
                        }.post();
                    }
                }
            }
        };
    }
    
    /**
     * Used when the glue is built from XML; views stays null until the views tag is set.
     */
    public MatrixSnapGlue() {
        createListeners();
    }
    
    /**
     * createListeners runs before addPropertyListener so that a real listener, not null, is
     * attached. setMatrixSnapGlue links the view back to this glue.
     */
    public MatrixSnapGlue(QInternalMatrixCanvasObject _object, boolean onColumns, boolean collapseSpacing) {
        AbstractMatrixCanvasObject object = (AbstractMatrixCanvasObject)_object;
        views = ChangeList.create();
        createListeners();
        views.add(object);
        addPropertyListener(object);
        this.onColumns = onColumns;
        this.collapseSpacing = collapseSpacing;
        object.setMatrixSnapGlue(this, onColumns);
    }
    
    /**
     * Attaching is done in redo and detaching in undo, so the registration follows undo and redo
     * of the surrounding change; removePropertyListener is the mirror image.
     */
    private void addPropertyListener(final QMatrixCanvasObject object) {
        new InsignificantChange() {
            @Override
            public void redo() {
                object.addListener(propertyListener);
            }
            @Override
            public void undo() {
                object.removeListener(propertyListener);
            }
        }.post();
    }
    
    private void removePropertyListener(final QMatrixCanvasObject object) {
        new InsignificantChange() {
            @Override
            public void redo() {
                object.removeListener(propertyListener);
            }
            @Override
            public void undo() {
                object.addListener(propertyListener);
            }
        }.post();
    }
    
    /**
     * A null canvas is ignored.
     */
    public void listenToCanvas(XCanvas canvas) {
        if (canvas != null && listener != null) {
            canvas.addListener(listener);
        }
    }
    
    /**
     * The canvas listener is only detached when exactly one view remains. With two or more views
     * it stays attached.
     */
    public void unlistenToCanvas(XCanvas canvas) {
        if (canvas != null && listener != null && views.size() == 1) {
            canvas.removeListener(listener);
        }
        
    }
    
    /**
     * null is replaced by the do-nothing synchronizer. initialize runs on every call with this
     * glue and the current collapseSpacing.
     */
    public void setController(BoundsSynchronizer controller) {
        if (controller == null) {
            this.controller = cNullBoundsSynchronizer;
        } else {
            this.controller = controller;
        }
        this.controller.initialize(this, collapseSpacing);
    }
    
    public BoundsSynchronizer getController() {
        return controller;
    }
    
    /**
     * The first view in position order keeps its headers, and every later view hides its shared
     * axis. With onColumns, only the topmost view shows column headers.
     */
    public void hideHeaders() {
        boolean first = true;
        for (QMatrixCanvasObject matrix : views) {
            if (first) {
                first = false;
                continue;
            } else {
                if (onColumns) {
                    matrix.getProjection().getColumnAxis().setVisible(false);
                } else {
                    matrix.getProjection().getRowAxis().setVisible(false);
                }
            }
        }
    }
    
    /**
     * Moves every view of otherGlue into this glue, each one removed there and then inserted here
     * by position. The loop walks a copy because removeMatrixCanvasObject changes otherGlue's list
     * while it runs. Subsuming itself returns at once.
     */
    public void subsume(final MatrixSnapGlue otherGlue) {
        if (otherGlue == this) {
            return;
        }
        List<QInternalMatrixCanvasObject> otherViews = new ArrayList<QInternalMatrixCanvasObject>(otherGlue.getTargets());
        for (QInternalMatrixCanvasObject object : otherViews) {
            otherGlue.removeMatrixCanvasObject(object);
            addMatrixCanvasObject(object);
        }
    }
    
    private List<? extends QCategory> getCategories(AbstractMatrixCanvasObject amco) {
        if (onColumns) {
            return amco.getProjection().getColumnAxis().getCategories();
        } else {
            return amco.getProjection().getRowAxis().getCategories();
        }
    }
    
    // when snapping on columns, an added matrix must match the categories of the glue
    public void addMatrixCanvasObject(QInternalMatrixCanvasObject _object) {
        // With onColumns, the new view's column categories must equal the first view's categories
        // as a List, so both order and content count. In row mode there is no check.
        final AbstractMatrixCanvasObject object = (AbstractMatrixCanvasObject)_object;
        if (onColumns && views.size() > 0) {
            final AbstractMatrixCanvasObject m1 = views.get(0);
            if (!getCategories(object).equals(getCategories(m1))) {
                throw new IllegalArgumentException("Categories must line up when snapping matrix views");
            }
        }
        // This change only acts on undo, reporting viewRemoved. The change posted at the end only
        // acts on redo, reporting viewAdded with the insertion index.
        new InsignificantChange() {
            @Override
            public void undo() {
                controller.viewRemoved(object);
            }
            
            @Override
            public void redo() {}
        }.post();
        QProjection projection = object.getProjection();
        // The list position chosen here is also the index given to the synchronizer and to the
        // controller.
        final int index = insertInOrder(object);
        getSynchronizer().addProjection(projection, index);
        object.setMatrixSnapGlue(this, onColumns);
        addPropertyListener(object);
        new InsignificantChange() {
            @Override
            public void undo() {}
            
            @Override
            public void redo() {
                controller.viewAdded(object, index);
            }
        }.post();
    }
    
    /**
     * The index is captured before removal so that undo can report viewAdded at the old position.
     * The projection leaves the synchronizer before the list changes, while getSynchronizer still
     * reads the current first view. When one view is left, its glue link is cleared as well, since
     * a single view has nothing to snap to.
     */
    public void removeMatrixCanvasObject(QInternalMatrixCanvasObject _object) {
        final AbstractMatrixCanvasObject object = (AbstractMatrixCanvasObject)_object;
        final int index = views.indexOf(object);
        new InsignificantChange() {
            @Override
            public void redo() {}
            
            @Override
            public void undo() {
                controller.viewAdded(object, index);
            }
        }.post();
        removePropertyListener(object);
        getSynchronizer().removeProjection(object.getProjection());
        remove(object);
        object.setMatrixSnapGlue(null, onColumns);
        if (views.size() == 1) {
            views.get(0).setMatrixSnapGlue(null, onColumns);
        }
        new InsignificantChange() {
            @Override
            public void undo() {}
            
            @Override
            public void redo() {
                controller.viewRemoved(object);
            }
        }.post();
    }
    
    /**
     * Inserts before the first view whose top (column mode) or left (row mode) edge is strictly
     * greater, and returns that index. Example in column mode: views with tops 0, 200 and 400 and
     * a new top of 250 give index 2. A tie places the new view after the existing one, and a value
     * beyond every view appends it at views.size().
     */
    private int insertInOrder(AbstractMatrixCanvasObject object) {
        SubxRectangle objBounds = object.getCanvasBounds();
        int loc = onColumns ? objBounds.intY() : objBounds.intX();
        int ct = 0;
        for (; ct < views.size(); ct++) {
            SubxRectangle viewBounds = views.get(ct).getCanvasBounds();
            if (onColumns) {
                if (loc < viewBounds.intY()) {
                    views.add(ct, object);
                    return ct;
                }
            } else {
                if (loc < viewBounds.intX()) {
                    views.add(ct, object);
                    return ct;
                }
            }
        }
        views.add(object);
        return ct;
    }
    
    private void remove(QMatrixCanvasObject object) {
        views.remove(object);
    }
    
    /**
     * Reads the synchronizer from the first view's shared axis, so views must not be empty. The
     * cast fails with ClassCastException if that axis is not a QInternalProjectionRowColumnAxis.
     */
    protected QAxisSynchronizer getSynchronizer() {
        if (onColumns) {
            return ((QInternalProjectionRowColumnAxis)views.get(0).getProjection().getColumnAxis()).getSynchronizer();
        } else {
            return ((QInternalProjectionRowColumnAxis)views.get(0).getProjection().getRowAxis()).getSynchronizer();
        }
    }
    
    /**
     * Gives callers such as subsume and the category handlers the ordered views, typed as the
     * internal interface.
     */
    public List<QInternalMatrixCanvasObject> getTargets() {
        return CollectionUtilities.unmodifiableList(views); 
    }
    
    public boolean isOnColumns() {
        return onColumns;
    }

    public boolean isCollapseSpacing() {
        return collapseSpacing;
    }

    /**
     * True when one synchronizer keeps the snapped axis of several glued views in step.
     */
    public boolean isSynchronizedOnAxis() {
        return getSynchronizer().isSynchronizingMulipleViews();
    }
    
    /**
     * The three tags are matched by reference in getXMLTagValue and setXMLTagValue; "views" is
     * read through MatrixViewCanvasObject.cFactory.
     */
    private static final XMLTag sOrientationTag = new XMLBooleanTag("columns");
    private static final XMLTag sSpacingTag = new XMLBooleanTag("no-space", false);
    private static final XMLTag sViewsTag = XMLObjectArrayTag.createObjectArrayTag("views", MatrixViewCanvasObject.cFactory, "view", true);
    
    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        tags.add(sOrientationTag);
        tags.add(sSpacingTag);
        tags.add(sViewsTag);
        return tags;
    }

    /**
     * Any tag other than the three returned by getXMLTags throws InvalidTagException.
     */
    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sOrientationTag) {
            return onColumns;
        } else if (tag == sSpacingTag) {
            return collapseSpacing;
        } else if (tag == sViewsTag) {
            return views;
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        // The views branch passes onColumns to setMatrixSnapGlue and getSynchronizer, so the
        // orientation has to be set before the views tag; getXMLTags lists it first.
        if (tag == sOrientationTag) {
            onColumns = (Boolean) value;
        } else if (tag == sSpacingTag) {
            collapseSpacing = (Boolean) value;
        } else if (tag == sViewsTag) {
            // Replaces the list with a copy, links each view to this glue and attaches the
            // property listener, then rebuilds the synchronizer membership.
            views = ChangeList.createCopy((List<AbstractMatrixCanvasObject>)value);
            for (AbstractMatrixCanvasObject object : views) {
                object.setMatrixSnapGlue(this, onColumns);
                addPropertyListener(object);
            }
            adjustSynchronizers();
        } else {
            throw new InvalidTagException(this, tag);
        }
    }
    
    /**
     * Takes every view after the first out of the first view's synchronizer, then adds them back
     * with their list index. Example with three views: views 1 and 2 are removed, then added at
     * indexes 1 and 2.
     */
    private void adjustSynchronizers() {
        for (int ct = 1; ct < views.size(); ct++) {
            QProjection projection = views.get(ct).getProjection();
            getSynchronizer().removeProjection(projection);
        }
        for (int ct = 1; ct < views.size(); ct++) {
            QProjection projection = views.get(ct).getProjection();
            getSynchronizer().addProjection(projection, ct);
        }
    }
    
    /**
     * super.clone copies fields by reference, so orientation and spacing are kept, while the
     * controller, list and listeners are replaced for the clone. Each view is cloned through
     * XCloneContext, and every exit path, including an exception, reaches end() after begin(). A
     * CloneNotSupportedException is rethrown as RuntimeException.
     */
    @Override
    public MatrixSnapGlue clone() {
        XCloneContext.cInstance.begin();
        try {
            MatrixSnapGlue clone = XCloneContext.cInstance.clone(this, (MatrixSnapGlue) super.clone());
            clone.controller = cNullBoundsSynchronizer;
            clone.views = ChangeList.create();
            clone.createListeners();
            for (AbstractMatrixCanvasObject object : views) {
                AbstractMatrixCanvasObject clonedObject = XCloneContext.cInstance.clone(object);
                clone.views.add(clonedObject);
                clone.addPropertyListener(clonedObject);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
        	throw new RuntimeException(e);
        } finally {
            XCloneContext.cInstance.end();
        }
    }
    
    /**
     * Holds the objects between willGroup/willUngroup and didGroup/didUngroup; it is null the rest
     * of the time.
     */
    private transient Set<XCanvasObject> groupingObjects;

    /**
     * True while handleCategoryMove copies a move to other views; calls arriving meanwhile return
     * at once instead of copying it again.
     */
    private transient boolean inUpdate = false; 
    
    /**
     * Does nothing with fewer than two views or while a copy is already running. If the category
     * left the shared axis, every other view repeats the move. If the category moved onto the
     * shared axis, the other views follow only when all of them hold it; otherwise the controller
     * may drop the target or the move is vetoed. Moves that touch no multi-view synchronized axis
     * change nothing.
     */
    public void handleCategoryMove(QInternalMatrixCanvasObject target, QCategory category, 
            QCategoryAxis fromAxis, QCategoryAxis toAxis, int dropIndex) {
        if (inUpdate || getTargets().size() < 2) {
            return;
        }
        inUpdate = true;
        try {
            if (fromAxis instanceof QInternalProjectionRowColumnAxis && 
                    ((QInternalProjectionRowColumnAxis)fromAxis).getSynchronizer().isSynchronizingMulipleViews()) {
                // category was in one of the multiple views (all of the views have it)
                for (QMatrixCanvasObject object : getTargets()) {
                    if (object != target) {
                        QProjection projection = object.getProjection();
                        QCategoryAxis sameAxis = onColumns ? projection.getColumnAxis() : projection.getRowAxis();
                        QCategoryAxis pageAxis;
                        // The destination in the other views is chosen this way: the page axis
                        // when toAxis is a page axis, the shared axis for a reorder within it,
                        // otherwise the opposite row or column axis.
                        if (toAxis instanceof QProjectionPageAxis) {
                            pageAxis = projection.getPageAxis();
                        } else if (fromAxis == toAxis) {
                            pageAxis = sameAxis;
                        } else {
                            pageAxis = onColumns ? projection.getRowAxis() : projection.getColumnAxis();
                        }
                        // The drop index is clamped to the destination's size. A dropIndex of 5 on
                        // an axis with 3 categories becomes 3, which appends.
                        int actualDropIndex = dropIndex > pageAxis.getCategories().size() ? pageAxis.getCategories().size() : dropIndex;
                        projection.moveCategory(category, pageAxis, actualDropIndex);
                        
                    }
                }
            } else if (toAxis instanceof QInternalProjectionRowColumnAxis && 
                    ((QInternalProjectionRowColumnAxis)toAxis).getSynchronizer().isSynchronizingMulipleViews()) {
                // The &= means a single view lacking the category, target included, makes
                // synchronizing impossible.
                boolean canSynchronize = true;
                for (QMatrixCanvasObject object : getTargets()) {
                    canSynchronize &= object.getProjection().getMatrix().getCategories().contains(category);
                }
                // category being changed to a multiple view axis
                if (canSynchronize) {
                    for (QInternalMatrixCanvasObject object : getTargets()) {
                        if (object != target) {
                            QProjection projection = object.getProjection();
                            QCategoryAxis axis = onColumns ? projection.getColumnAxis() : projection.getRowAxis();
                            int actualDropIndex = dropIndex > axis.getCategories().size() ? axis.getCategories().size() : dropIndex;
                            projection.moveCategory(category, axis, actualDropIndex);
                        } 
                    }
                } else {
                    if (controller.viewInvalidated(target, category)) {
                        removeMatrixCanvasObject(target);
                    } else {
                        throw new OperationCanceledException("Category Change Vetoed by User");
                    }
                }
            }
        } finally {
            // Runs even when OperationCanceledException escapes, so later moves are not blocked.
            inUpdate = false;
        }
        
    }

    /**
     * Adding or removing a category on a view glued with others asks the controller whether that
     * view may leave the glue. Yes removes it; no throws OperationCanceledException, as it always
     * does with the do-nothing controller. A lone view passes through untouched.
     */
    public void handleCategoryAddRemove(QInternalMatrixCanvasObject target,
            QCategory category) {
        if (getTargets().size() > 1) {
            if (controller.viewInvalidated(target, category)) {
                removeMatrixCanvasObject(target);
            } else {
                throw new OperationCanceledException("Category Change Vetoed by User");
            }
        }
    }



}
