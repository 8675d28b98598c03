package com.dornelix.canvas.ui.internal.handler;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.ui.api.IDragLayerPainter;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

/**
 * The Class SelectionHandler.
 */
public class SelectionHandler implements IDragHandler, IDragLayerPainter {

    /** The canvas component. */
    CanvasComponent canvasComponent;

    /** The anchor. */
    SubxPoint anchor;

    /** The end. */
    SubxPoint end;

    /**
     * Instantiates a new selection handler.
     *
     * @param parent
     *            the parent
     */
    public SelectionHandler(CanvasComponent parent) {
        canvasComponent = parent;
    }

    /**
     * Begin drag.
     *
     * @param e
     *            the e
     */
    public void beginDrag(SubxMouseEvent e) {
        anchor = e.getPoint();
        // end starts equal to anchor, so the first rectangle has zero size.
        end = anchor;
    }

    /**
     * Drag.
     *
     * @param e
     *            the e
     */
    public void drag(SubxMouseEvent e) {
        /* Repaint the bounding rect. */
        canvasComponent.getCanvasUI().repaint(getBoundingRectangle());
        end = e.getPoint();
        // The old area is repainted before end changes and the new one after, so a shrinking band
        // leaves no trace.
        canvasComponent.getCanvasUI().repaint(getBoundingRectangle());
    }

    /**
     * Gets the min x.
     *
     * @return the min x
     */
    private int getMinX() {
        // Coordinates are truncated to int here.
        return (int) Math.min(anchor.x, end.x);
    }

    /**
     * Gets the max x.
     *
     * @return the max x
     */
    private int getMaxX() {
        return (int) Math.max(anchor.x, end.x);
    }

    /**
     * Gets the min y.
     *
     * @return the min y
     */
    private int getMinY() {
        return (int) Math.min(anchor.y, end.y);
    }

    /**
     * Gets the max y.
     *
     * @return the max y
     */
    private int getMaxY() {
        return (int) Math.max(anchor.y, end.y);
    }

    /**
     * Gets the bounding rectangle.
     *
     * @return the bounding rectangle
     */
    protected SubxRectangle getBoundingRectangle() {
        if (anchor != null) {
            // Normalized so width and height are never negative in any drag direction. For
            // example, anchor (50, 40) and end (20, 70) give (20, 40, 30, 30).
            return new SubxRectangle(getMinX(), getMinY(), getMaxX() - getMinX(), getMaxY()
                    - getMinY());
        } else {
            // Before any drag has begun, an empty rectangle at the origin is returned.
            return new SubxRectangle(0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * End drag.
     *
     * @param e
     *            the e
     */
    public void endDrag(SubxMouseEvent e) {
        end = e.getPoint();
        SubxRectangle rect = getBoundingRectangle();
        // A rectangle with zero width or height, such as a plain click, selects nothing and leaves
        // the selection as it was.
        if (rect.width > 0 && rect.height > 0) {
            XInternalCanvasParent model = (XInternalCanvasParent) canvasComponent.getCurrentTool()
                    .getParent().getModel();
            // The band is in canvas coordinates and is converted into the model's parent
            // coordinates before hit testing.
            Shape shape = model.getFromCanvasTransform().createTransformedShape(rect);
            List<XInternalCanvasObject> objects = model.getCanvasObjectsInside(shape);
            boolean first = true;
            for (XCanvasObject object : objects) {
                // The second argument is false only for the first object found and true for every
                // later one.
                canvasComponent.getCanvasUI().select(object, !first, false);
                first = false;
            }
        }
    }

    /**
     * Cancel drag.
     */
    public void cancelDrag() {
    }

    /**
     * {@inheritDoc}
     *
     * @see com.dornelix.canvas.ui.iapi.IDragLayerPainter#paintInDragLayer(java.awt.Graphics2D)
     */
    public void paintInDragLayer(Graphics2D g) {
        if (anchor != null) {
            SubxRectangle rect = getBoundingRectangle();
            // A drawn outline covers width+1 by height+1 pixels, so shrinking by one keeps it
            // inside the area that drag repaints.
            rect.width -= 1;
            rect.height -= 1;
            // The copy keeps color and stroke changes out of the caller's Graphics. It is disposed
            // in finally even if drawing fails.
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setColor(Color.GRAY);
                // One-pixel dashed line, 2 on and 3 off.
                g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
                        new float[] { 2, 3 }, 0));
                g2.draw(rect);
            } finally {
                g2.dispose();
            }
        }
    }
}
