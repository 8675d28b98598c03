/*
 * Base UI peer for a canvas object: it holds the model and its parent UI cell, and reaches the
 * canvas UI and canvas component through that parent. It turns mouse presses into selection
 * changes and returns drag handlers for moving the selection or resizing through a handle. Hit
 * tests, bounds, anchors, cursors and painting all go through the model. Selection handles are
 * rebuilt on each call from the model's handles via the handle registry. An object the model marks
 * hidden is painted at reduced opacity and counts as visible only in canvas layout mode.
 * Subclasses supply paintSelf and may override the empty hooks for mouse events, tool tips,
 * printing and notification.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.BoundedResizeHandle;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.api.IHandleUI;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.canvas.ui.internal.handler.DragHandler;
import com.dornelix.canvas.ui.internal.handler.HandleRegistry;
import com.dornelix.canvas.ui.internal.handler.MoveHandler;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

public abstract class CanvasObjectUI implements XInternalCanvasObjectUI {

    /**
     * Parent UI cell; getCanvasUI and getCanvasComponent resolve through it, so both return null
     * until setParent has been called.
     */
    protected AbstractCanvasParentUI parent;

    /**
     * Model narrowed to the internal interface; null until setModel, and the bounds methods return
     * an empty rectangle while it is null.
     */
    protected XInternalCanvasObject     model;

    /**
     * Set the parent of this cell
     * 
     * @param rootCell
     *            the parent UI cell
     */
    public void setParent(AbstractCanvasParentUI rootCell) {
        parent = rootCell;
    }

    /**
     * Get the parent of this cell
     * 
     * @return the parent UI cell or <code>null</code> if there is no parent
     *         UI cell
     */
    @Override
    public AbstractCanvasParentUI getParent() {
        return parent;
    }

    /**
     * Set the model for this node
     * 
     * @param model
     *            the canvas object for this node
     */
    @Override
    public void setModel(XCanvasObject model) {
        // The cast makes a model that is not an XInternalCanvasObject fail here with
        // ClassCastException.
        this.model = (XInternalCanvasObject) model;
    }

    /**
     * Get the model for this node
     * 
     * @return the canvas object for this node
     */
    @Override
    public XInternalCanvasObject getModel() {
        return model;
    }

    /**
     * @see com.dornelix.canvas.ui.api.XCanvasObjectUI#getCanvasUI()
     */
    @Override
    public XInternalCanvasUI getCanvasUI() {
        return parent != null ? parent.getCanvasUI() : null;
    }

    @Override
    public XInternalCanvasComponent getCanvasComponent() {
        // Relies on the canvas UI also being an XInternalCanvasObjectUI; both calls to getCanvasUI
        // go through the parent.
        return getCanvasUI() == null ? null : ((XInternalCanvasObjectUI) getCanvasUI()).getCanvasComponent();
    }

    /**
     * Allow any initialization this object requires if it wants to listen to ui
     * events
     */
    public void addNotify() {

    }

    public void removeNotify() {
    }

    /**
     * Returns true if the selection handles exist and contains the point
     */
    public boolean handleContains(SubxPoint p) {
        // getSelectionHandles builds the list fresh on each call, so this tests the model's
        // current handles; with no model the list is empty and the result is false.
        for (IHandleUI handle : getSelectionHandles()) {
            if (handle.contains(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the object bounds contain the point
     */
    public boolean objectContains(SubxPoint p) {
        return getObjectBounds().contains(p);
    }

    /**
     * @see com.dornelix.canvas.ui.api.XCanvasObjectUI#contains(com.dornelix.general.core.api.geom.SubxPoint)
     */
    @Override
    public boolean contains(SubxPoint p) {
        if (!isVisible()) {
            return false;
        }

        // Handles are tested first, so a point on a handle that sticks out beyond the object
        // bounds still counts as a hit.
        return handleContains(p) || objectContains(p);
    }

    /**
     * A left click that is not a double click goes to handleSelection0 with a copied event whose
     * point is converted to a SubxPoint. A non-left press selects the object, when selection is
     * allowed, and consumes the event. A left double click, and any non-left event that is not a
     * press, returns null without any change.
     */
    public IDragHandler handleSelection(SubxMouseEvent e, boolean contextSelection) {
        if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) {
            if (e.getButton() == MouseEvent.BUTTON1) {

                return handleSelection0(new SubxMouseEvent(e.getSourceEvent(), e.getComponent(),
                        SubxPoint.convert(e.getPoint())), contextSelection);

            } else if (e.isMousePressed() && parent.getCanvasUI().canSelect()) {

                // add is true when the object is already selected or shift is held; toggle is
                // always false on this path.
                boolean add = parent.getCanvasUI().isSelected(getModel()) || e.isShiftDown();
                parent.getCanvasUI().select(getModel(), add, false);
                e.consume();
            }
        }
        return null;
    }

    /**
     * Default reports the double click as not handled.
     */
    public boolean processLayoutDoubleClick(SubxMouseEvent e) {
        return false;
    }

    /**
     * Overridable method for handling selection.
     * 
     * @return any handler to apply.
     */
    public IDragHandler handleSelection0(SubxMouseEvent e, boolean contextSelection) {
        // Only showing objects react: visible and attached to a canvas UI. Otherwise null is
        // returned and the event is left unconsumed.
        if (isShowing()) {

            // Shift and Control are read once and passed straight to select on both the press and
            // release paths.
            boolean add = e.isShiftDown();
            boolean toggle = e.isControlDown();

            XCanvasUI cUI = parent.getCanvasUI();
            boolean selected = cUI.isSelected(getModel());

            if (e.isMousePressed()) {

                // On a press over an already selected object in context selection mode, the resize
                // lookup's result is returned even when it is null, so no move handler is offered
                // in that case.
                if (contextSelection && selected) {
                    return resizeHandleSelected(e);
                }

                // An unselected object is selected on press unless the event is a copy gesture. An
                // object that is already selected is left alone, so the existing selection stays
                // intact for a drag.
                if (!selected && !SubxDragSupport.isCopyEvent(e.toMouseEvent()) && cUI.canSelect()) {
                    cUI.select(getModel(), add, toggle);
                    e.consume();
                }

                // A move handler is returned whenever the canvas allows layout and at least one
                // object is selected, whether or not this object is one of them.
                if (cUI.getCanvas().canLayout() && cUI.getCanvasSelection().getSelectedCanvasObjects().size() > 0) {
                    return getMoveHandler();
                }
            } else if (e.isMouseReleased()) {
                /*
                 * for copy events select only on release
                 */
                if (cUI.canSelect() && SubxDragSupport.isCopyEvent(e.toMouseEvent())) {
                    cUI.select(getModel(), add, toggle);
                    e.consume();
                }
            }
        }

        return null;
    }

    protected IDragHandler getMoveHandler() {
        // The handler moves every object in the canvas selection together; its session name comes
        // from the message bundle.
        return new MoveHandler(parent.getCanvasUI().getCanvasSelection().getSelectedCanvasObjects(),
                ((XInternalCanvasObjectUI) parent.getCanvasUI()).getCanvasComponent(),
                Messages.getString("CanvasObjectUI_MoveSessionName")); //$NON-NLS-1$
    }

    @Override
    public void forcePaint(Graphics2D gc) {
        // Always runs the body pass, never the shadow pass.
        paint(gc, false);
    }

    /**
     * With shadow true and a model that is not hidden, only paintShadow runs. Every other visible
     * case paints the body, including a shadow pass over a hidden model.
     */
    public void paint(Graphics2D gc, boolean shadow) {
        if (isVisible()) {
            if (shadow && !getModel().isHidden()) {
                paintShadow(gc);
            } else {

                // The child context keeps the alpha composite set below from leaking to the
                // caller's Graphics2D; finally disposes it even if paintSelf throws.
                Graphics2D g = (Graphics2D) gc.create();

                try {
                    if (getModel().isHidden()) {
                        // Hidden objects reach this point only in layout mode and are drawn at 0.3
                        // alpha over what is beneath.
                        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
                    }

                    paintSelf(g);
                } finally {
                    g.dispose();
                }
            }
        }
    }

    protected void paintShadow(Graphics2D gc) {
        // override
    }

    /**
     * Draws the object body on a context that may carry a 0.3 alpha composite and that is disposed
     * right after the call.
     */
    protected abstract void paintSelf(Graphics2D gc);

    public void paintSelectionHandles(Graphics2D gc) {
        if (isVisible()) {
            // Handles are painted on the caller's own context, which keeps the black colour
            // afterwards.
            gc.setColor(Color.BLACK);
            for (IHandleUI handle : getSelectionHandles()) {
                handle.paint(gc);
            }
        }
    }

    /**
     * Find the selected resizer handle from the event.
     */
    protected IDragHandler resizeHandleSelected(SubxMouseEvent e) {
        // Resizing needs a model whose canvas allows layout. The first handle in list order that
        // contains the point and passes handleIsValid wins.
        if (model != null && model.getCanvas().canLayout()) {

            SubxPoint point = e.getPoint();

            for (IHandleUI handle : getSelectionHandles()) {
                if (handle.contains(point) && handleIsValid(handle)) {
                    return createDragHandler(handle, ((XInternalCanvasObjectUI) getCanvasUI()).getCanvasComponent());
                }
            }
        }
        return null;
    }

    protected IDragHandler createDragHandler(IHandleUI handle, XCanvasComponent canvasComponent) {
        // Subclasses may override this to supply another handler for the chosen handle.
        return new DragHandler(handle, canvasComponent);
    }

    public List<IHandleUI> getSelectionHandles() {
        if (model == null) {
            return Collections.emptyList();
        } else {

            // Each model handle is mapped, in model order, to a UI by the handle registry, with
            // this object passed as its owner; callers get a new list each time.
            List<IHandle> handles = model.getHandles();
            List<IHandleUI> selectionHandles = CollectionUtilities.createArrayList();

            for (IHandle handle : handles) {
                selectionHandles.add(HandleRegistry.instance().getHandleUI(handle, this));
            }

            return selectionHandles;
        }
    }

    public XLinePoint getAnchor(SubxPoint p, XInternalLine line) {
        // An invisible object offers no anchor, so lines cannot attach to it; otherwise the model
        // computes the anchor for point p and the line.
        if (!isVisible() || getModel() == null) {
            return null;
        } else {

            return model.getObjectAnchor(p, line);
        }
    }

    public SubxRectangle getObjectHandleBounds() {
        // Grows the object bounds by each handle's repaint area, so the area repainted around a
        // selected object also covers handles outside the object.
        SubxRectangle bounds = getObjectBounds();
        for (IHandleUI handle : getSelectionHandles()) {
            bounds.add(handle.getObjectRepaintBounds());
        }
        return bounds;
    }

    public SubxRectangle getCanvasRepaintBounds() {
        if (model == null) {
            return new SubxRectangle();
        } else {
            // Maps the handle-inclusive bounds into canvas coordinates and takes the axis-aligned
            // box of the result; a rotating transform therefore yields a box larger than the
            // object.
            return model.getToCanvasTransform().createTransformedShape(getObjectHandleBounds()).getBounds2D();
        }
    }

    /**
     * @see com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI#getObjectBounds()
     */
    @Override
    public SubxRectangle getObjectBounds() {
        if (model == null) {
            return new SubxRectangle();
        } else {
            return model.getObjectBounds();
        }
    }

    @Override
    public SubxRectangle getParentBounds() {
        if (model == null) {
            return new SubxRectangle();
        }
        // Same mapping as getCanvasBounds but into the parent's coordinates, without handles.
        return model.getToParentTransform().createTransformedShape(getObjectBounds()).getBounds2D();
    }

    /**
     * @see com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI#getCanvasBounds()
     */
    @Override
    public SubxRectangle getCanvasBounds() {
        if (model == null) {
            return new SubxRectangle();
        } else {
            return model.getToCanvasTransform().createTransformedShape(getObjectBounds()).getBounds2D();
        }
    }

    public void dispatchMouseEvent(SubxMouseEvent e) {
        // override to handle mouse events
    }

    /**
     * @see com.dornelix.canvas.ui.api.XCanvasObjectUI#getInteractionCursor(com.dornelix.general.core.api.geom.SubxPoint)
     */
    @Override
    public Cursor getInteractionCursor(SubxPoint p) {
        // override to handle mouse events
        return null;
    }

    /**
     * @see com.dornelix.canvas.ui.api.XCanvasObjectUI#getLayoutCursor(com.dornelix.general.core.api.geom.SubxPoint)
     */
    @Override
    public Cursor getLayoutCursor(SubxPoint p) {
        // No layout cursor without a model or when the canvas does not allow layout.
        if (model == null || !model.getCanvas().canLayout()) {
            return null;

        } else {

            // For a selected object, a valid handle under p supplies its own cursor. Anywhere else
            // over the object, selected or not, the move cursor is shown.
            if (getCanvasUI() != null && getCanvasUI().isSelected(model)) {
                /*
                 * deal with selections
                 */

                for (IHandleUI handle : getSelectionHandles()) {
                    if (handle.contains(p) && handleIsValid(handle)) {
                        return handle.getCursor();
                    }
                }
                return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

            } else {

                /*
                 * something not selected get a move cursor.
                 */
                return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            }
        }
    }

    public boolean handleIsValid(IHandleUI handle) {
        // A bounded resize handle is rejected when the model cannot set its bounds; every other
        // handle is usable. Both press handling and cursor lookup use this check, so a rejected
        // handle neither resizes nor changes the cursor.
        if (!getModel().canSetObjectBounds() && handle.getHandle() instanceof BoundedResizeHandle) {
            return false;

        } else {
            return true;
        }
    }

    @Override
    public String getToolTipText(SubxMouseEvent event) {
        // override to show tool tip
        return null;
    }

    public boolean isVisible() {
        // Not visible without a model or when the model itself reports not visible; after that, a
        // hidden model counts only while the component is in CanvasLayout mode.
        if (getModel() == null || !getModel().isVisible()) {
            return false;

        } else

        /*
         * When hidden only show the object in canvas layout mode.
         */
        if (!getModel().isHidden()
                || getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout) {
            return true;

        } else {
            return false;
        }
    }

    public boolean isShowing() {
        // Beyond visibility, showing needs an attached canvas UI, which handleSelection0 uses
        // right after this check.
        if (!isVisible() || getCanvasUI() == null) {
            return false;

        } else {
            return true;
        }
    }

    /**
     * @see com.dornelix.general.core.api.adaptable.IAdaptable#getAllInterfaces()
     */
    @Override
    public Set<Class<?>> getAllInterfaces() {
        // The set holds the model's interfaces plus this UI's own default interfaces.
        Set<Class<?>> set = CollectionUtilities.createHashSet();
        if (getModel() != null) {
            set.addAll(getModel().getAllInterfaces());
        }
        set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
        return set;
    }

    /**
     * @see com.dornelix.general.core.api.adaptable.IAdaptable#getInterface(java.lang.Class)
     */
    @Override
    public <T> T getInterface(Class<T> clazz) {
        // The model's adaptation wins; the UI's default lookup is used only when there is no model
        // or it returns null.
        T result = null;
        if (getModel() != null) {
            result = getModel().getInterface(clazz);
        }
        if (result == null) {
            result = AdaptableUtilities.defaultGetInterface(this, clazz);
        }
        return result;
    }

    public Icon getDragIcon() {
        // Default offers no drag icon.
        return null;
    }

    public void prepareToPrint() {
        // override to prepare for printing
    }

    public void donePrinting() {
        // override to cleanup after printing
    }
}
