/*
 * Keeps a canvas object in step with the matrix projection it displays. A projection listener,
 * built by createListeners and rebuilt for each clone, turns almost every projection event into
 * componentBoundsMayChange, copies projection renames onto the object, and passes category adds,
 * removes and moves to the snap glue of the matching axis. wire and unwire activate and deactivate
 * the projection and attach or detach both glue slots from the canvas. Canvas points become cells
 * by subtracting the visible header sizes. The class also stores the scrollable flag as an XML
 * tag, manages snapping between matrix objects, and offers full projections to the clipboard as
 * new matrix views.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.QHasProjection;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.ComponentModelCanvasObject;
import com.dornelix.canvas.core.iapi.XCanvasObjectCollection;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Abstract helper class to implement {@link QInternalMatrixCanvasObject}s.
 */
public abstract class AbstractMatrixCanvasObject extends ComponentModelCanvasObject implements QInternalMatrixCanvasObject, QHasProjection, IHasSilentProperties {

    // a non-serialized list of flavors for matrices
    private static DataFlavor[] sSpreadsheetViewFlavors = { QInternalProjectedView.cViewFlavor, QMatrixView.cSpreadsheetViewFlavor };

    /**
     * Read through isScrollable, which also answers isResizable. It is saved and loaded through
     * cScrollableTag and starts false.
     */
    protected boolean scrollable = false;
    /**
     * Slot 0 holds the vertical glue and slot 1 the horizontal glue, as getMatrixSnapGlue maps
     * them. A null slot means no snap in that direction. Non-null slots listen to the canvas while
     * the object is wired.
     */
    protected MatrixSnapGlue[] glue = new MatrixSnapGlue[2];


    /**
     * Create the listeners that listen to the projection and pass along relevant events
     */
    protected void createListeners() {
        // Each layout or content event only calls componentBoundsMayChange, so the object can
        // re-check its bounds against the projection's new extent.
        projectionListener = new QProjection.ListenerAdapter() {
            public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
                componentBoundsMayChange();
            }

            public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
                componentBoundsMayChange();
            }

            public void itemsDidAdd(QProjection sender, QCategory category, int idx, int count) {
                componentBoundsMayChange();
            }

            public void itemsDidMove(QProjection sender, QCategory category, int idx, int count) {
                componentBoundsMayChange();
            }

            public void itemsDidRemove(QProjection sender, QCategory category) {
                componentBoundsMayChange();
            }

            public void nodeFormatChanged(QProjection sender, QNode node) {
                componentBoundsMayChange();
            }

            public void sheetPageChanged(QProjection sender, QCategory category, QItem item) {
                componentBoundsMayChange();
            }

            public void sheetLayoutChanged(QProjection sender) {
                componentBoundsMayChange();
            }

            @Override
            public void filterResultsChanged(QProjection sender) {
                componentBoundsMayChange();
            }

            @Override
            public void filterSetChanged(QProjection sender) {
                componentBoundsMayChange();
            }

            @Override
            public void descriptorsChanged(QProjection sender, QCategory category) {
                componentBoundsMayChange();
            }

