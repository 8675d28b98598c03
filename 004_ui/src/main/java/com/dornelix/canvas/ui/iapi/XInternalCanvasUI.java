/*
 * Top-level internal canvas UI contract that joins the public canvas UI with the internal parent
 * view. It covers the selection, object-view lookup with optional creation, line anchors,
 * operation and UI contexts, gridline and page-break overrides, pasting at a point and alignment
 * markers.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.ui.iapi.role.ISessionProvider;

import java.util.List;

public interface XInternalCanvasUI extends XCanvasUI, XInternalCanvasParentUI {

    XInternalCanvasSelection getCanvasSelection();

    XInternalCanvas getCanvas();

    XInternalCanvasObjectUI getObjectUI(XCanvasObject object);

    /**
     * The flag chooses whether lookup may create a view for an object that has none.
     */
    XInternalCanvasObjectUI getObjectUI(XCanvasObject object, boolean create);

    XLinePoint getAnchor(SubxPoint location, XInternalLine line);

    void setOperationContext(IOperationContext operationContext);

    IAdaptable getUIContext();

    /**
     * Takes the nested Context type, while getUIContext returns it only as IAdaptable.
     */
    void setUIContext(Context context);

    void forceShowGridlines(Boolean value);

    void forceShowPageBreaks(Boolean value);

    void pasteCanvasObjects(ClipboardCanvas clipboardCanvas, SubxPoint point);

    /**
     * Combines adaptable lookup, operation context and session provider in one type, so a single
     * object can serve all three roles for the UI.
     */
    public static interface Context extends IAdaptable, IOperationContext, ISessionProvider {
    }

    void actionContextChanged();

    void clearAlignments();

    void setAlignmentMarkers(List<XAlignmentMarker> alignmentMarkers);
}
