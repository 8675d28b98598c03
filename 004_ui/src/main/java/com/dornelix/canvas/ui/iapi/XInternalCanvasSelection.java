/*
 * Internal selection contract in which each change is a create method that returns a selection,
 * plus clipboard flavor and context-name constants.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.ui.api.XCanvasSelection;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

public interface XInternalCanvasSelection extends XCanvasSelection {

    /**
     * All "canvas objects" flavor
     **/
    static DataFlavor cCanvasObjectsFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + ClipboardCanvas.class.getName(), "application/x-java-jvm-local-objectref");

    static String cCanvasContext = "Canvas";

    XInternalCanvasUI getCanvasUI();

    XInternalCanvasSelection createViaAddSelected(XCanvasObject uiObject);

    XInternalCanvasSelection createViaRemoveSelected(XCanvasObject uiObject);

    XInternalCanvasSelection createViaAddingAll(List<? extends XCanvasObject> uiObjects);

    XInternalCanvasSelection createByClearing();
}