            /**
             * Listen to name changes on the projection, and apply them to the canvas object's name
             */
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T component, XProperty<? super T, V> property, V oldValue, V newValue) {
                // Only the name property is handled. The name is read from the projection instead
                // of taken from newValue, and setName below skips equal values, so the rename does
                // not echo back.
                if (property == IHasName.name) {
                    AbstractMatrixCanvasObject.this.setName(AbstractMatrixCanvasObject.this.getProjection().getName());
                }
            }

            public void categoryDidAdd(QProjection sender, QCategory category) {
                // On add, the glue is updated before bounds are re-checked. On remove, the glue is
                // updated at the "will" stage, while the category still belongs to the projection
                // and getAxisOf can still find it.
                categoryChanged(category);
                componentBoundsMayChange();
            }
            public void categoryWillRemove(QProjection sender, QCategory category) {
                categoryChanged(category);
            }
            public void categoryDidRemove(QProjection sender, QCategory category) {
                componentBoundsMayChange();
            }

            public void categoryWillMove(QProjection qProjection, QCategory qCategory, QCategoryAxis qCategoryAxis, QCategoryAxis qCategoryAxis1, int i) {
                // The glue is chosen from the source axis when that axis synchronizes several
                // views, and otherwise from the destination axis. The boolean passed is true for
                // the column axis, which selects slot 0 (vertical).
                if (qCategoryAxis instanceof QInternalProjectionRowColumnAxis && ((QInternalProjectionRowColumnAxis)qCategoryAxis).getSynchronizer().isSynchronizingMulipleViews()) {
                    getMatrixSnapGlue(qCategoryAxis == getProjection().getColumnAxis()).handleCategoryMove(AbstractMatrixCanvasObject.this, qCategory, qCategoryAxis, qCategoryAxis1, i);
                } else if (qCategoryAxis1 instanceof QInternalProjectionRowColumnAxis && ((QInternalProjectionRowColumnAxis)qCategoryAxis1).getSynchronizer().isSynchronizingMulipleViews()) {
                    getMatrixSnapGlue(qCategoryAxis1 == getProjection().getColumnAxis()).handleCategoryMove(AbstractMatrixCanvasObject.this, qCategory, qCategoryAxis, qCategoryAxis1, i);
                }
            }

            public void categoryDidMove(QProjection qProjection, QCategory qCategory, QCategoryAxis qCategoryAxis, QCategoryAxis qCategoryAxis1, int i) {
                componentBoundsMayChange();
            }

            private void categoryChanged(QCategory category) {
                // A category on neither the row axis nor the column axis leaves glue null, so no
                // glue gets the call.
                QCategoryAxis axis = getProjection().getAxisOf(category);
                MatrixSnapGlue glue = null;
                if (axis == getProjection().getRowAxis()) {
                    glue = getMatrixSnapGlue(false);
                } else if (axis == getProjection().getColumnAxis()) {
                    glue = getMatrixSnapGlue(true);
                }
                if (glue != null) {
                    glue.handleCategoryAddRemove(AbstractMatrixCanvasObject.this, category);
                }
            }
        };
    }

    /**
     * Projection listener
     */
    protected QProjection.Listener projectionListener;


    /**
     * Creates a new, empty Spreadsheet Canvas object
     */
    public AbstractMatrixCanvasObject() {
        // The anonymous listener holds this instance as its outer object, so clone calls
        // createListeners again to stop a copy from reporting to the original.
        createListeners();
    }

    /**
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#wire()
     */
    public void wire() {
        super.wire();
        if (getProjection() != null) {
            // The object's name is pushed onto the projection inside
            // CurrentSession.performInsecurely. The projection is then activated and its format
            // source gets this object as its permission context.
            CurrentSession.performInsecurely(new VoidOperation() {
                public void execute() {
                    getProjection().setName(getName());
                }
            });
            getProjection().activate();
            getProjection().getFormatSource().setPermissionContext(this);
        }
        // Null glue slots are skipped. Each glue present starts listening to the canvas that this
        // object is now wired to.
        for (MatrixSnapGlue g : glue) {
            if (g != null) {
                g.listenToCanvas(getCanvas());
            }
        }
    }

    /**
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#unwire()
     */
    public void unwire() {
        // Reverses wire in the opposite order: the glue stops listening, then the projection is
        // deactivated, and super.unwire runs last.
        for (MatrixSnapGlue g : glue) {
            if (g != null) {
                g.unlistenToCanvas(getCanvas());
            }
        }
        if (getProjection() != null) {
            getProjection().deactivate();
        }
        super.unwire();
    }

    /**
     * Initialize the size of the canvas object to match the size of the projection
     *
     */
    protected void initializeSize() {
        // Category tiles are hidden before measuring. Width is the row axis totalWidth plus the
        // column axis totalWidth, and height is built the same way. For example, row headers 120
        // wide and columns 400 wide give a width of 520.
        CurrentSession.performInsecurely(new VoidOperation() {
            public void execute() {
                getProjection().setHideCategoryTiles(true);
            }
        });
        SubxDimension size = new SubxDimension();
        size.width += (getProjection().getRowAxis().totalWidth() + getProjection().getColumnAxis().totalWidth());
        size.height += (getProjection().getRowAxis().totalHeight() + getProjection().getColumnAxis().totalHeight());
        _setSize(size);
    }

    /**
     * Returns the fully-qualified name of this canvas object (the "Matrix Name - Object Name")
     * @return the fully-qualified name of this canvas object
     */
    public String getFullName() {
        if (getProjection() != null) {
            return Printf.format("{0} - {1}", getProjection().getMatrix().getName(), getName());
        }
        return getName();
    }

    /**
     * Returns the localized name prefix of this canvas object
     * @return the localized name prefix of this canvas object
     */
    public String getNamePrefix() {
        return Messages.getString("AbstractMatrixCanvasObject_NamePrefix");
    }

    /**
     * @see com.sytalin.core.iapi.QHasProjection#getProjection()
     */
    public abstract QInternalProjection getProjection();

    /**
     * @see com.sytalin.canvas.core.api.QMatrixCanvasObject#getRowColumnForPoint(com.dornelix.general.core.api.geom.SubxPoint)
     */
    public RowColumn getRowColumnForPoint(SubxPoint point) {
        // The point is cloned so the subtractions below leave the caller's point unchanged. With a
        // column header 20 high and a row header 80 wide, (100,30) becomes (20,10) and is looked
        // up, while (50,30) becomes (-30,10) and returns null.
        point = point.clone();
        if (getProjection().isColumnHeaderVisible()) {
            point.y -= getProjection().getColumnAxis().totalHeight();
        }
        if (getProjection().isRowHeaderVisible()) {
            point.x -= getProjection().getRowAxis().totalWidth();
        }
        if (point.y >= 0 && point.x >= 0) {
            return getProjection().getCellAt(point.toPoint());
        }
        return null;
    }

    /**
     * @see com.sytalin.canvas.core.api.QMatrixCanvasObject#getCoordinateForPoint(com.dornelix.general.core.api.geom.SubxPoint)
     */
    public XCoordinate getCoordinateForPoint(SubxPoint point) {
        // Returns null whenever the point falls in a header area or above or left of the cells.
        RowColumn rc = getRowColumnForPoint(point);
        if (rc != null) {
            return getProjection().getCoordinateAt(rc.row, rc.column);
        }
        return null;
    }

    /**
     * Checks to see if this object is scrollable
     *
     * @return <code>true</code> if this object is scrollable; <code>false</code> otherwise.
     */
    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * @return <code>true</code> if <code>scrollable</code> can be set in the current context, <code>false</code> otherwise.
     */
    public boolean canSetScrollable() {
        // Uses the same gate as layout changes, because setScrollable asserts canLayout before it
        // changes the value.
        return canLayout();
    }

    /**
     * @return <code>true</code> if this object is scrollable, <code>false</code> otherwise.
     */
    public boolean isResizable() {
        return isScrollable();
    }

    /**
     * Scrollable property setter -- change to a new scrollable setting if appropriate
     *
     * @param newScrollable the new scrollable property value
     */
    public void setScrollable(boolean newScrollable) {
        boolean oldValue = isScrollable();
        if (oldValue != newScrollable) {
            // The layout assertion runs only when the value actually changes, so setting the
            // current value always succeeds.
            assertCanLayout();
            // The field is written through the posted BooleanValueChange and not assigned directly
            // here.
            new BooleanValueChange(oldValue, newScrollable) {
                protected void set(boolean value) {
                    scrollable = value;
                }
            }.post();
            // Reads the field after the change is posted. Bounds are re-checked only when
            // scrolling is turned off.
            if (!scrollable) {
                componentBoundsMayChange();
            }
            notifyPropertyChanged(this, QMatrixCanvasObject.scrollable, oldValue, newScrollable);
        }
    }

    public <T> T getInterface(Class<T> clazz) {
        // Lookup order is the projection first, then the superclass, then the projection's owner.
        // The first match wins, and null is returned when nothing matches.
        if (getProjection() != null && clazz.isAssignableFrom(getProjection().getClass())) {
            return clazz.cast(getProjection());
        }
        T iface = super.getInterface(clazz);
        if (iface != null) {
            return iface;
        }
        if (getProjection() != null && getProjection().getOwner() != null && clazz.isAssignableFrom(getProjection().getOwner().getClass())) {
            return clazz.cast(getProjection().getOwner());
        }
        return null;
    }

    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> set = super.getAllInterfaces();
        // Unlike getInterface, this reads the projection and its owner without null checks, so
        // both must be set when it is called.
        set.add(getProjection().getClass());
        set.add(getProjection().getOwner().getClass());
        return set;
    }

    /**
     * @see com.sytalin.canvas.core.api.QMatrixCanvasObject#canExpandAllNodes()
     */
    public boolean canExpandAllNodes() {
        // The expand permission is checked against a node range created from the projection, with
        // no extra argument.
        return QInternalProjectionNodeRange.cCanExpand.checkPermission(getProjection().createNodeRange(), null);
    }

    public QRowAxis.Mode getMode() {
        return getProjection().getRowAxis().getMode();
    }

    public boolean canSetMode(QRowAxis.Mode mode) {
        // Uses the same permission and mode argument that doSetMode asserts, so a true result
        // means doSetMode will pass its check.
        return QProjection.cCanSetMode.checkPermission(getProjection(), mode);
    }

    public void doSetMode(QRowAxis.Mode mode) {
        // Asserts the permission first, so the row axis mode is set only when the check passes.
        QProjection.cCanSetMode.assertPermission(getProjection(), mode);
        getProjection().getRowAxis().setMode(mode);
    }

    /**
     * @see com.sytalin.canvas.core.api.QMatrixCanvasObject#expandAllNodes()
     */
    public void expandAllNodes() {
        getProjection().expandAllNodes();
    }

    /*-----------------------------------------------------------------------------------------
     * XML I/O
     */

    protected static final XMLTag cScrollableTag = new XMLBooleanTag("scrollable", false);

    /**
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#getXMLTags()
     */
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        // The scrollable tag is added after the superclass's tags in the returned list.
        tags.add(cScrollableTag);
        return tags;
    }

    /**
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
     */
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == cScrollableTag) {
            // The boolean field is returned autoboxed as a Boolean.
            return scrollable;
        }
        return super.getXMLTagValue(tag);
    }

    /**
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
     */
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == cScrollableTag) {
            // Loading goes through setScrollable, so a value that differs from the current one is
            // subject to the canLayout assertion and fires a property change. The value must be a
            // Boolean.
            setScrollable(((Boolean)value).booleanValue());
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    public MatrixSnapGlue getMatrixSnapGlue(boolean vertical) {
        // true (vertical) maps to slot 0 and false to slot 1, the same mapping setMatrixSnapGlue
        // uses.
        return glue[vertical ? 0 : 1];
    }

    public boolean isSnapped(boolean vertical) {
        MatrixSnapGlue glue = getMatrixSnapGlue(vertical); 
        // Counts as snapped only when the glue has more than one target, meaning this object plus
        // at least one other. A glue holding only this object reports false.
        if (glue != null && glue.getTargets().size() > 1) {
            return true;
        }
        return false;
    }

    public void setMatrixSnapGlue(MatrixSnapGlue newGlue, boolean vertical) {
        // Captured as final so the anonymous change's set method writes to the same slot.
        final int index = vertical ? 0 : 1;
        new ValueChange<MatrixSnapGlue>(glue[index], newGlue) {
            protected void set(MatrixSnapGlue value) {
                // Swapping glue detaches the old glue from the canvas before the new glue is
                // stored and attached. A null value simply clears the slot.
                if (glue[index] != null) {
                    glue[index].unlistenToCanvas(getCanvas());
                }
                glue[index] = value;
                if (glue[index] != null) {
                    glue[index].listenToCanvas(getCanvas());
                }
            }
        }.post();
        // Listeners are told only after the change is posted, and they get the direction of the
        // slot that changed.
        for (QInternalMatrixCanvasObject.Listener listener : getListenerArray(QInternalMatrixCanvasObject.Listener.class)) {
            listener.matrixCanvasObjectSnapGlueChanged(this, vertical);
        }
    }

    /**
     * @see com.sytalin.canvas.core.api.QMatrixCanvasObject#getFormatableChildren()
     */
    public List<IFormatable> getFormatableChildren() {
        // Returns a new empty list on every call.
        return CollectionUtilities.createArrayList();
    }

    /**
     * When special snapping is on, also adds special snap points at the column and row item boundaries
     *
     *
     * @see com.dornelix.canvas.core.iapi.BasicCanvasObject#getSnapPoints(com.dornelix.general.core.api.geom.SubxRectangle, com.dornelix.general.core.api.geom.SubxPoint,
     *      java.util.List)
     */
    public List<SnapFrom> getSnapPoints(SubxRectangle newBounds, SubxPoint newLocation, List<SnapFrom> list) {
        // Null arguments fall back to the current bounds and location. In that case delta is zero
        // and both scales are 1.
        if (newBounds == null) {
            newBounds = getObjectBounds();
        }
        if (newLocation == null) {
            newLocation = getLocation();
        }
        super.getSnapPoints(newBounds, newLocation, list);
        if (getCanvas().isSpecialSnapOn()) {
            // Delta and scales describe the proposed move or resize against the current bounds.
            // For example, a width of 200 becoming 300 gives an xscale of 1.5.
            SubxPoint delta = newLocation.subtract(getLocation());
            double xscale = newBounds.width / getObjectBounds().width;
            double yscale = newBounds.height / getObjectBounds().height;
            SubxPoint p = new SubxPoint();
            // Header sizes offset the boundaries. Column boundaries sit on the top edge (y = 0),
            // shifted right by the row header width, and row boundaries sit on the left edge (x =
            // 0), shifted down by the column header height.
            int x = getProjection().getRowAxis().totalWidth();
            int y = getProjection().getColumnAxis().totalHeight();
            p.y = 0;
            for (int i = 0; i < getProjection().getColumnAxis().getLeafItemCount(); i++) {
                p.x = getProjection().getColumnAxis().itemLocationAt(i) + x;
                tryAdding(p, list, delta, xscale, yscale);
            }
            p.x = 0;
            for (int i = 0; i < getProjection().getRowAxis().getLeafItemCount(); i++) {
                p.y = getProjection().getRowAxis().itemLocationAt(i) + y;
                tryAdding(p, list, delta, xscale, yscale);
            }
        }
        return list;
    }

    private void tryAdding(SubxPoint p, List<SnapFrom> list, SubxPoint delta, double xscale, double yscale) {
        // Containment is tested against the current bounds before repositioning. Points outside
        // are dropped, and kept points are scaled, moved and converted to parent coordinates as
        // SPECIAL snaps.
        if (getObjectBounds().contains(p)) {
            list.add(new SnapFrom(getToParentTransform().transform(p.reposition(delta, xscale, yscale)), getParentBounds(), SnapFrom.Type.SPECIAL));
        }
    }

    /**
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        // Both updates are guarded by equality checks. That keeps the projection name listener
        // from starting a loop when it calls back into setName.
        if (!ObjectUtilities.equals(name, getName())) {
            super.setName(name);
        }
        if (getProjection() != null && !ObjectUtilities.equals(name, getProjection().getName())) {
            getProjection().setName(name);
        }
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.core.iapi.BasicCanvasObject#canSetVisible()
     */
    public boolean canSetVisible() {
        // Visibility can always be set on matrix objects.
        return true;
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.core.api.XCanvasObject#canCopy(com.dornelix.canvas.core.iapi.XCanvasObjectCollection)
     */
    public boolean canCopy(XCanvasObjectCollection context) {
        // Copying is allowed only when every other object sharing either glue with this one is
        // also in the selection. One unselected partner in either direction blocks the copy.
        if (glue[0] != null) {
            for (QInternalMatrixCanvasObject obj : glue[0].getTargets()) {
                if (obj != this && !context.getSelectedCanvasObjects().contains(obj)) {
                    return false;
                }
            }
        }
        if (glue[1] != null) {
            for (QInternalMatrixCanvasObject obj : glue[1].getTargets()) {
                if (obj != this && !context.getSelectedCanvasObjects().contains(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.dornelix.canvas.core.iapi.ComponentModelCanvasObject#clone()
     */
    @Override
    public AbstractMatrixCanvasObject clone() {
        // begin and end bracket the whole copy so the object and its glue are cloned in one
        // context. end sits in finally so it runs even if cloning throws.
        XCloneContext.cInstance.begin();
        try {
            AbstractMatrixCanvasObject clone = (AbstractMatrixCanvasObject)XCloneContext.cInstance.clone(this, (AbstractMatrixCanvasObject)super.clone());
            // Fresh listeners and a new glue array keep the clone from sharing the original's
            // listener or slots. Each non-null glue is cloned through the same context.
            clone.createListeners();
            clone.glue = new MatrixSnapGlue[2];
            if (glue[0] != null) {
                clone.glue[0] = (MatrixSnapGlue)XCloneContext.cInstance.clone(glue[0]);
            }
            if (glue[1] != null) {
                clone.glue[1] = (MatrixSnapGlue)XCloneContext.cInstance.clone(glue[1]);
            }
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    public void contributeTransferables(SubxTransferableCollection transferableCollection) {

        // Only full projections contribute to the clipboard. Other projections add nothing.
        if (getProjection() instanceof QInternalFullProjection) {
            Transferable t = new Transferable() {

                /**
                 * @see java.awt.datatransfer.Transferable#getTransferData(DataFlavor)
                 */
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                    if (!(QInternalProjectedView.cViewFlavor.equals(flavor) || QMatrixView.cSpreadsheetViewFlavor.equals(flavor))) {
                        throw new UnsupportedFlavorException(flavor);
                    }
                    // Each request clones the projection into a new view. The name keeps the text
                    // from two characters after the first '-': "Sales - Q1" has '-' at 6 and keeps
                    // "Q1", and "Sales-" is capped at its length and becomes "".
                    QMatrixView view = QMatrixView.cFactory.create((QInternalFullProjection)getProjection().clone());
                    String name = view.getShortName();
                    int index = name.indexOf('-');
                    if (index >= 0) {
                        name = name.substring(Math.min(index + 2, name.length()));
                    }
                    view.setName(name);

                    return view;
                }

                /**
                 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
                 */
                public DataFlavor[] getTransferDataFlavors() {
                    // Returns the shared static array listing the same two flavors that the checks
                    // accept.
                    return sSpreadsheetViewFlavors;
                }

                /**
                 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
                 */
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    // Accepts exactly the two flavors that getTransferData serves.
                    if (!(QInternalProjectedView.cViewFlavor.equals(flavor) || QMatrixView.cSpreadsheetViewFlavor.equals(flavor))) {
                        return false;
                    }
                    return true;
                }
            };
            // One transferable is registered under both flavors, so either flavor yields a view
            // built the same way.
            transferableCollection.addDataFlavor(QInternalProjectedView.cViewFlavor, t);
            transferableCollection.addDataFlavor(QMatrixView.cSpreadsheetViewFlavor, t);
        }
    }


    /**
     * Returns whether the given object is this canvas object or, for a projection, equals this object's projection
     */
    public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other) {
        // A projection is compared with this object's projection by equals. Anything else is
        // compared with this object itself.
        if (other instanceof QProjection) {
            return ((QProjection)other).equals(getProjection());
        }
        return this.equals(other);
    }

    /**
     * Snaps this matrix object to the given matrix, removing any existing snap
     * in the same direction first
     *
     * @param _master the canvas object to which we want to attach
     * @param vertical if we are snapping vertically
     * @param collapseSpacing if snapping should collapse spacing between tiles
     */
    public void snapTo(QMatrixCanvasObject _master, boolean vertical, boolean collapseSpacing) {
        // Any existing snap in this direction is removed first. Both objects are reset to zero
        // rotation. The master's glue is reused if present, in which case collapseSpacing is not
        // applied, and otherwise a new glue is built for the master.
        unsnap(vertical);
        AbstractMatrixCanvasObject master = (AbstractMatrixCanvasObject)_master;
        master.setRotation(Angle.cZero);
        setRotation(Angle.cZero);
        MatrixSnapGlue masterGlue = master.getMatrixSnapGlue(vertical);
        if (masterGlue == null) {
            masterGlue = new MatrixSnapGlue(master, vertical, collapseSpacing);
        }
        masterGlue.addMatrixCanvasObject(this);
    }

    /**
     * Removes the snap glue from a particular matrix
     * @param vertical if the snap for which we want to remove the glue
     */
    public void unsnap(boolean vertical) {
        MatrixSnapGlue glue = getMatrixSnapGlue(vertical);
        if (glue != null) {
            // Does nothing when no glue exists in that direction.
            glue.removeMatrixCanvasObject(this);
        }
    }

    /**
     * @see com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject#isSnappedWith(com.sytalin.canvas.core.api.QMatrixCanvasObject, boolean)
     */
    public boolean isSnappedWith(QMatrixCanvasObject other, boolean vertical) {
        MatrixSnapGlue glue = getMatrixSnapGlue(vertical);
        if (glue != null) {
            // True only when the other object is among this direction's glue targets.
            return glue.getTargets().contains(other);
        }
        return false;
    }

    /**
     * Returns the tooltip to show for a matrix tile layout item, which is the full name of this object.
     */
    public String getLayoutTooltip() {
        return getFullName();
    }

    /**
     * Checks for permission to move tiles
     */
    public void activate() {
        super.activate();
        // After super.activate, the move-tiles grant is required for the matrix's model and this
        // projection.
        CurrentSession.ensureGranted(SytalinCoreGrants.cMoveTiles, getProjection().getMatrix().getModel(), getProjection());
    }

    public String getMatrixName() {
        // Returns an empty string when the projection or its matrix is missing, instead of
        // failing.
        return getProjection() != null && getProjection().getMatrix() != null ? getProjection().getMatrix().getName() : ""; //$NON-NLS-1$
    }

    public Set<XProperty<?, ?>> getSilentProperties() {
        // Returns a new set on every call, containing the three background-related properties.
        return CollectionUtilities.createHashSet(XCanvas.useDefaultBackground, IHasBackgroundImage.backgroundImage, IHasBackgroundImage.imageType);
    }
}
