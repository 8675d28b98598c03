/*
 * Draws a canvas object's handle and answers hit tests, repaint bounds and the cursor to show over
 * it. paint maps the handle's object-space shape into canvas coordinates through the owner's
 * transform, then fills and strokes it. contains and getObjectRepaintBounds both use a slightly
 * enlarged copy of that shape. For bounded resize handles on resizable owners, getCursor picks a
 * resize cursor angle from the handle type and adds the canvas rotation.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.iapi.BoundedResizeHandle;
import com.dornelix.canvas.core.iapi.CanvasUtilities;
import com.dornelix.canvas.ui.api.IHandleUI;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.iapi.gradient.Cursors;

import java.awt.Cursor;
import java.awt.Graphics2D;

/**
 * Default implementation of {@link IHandleUI}.
 */

public class AbstractHandleUI implements IHandleUI
{
    /**
     * Always holds an XInternalCanvasObjectUI, because setObjectUI casts on assignment.
     */
    protected XInternalCanvasObjectUI objectUI;
    private IHandle handle;

    public AbstractHandleUI()
    {
        super();
    }

    public AbstractHandleUI(IHandle handle, XCanvasObjectUI objectUI)
    {
        setHandle(handle);
        setObjectUI(objectUI);
    }

    public void setHandle(IHandle handle)
    {
        this.handle = handle;
    }

    public void setObjectUI(XCanvasObjectUI objectUI)
    {
        // A UI that is not an XInternalCanvasObjectUI throws ClassCastException here, while null
        // is stored as is.
        this.objectUI = (XInternalCanvasObjectUI)objectUI;
    }

    public IHandle getHandle()
    {
        return handle;
    }

    public void paint(Graphics2D g)
    {
        // Hidden handles draw nothing, but contains and the repaint bounds still report their
        // shape.
        if (!handle.isShowHandle())
        {
            return;
        }
        // The handle shape is kept in object space, so it must go through the owner's to-canvas
        // transform before it matches the graphics coordinates.
        ISubxShape shape = handle.getOwner().getToCanvasTransform().
                        createTransformedShape(handle.getObjectShape());

        // The fill comes first and the stroke second, so the outline is drawn over the filled
        // area.
        g.setPaint(handle.getFillPaint());
        g.fill(shape);
        g.setColor(handle.getStrokeColor());
        g.draw(shape);
    }

    public boolean contains(SubxPoint point)
    {
        return getObjectBounds().contains(point);
    }

    public SubxRectangle getObjectRepaintBounds()
    {
        return getObjectBounds().getBounds2D();
    }

    private ISubxShape getObjectBounds()
    {
        ISubxShape shape = handle.getObjectShape();

        // The larger of the two ratios grows the shape by at least one unit on each axis. For a 4
        // by 8 shape the ratios are 1.25 and 1.125, so the scale is 1.25 and the result is 5 by
        // 10.
        double scale = Math.max((shape.getWidth() + 1) / shape.getWidth(), (shape.getHeight() + 1) / shape
                .getHeight());
        SubxAffineTransform t = new SubxAffineTransform();
        // Translating to the center, scaling, and translating back scales about the center, so the
        // enlarged shape stays centered on the original.
        t.translate(shape.getCenter().x, shape.getCenter().y);
        t.scale(scale, scale);
        t.translate(-shape.getCenter().x, -shape.getCenter().y);
        return t.createTransformedShape(shape);
    }

    public Cursor getCursor()
    {
        Cursor ret = null;
        // Any other handle, or an owner whose size cannot be set, gets a null cursor.
        if (this.handle instanceof BoundedResizeHandle && handle.getOwner().canSetObjectSize())
        {
            double angle = 0d;
            // Types not listed here keep angle 0.
            switch (((BoundedResizeHandle)handle).getType())
            {
            case TopLeft:
            case BottomRight:
            {
                angle = Math.PI / 4;
                break;
            }
            case Top:
            case Bottom:
            {
                angle = Math.PI / 2;
                break;
            }
            case TopRight:
            case BottomLeft:
            {
                angle = Math.PI * 3 / 4;
                break;
            }
            }
            // The canvas rotation is added so the resize arrow stays aligned with the handle on a
            // rotated canvas.
            ret = Cursors.getRotatedResizeCursor(angle
                            + CanvasUtilities.cInstance.getCanvasRotation(this.handle.getOwner()).getRadians());
        }
        return ret;
    }

    public String getTooltip()
    {
        return null;
    }

    public String getDragUndoName()
    {
        return Messages.getString("AbstractHandleUI_DefaultHandleDragMessage");
    }
}
