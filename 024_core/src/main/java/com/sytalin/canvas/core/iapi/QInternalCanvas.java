/*
 * Internal canvas contract layered on the public QCanvas, adding wiring to a QInternalModel and an
 * XInternalCanvas, activation, slicer control and access to the matrix canvas objects. Its nested
 * Factory backs the shared cFactory, and every create variant yields a SytalinCanvas, either built
 * directly from a QModel or through the generic no-argument path.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.internal.SytalinCanvas;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

public interface QInternalCanvas extends QCanvas
{
    Factory cFactory = new Factory();

    /**
     * Permission over QCanvas that governs interaction with IInteractionCanvasObject instances;
     * the string is its description.
     */
    XPermission<QCanvas, IInteractionCanvasObject> cCanInteract = XPermission.cFactory.create(QCanvas.class,
            IInteractionCanvasObject.class, "Interact with object");

    void setModel(QInternalModel model);

    void setCanvas(XInternalCanvas canvas);

    XInternalCanvas getXCanvas();

    List<QInternalMatrixCanvasObject> getMatrixViewObjects();

    /**
     * The covariant return type lets callers clone without casting back to QInternalCanvas.
     */
    QInternalCanvas clone();

    void activate();

    void deactivate();

    QInternalCategorySlicer getSlicer();

    QInternalModel getModel();

    boolean isSlicerEnabled();

    /**
     * Paired with isSlicerEnabled above.
     */
    void setSlicerEnabled(boolean aEnabled);

    List<? extends XCanvasObject> getCanvasObjects();

    boolean canAddMatrixToCanvas(QMatrix matrix);

    QCanvasEnvironment getCanvasEnvironment();

    class Factory extends GenericFactory<QCanvas> implements QCanvas.Factory
    {
        Factory()
        {
            // Registers SytalinCanvas as the class the generic create() builds.
            super(SytalinCanvas.class);
        }

        /**
         * Narrows the QCanvas.Factory return type to QInternalCanvas, which compiles only because
         * SytalinCanvas implements it.
         */
        @Override
        public QInternalCanvas create(QModel model)
        {
            return new SytalinCanvas(model);
        }

        /**
         * The one-argument create leaves the slicer choice to SytalinCanvas's single-argument
         * constructor.
         */
        public QInternalCanvas create(QModel model, boolean useSlicer)
        {
            return new SytalinCanvas(model, useSlicer);
        }

        @Override
        public QInternalCanvas create()
        {
            // This cast holds only while the generic factory builds the SytalinCanvas class
            // passed to the constructor.
            return (QInternalCanvas) super.create();
        }
    }

}
