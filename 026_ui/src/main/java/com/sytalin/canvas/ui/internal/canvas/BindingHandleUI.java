/*
 * Draws and drags the handle that binds a canvas object to a cell of a matrix. getBounds maps the
 * handle's source node coordinate to one cell shape per matrix view object on the canvas showing
 * that matrix, in the owner's coordinates. With no source it yields an ellipse above the owner,
 * and with no matching view a rectangle. paint fills and outlines each shape and, unless a drag is
 * in progress, draws a fading line from the owner to it. A drag shows alignment markers and sets
 * the handle's source to the cell under the pointer.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.iapi.BindingHandle;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasUtilities;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AbstractCanvasObject;
import com.dornelix.canvas.core.iapi.Spline;
import com.dornelix.canvas.core.iapi.geom.SplineUtilities;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.AbstractCanvasParentUI;
import com.dornelix.canvas.ui.iapi.AbstractHandleUI;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.List;

public class BindingHandleUI extends AbstractHandleUI implements BindingHandle.UIDelegate {

    /**
     * Size of the shape used when there is no cell to show, in owner coordinates: 50 wide and 20
     * high, with its bottom edge 15 above the owner's y of 0.
     */
    private static final int cNullHandleWidth = 50;
    private static final int cNullHandleHeight = 20;
    private static final int cNullHandleOffset = 15;

    @Override
    public void setHandle(IHandle handle) {
        // Registers this UI as the handle's delegate, so setHandle accepts only a BindingHandle;
        // any other IHandle fails the cast.
        super.setHandle(handle);
        ((BindingHandle) handle).setDelegate(this);
    }

    private List<ISubxShape> getBounds() {
        return this.getBounds(this.getHandle().getSource());
    }

    private List<ISubxShape> getBounds(final QNodeCoordinate coord) {
        List<QInternalMatrixCanvasObject> canvasObjects = CollectionUtilities.createArrayList();
        if (coord == null) {
            SubxRectangle bounds = this.getHandle().getOwner().getObjectBounds();
            // cNullHandleWidth / 2 is integer division giving 25. With owner bounds centred at x
            // 100, the ellipse spans x 75 to 125 and y -35 to -15.
            double x = bounds.getCenterX() - (cNullHandleWidth / 2);
            double y = -cNullHandleOffset - cNullHandleHeight;
            return CollectionUtilities.singletonList(
                (ISubxShape)new SubxEllipse(x, y, cNullHandleWidth, cNullHandleHeight, null)
            );
        }
        QMatrix matrix = coord.getMatrix();
        // Only QInternalMatrixViewCanvasObject instances are searched, matched by matrix equality,
        // so each view of the same matrix contributes its own shape.
        for (QInternalMatrixCanvasObject obj : this.getHandle().getOwner().getCanvas().findCanvasObjects(QInternalMatrixViewCanvasObject.class)) {
            if (obj.getProjection().getMatrix().equals(matrix)) {
                canvasObjects.add(obj);
            }
        }
        if (canvasObjects.isEmpty()) {
            SubxRectangle bounds = this.getHandle().getOwner().getObjectBounds();
            double x = bounds.getCenterX() - (cNullHandleWidth / 2);
            double y = -cNullHandleOffset - cNullHandleHeight;
            // A source whose matrix has no view on the canvas gets a rectangle of the same size
            // and place, not the ellipse used when there is no source.
            ISubxShape shape = new SubxRectangle(x, y, cNullHandleWidth, cNullHandleHeight);
            return CollectionUtilities.singletonList(shape);
        }
        List<ISubxShape> shapes = CollectionUtilities.convertToList(canvasObjects, new Converter<QInternalMatrixCanvasObject, ISubxShape>() {
            public ISubxShape convert(QInternalMatrixCanvasObject canvasObject) {
                // The cell is found from the node's location in each view's own projection, so one
                // node can land on different cells in different views.
                RowColumn rc = canvasObject.getProjection().getCellForLocation(coord.getCoordinate(null));
                if (BindingHandleUI.this.objectUI.getCanvasUI() == null) {
                    // Without a canvas UI, the cell shape is a zero-size rectangle at the origin.
                    return new SubxRectangle(0, 0 , 0, 0);
                }
                AbstractMatrixCanvasObjectUI<?> ui =
                    ObjectUtilities.cast(BindingHandleUI.this.objectUI.getCanvasUI().getObjectUI(canvasObject));
                return BindingHandleUI.this.getCellBounds(ui, rc, BindingHandleUI.this.getHandle().getOwner());
            }
        });
        return shapes;
    }

    /**
     * Converts a cell rectangle from the matrix view's coordinates into those of coordinateSystem;
     * the transform is rounded and then shifted by -1 on both axes. Under an identity transform, a
     * cell at (10, 5) with size 30 by 12 becomes (9, 4) with the same size.
     */
    private ISubxShape getCellBounds(AbstractMatrixCanvasObjectUI<?> matrixUI, RowColumn rc, XCanvasObject coordinateSystem) {
        QMatrixGridContainer<?> grid = matrixUI.getMatrixGridContainer();
        SubxRectangle matrixObjectBounds = SubxRectangle.convert(grid.getCellBounds(rc));
        SubxAffineTransform transform = XCanvasUtilities.cInstance.getObjectToObjectTransform(matrixUI.getModel(), coordinateSystem);
        transform = (SubxAffineTransform)GeometryUtilities.roundTransform(transform);
        transform.translate(-1, -1);
        return transform.createTransformedShape(matrixObjectBounds);
    }

    @Override
    public boolean contains(SubxPoint point) {
        // The handle is hit only while its owner is selected; otherwise contains is false at every
        // point.
        if (this.objectUI.getCanvasUI().isSelected(this.getHandle().getOwner())) {
            for (ISubxShape shape : this.getBounds()) {
                if (shape.contains(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    public SubxRectangle getObjectRepaintBounds() {
        // The repaint area is the union of all target cell shapes and the owner's bounds, which
        // also covers the connecting lines drawn between their centres.
        List<ISubxShape> shapes = CollectionUtilities.createArrayList();
        shapes.addAll(this.getBounds());
        shapes.add(this.getHandle().getOwner().getObjectBounds());
        return GeometryUtilities.union(shapes,
                                       new GeometryUtilities.BoundsGetter<ISubxShape>() {
                                           public SubxRectangle getBounds(ISubxShape obj) {
                                               return obj.getBounds2D();
                                           }
                                       }, null);
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    public void paint(Graphics2D g) {
        // Draws on a copy of the graphics, so the owner transform and the paint changes do not
        // reach the caller; the finally block disposes the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // getBounds returns shapes in owner coordinates, so the owner-to-canvas transform is
            // applied first.
            g2.transform(this.getHandle().getOwner().getToCanvasTransform());
            List<ISubxShape> cellBounds = this.getBounds();
            for (ISubxShape shape : cellBounds) {
                g2.setPaint(this.getHandle().getFillPaint());
                g2.fill(shape);
                // dragging is static, so a drag on any binding handle hides the connecting lines
                // of all of them.
                if (!dragging) { // only draw binding when not dragging
                Spline pointer = new LineSpline(this.getHandle().getOwner().getObjectBounds().getCenter(), shape.getCenter());
                // The line from the owner's centre to the shape's centre is trimmed to start where
                // it leaves the owner's bounds and end where it first meets the shape.
                double t1 = SplineUtilities.lastIntersection(pointer, this.getHandle().getOwner().getObjectBounds());
                double t2 = SplineUtilities.firstIntersection(pointer, shape);
                pointer = pointer.getRescaledSpline(t1, t2);
                // The gradient runs from the stroke colour at the shape end to fully transparent
                // at the owner end.
                g2.setPaint(new GradientPaint(
                        pointer.getEnd().x(), pointer.getEnd().y(), this.getHandle().getStrokeColor(),
                        pointer.getStart().x(), pointer.getStart().y(), new Color(0, 0, 0, 0)
                    ));
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
                g2.draw(pointer);
                } // don't draw binding when dragging
                // and stroke the shape
                g2.setColor(this.getHandle().getStrokeColor());
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2.draw(shape);
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Shared by all instances; beginDrag sets it and endDrag clears it.
     */
    private static boolean dragging = false;

    public IHandle.IDrag drag() {
        return new IHandle.DragAdapter() {
            // Per-drag state captured in beginDrag: the offset from the pointer to the dragged
            // shape's centre, that shape in canvas coordinates, and the source before dragging
            // began.
            private SubxPoint dragOffset;
            private ISubxShape originalBounds;
            private QNodeCoordinate originalCoordinate;
            @Override
            public void beginDrag(SubxPoint point) {
                dragging = true;
                this.originalCoordinate = BindingHandleUI.this.getHandle().getSource();
                // Only the first shape from getBounds is dragged. It is moved into canvas
                // coordinates because drag points are canvas points.
                this.originalBounds = BindingHandleUI.this.getHandle().getOwner()
                    .getToCanvasTransform().createTransformedShape(BindingHandleUI.this.getBounds().get(0));
                XCanvasObjectUI ui = ((AbstractCanvasParentUI)BindingHandleUI.this.objectUI.getCanvasUI())
                    .findMember(point, BindingHandleUI.this.getHandle().getOwner().getCanvas().getCanvasObjects(),
                                BindingHandleUI.this.getHandle().getOwner(), true);
                if (ui instanceof AbstractMatrixCanvasObjectUI) {
                    // Get the cell coordinate and cell bounds
                    AbstractMatrixCanvasObjectUI<?> matrixUI = ObjectUtilities.cast(ui);
                    RowColumn cell = matrixUI.getModel().getRowColumnForPoint(
                            ui.getModel().transformFromCanvasToObjectCoordinates(point)
                        );
                    // When the press lands on a cell of a view with a QInternalFullProjection,
                    // that cell's bounds replace the handle's shape as the shape being dragged.
                    if (cell != null && matrixUI.getModel().getProjection() instanceof QInternalFullProjection) {
                        this.originalBounds = BindingHandleUI.this.getHandle().getOwner()
                            .getToCanvasTransform().createTransformedShape(BindingHandleUI.this.getCellBounds(matrixUI, cell, BindingHandleUI.this.getHandle().getOwner()));
                    }
                }
                // For example, a shape centred at (100, 50) pressed at (90, 45) gives an offset of
                // (10, 5).
                this.dragOffset = this.originalBounds.getCenter().subtract(point);
            }
            @Override
            public void canvasDrag(SubxPoint toPoint, boolean constrainAspect, List<XAlignmentMarker> alignments) {
                // Clear alignments
                alignments.clear();
                XAlignmentMarker dragMarker =
                    XAlignmentMarker.cFactory.create(BindingHandleUI.this.getHandle().getOwner().getCanvas(),
                                                     XAlignmentMarker.Type.BOTH
                                                     );
                // Calculate the actual drag location as a rectangle
                SubxAffineTransform transform = new SubxAffineTransform();
                // The two translations move the original shape so that its centre sits at toPoint
                // plus dragOffset. With the numbers above, dragging to (120, 60) centres it at
                // (130, 65).
                transform.translate(toPoint.x - this.originalBounds.getCenter().x,
                                    toPoint.y - this.originalBounds.getCenter().y
                                    );
                transform.translate(this.dragOffset.x, this.dragOffset.y);
                ISubxShape dragBounds = transform.createTransformedShape(this.originalBounds);
                // Update drop point marker alignment data
                dragMarker.setAlignmentMarkerPaint(BindingHandleUI.this.getHandle().getFillPaint());
                dragMarker.add(dragBounds);
                alignments.add(dragMarker);
                // Calculate the cell being targeted
                QNodeCoordinate coord = null;
                XCanvasObjectUI ui = ((AbstractCanvasParentUI)BindingHandleUI.this.objectUI.getCanvasUI())
                    .findMember(toPoint, BindingHandleUI.this.getHandle().getOwner().getCanvas().getCanvasObjects(),
                                BindingHandleUI.this.getHandle().getOwner(), true);
                if (ui instanceof AbstractMatrixCanvasObjectUI) {
                    // Get the cell coordinate
                    AbstractMatrixCanvasObjectUI<?> matrixUI = ObjectUtilities.cast(ui);
                    RowColumn cell = matrixUI.getModel().getRowColumnForPoint(
                            ui.getModel().transformFromCanvasToObjectCoordinates(toPoint)
                        );
                    // Only views with a QInternalFullProjection yield a node coordinate. Anywhere
                    // else coord stays null, and the code below then clears a source that was set.
                    if (cell != null && matrixUI.getModel().getProjection() instanceof QInternalFullProjection) {
                        QInternalFullProjection projection = (QInternalFullProjection) matrixUI.getModel().getProjection();
                        coord = projection.getNodeCoordinate(cell.row, cell.column);
                    }
                }
                // Add bounds of all original targets
                for (ISubxShape shape : BindingHandleUI.this.getBounds(this.originalCoordinate)) {
                    XAlignmentMarker cellMarker =
                        XAlignmentMarker.cFactory.create(BindingHandleUI.this.getHandle().getOwner().getCanvas(),
                                                         XAlignmentMarker.Type.BOTH
                                                         );
                    ISubxShape bounds = BindingHandleUI.this.getHandle().getOwner()
                        .getToCanvasTransform().createTransformedShape(shape);
                    cellMarker.setAlignmentMarkerPaint(PaintUtilities.adjustAlpha(Color.gray, 0.3));
                    cellMarker.add(bounds);
                    alignments.add(cellMarker);
                }
                // Change the source
                if (coord == null && BindingHandleUI.this.getHandle().getSource() != null ||
                    coord != null && !coord.isSameAs(BindingHandleUI.this.getHandle().getSource())) {
                    ((AbstractCanvasObject) BindingHandleUI.this.getHandle().getOwner()).boundsWillChange();
                    BindingHandleUI.this.getHandle().setSource(coord);
                    ((AbstractCanvasObject) BindingHandleUI.this.getHandle().getOwner()).boundsDidChange();
                }
            }

            @Override
            public void endDrag() {
                dragging = false;
            }
        };
    }

    @Override
    public BindingHandle getHandle() {
        return (BindingHandle)super.getHandle();
    }

    @Override
    public String getTooltip() {
        // An unbound handle gets the bind tooltip; a bound one has its source formatted into the
        // change-binding tooltip.
        if (this.getHandle().getSource() == null) {
            return Messages.getString("BindingHandleUI_BindCellTooltip");
        } else {
            return Printf.format(Messages.getString("BindingHandleUI_ChangeBindingTooltip"), this.getHandle().getSource());
        }
    }

    @Override
    public String getDragUndoName() {
        return Messages.getString("BindingHandleUI_UndoTransactionName");
    }
}
