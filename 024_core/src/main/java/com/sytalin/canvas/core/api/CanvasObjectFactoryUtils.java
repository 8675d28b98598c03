/*
 * Creates canvas objects from two kinds of view node and adds them to a target canvas. Matrix
 * views get an internal matrix-view object that holds a clone of their projection. Custom views
 * must supply an IViewToCanvasViewConverter, and the component it returns is wrapped in a
 * custom-component object. Both paths name the object with the same message format around the
 * node's full name, add it to the canvas, and then set its location.
 */
package com.sytalin.canvas.core.api;

import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.core.api.view.QCustomView;
import com.sytalin.core.api.view.QMatrixView;
import com.dornelix.canvas.core.api.ICustomCanvasComponent;
import com.dornelix.canvas.core.api.QCustomComponentCanvasObject;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.Printf;

public class CanvasObjectFactoryUtils {
    public static void createMatrixViewCanvasObject(XCanvas inTargetCanvas, QMatrixView inSelectionExtender, SubxPoint inPoint) {
        QInternalMatrixViewCanvasObject object = QInternalMatrixViewCanvasObject.cFactory.create();
        object.setProjection(inSelectionExtender.getProjection().clone(), true);
        // Page breaks are switched off on the object's projection, which was set from a clone of
        // the view's projection.
        object.getProjection().setShowingPageBreaks(false);
        object.setName(Printf.format(Messages.getString("CanvasObjectFactoryUtils_ViewNameFormat"), new Object[] { inSelectionExtender.getFullName() })); //$NON-NLS-1$
        inTargetCanvas.addCanvasObject(object);
        object.setLocation(inPoint);
    }

    public static void createCustomViewCanvasObject(XCanvas inTargetCanvas, QCustomView inCustomNode, SubxPoint inPoint) {
        IViewToCanvasViewConverter converter =
            inCustomNode.getInterface(IViewToCanvasViewConverter.class);

        // Without a converter the method throws before it creates anything, so the canvas is left
        // unchanged.
        if(converter == null) {
            throw new OperationFailedException(Printf.format(Messages.getString("CanvasObjectFactoryUtils_ErrorMsg"), new Object[]{inCustomNode.getFullName()})); //$NON-NLS-1$
        }

        ICustomCanvasComponent cv = converter.convertView(inCustomNode.getView());
        QCustomComponentCanvasObject object = QCustomComponentCanvasObject.cFactory.create(cv);

        object.setName(Printf.format(Messages.getString("CanvasObjectFactoryUtils_ViewNameFormat"), new Object[] { inCustomNode.getFullName() })); //$NON-NLS-1$
        inTargetCanvas.addCanvasObject(object);
        object.setLocation(inPoint);
    }
}
