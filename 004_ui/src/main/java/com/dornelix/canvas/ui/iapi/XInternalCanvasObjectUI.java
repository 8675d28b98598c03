/*
 * Declares the internal view of one canvas object. It links to its canvas UI, canvas component,
 * parent and model, gives cursors and tooltips for a mouse position, exposes canvas, parent and
 * object bounds, and supports forced painting.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.Cursor;
import java.awt.Graphics2D;

public interface XInternalCanvasObjectUI extends XCanvasObjectUI {

    XInternalCanvasUI getCanvasUI();

    XInternalCanvasComponent getCanvasComponent();

    Cursor getInteractionCursor(SubxPoint mouseLocation);

    Cursor getLayoutCursor(SubxPoint mouseLocation);

    XInternalCanvasParentUI getParent();

    SubxRectangle getCanvasBounds();

    SubxRectangle getParentBounds();

    SubxRectangle getObjectBounds();

    String getToolTipText(SubxMouseEvent event);

    XInternalCanvasObject getModel();

    void forcePaint(Graphics2D g2d);

    /**
     * Takes the public object type, while getModel returns the internal one.
     */
    void setModel(XCanvasObject newObject);
}
