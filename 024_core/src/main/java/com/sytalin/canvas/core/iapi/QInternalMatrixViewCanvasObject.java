/*
 * Internal matrix view contract that narrows the projection to QInternalFullProjection and allows
 * setting it with or without notification. Its Factory builds MatrixViewCanvasObject instances,
 * optionally attaching a projection with page breaks hidden.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QMatrixViewCanvasObject;
import com.sytalin.canvas.core.internal.MatrixViewCanvasObject;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.canvas.core.api.GenericCanvasObjectFactory;

public interface QInternalMatrixViewCanvasObject extends QMatrixViewCanvasObject, QInternalMatrixCanvasObject
{
    Factory cFactory = new Factory();

    /**
     * Covariant override that narrows the inherited getProjection result to the full projection
     * type.
     */
    QInternalFullProjection getProjection();

    void setProjection(QFullProjection projection, boolean fireNotification);

    class Factory extends GenericCanvasObjectFactory<QMatrixViewCanvasObject> implements QMatrixViewCanvasObject.Factory
    {
        /**
         * Private, so the shared cFactory is the only instance.
         */
        private Factory()
        {
            super(MatrixViewCanvasObject.class);
        }

        public QInternalMatrixViewCanvasObject create(QFullProjection projection)
        {
            MatrixViewCanvasObject viewObj = new MatrixViewCanvasObject();
            viewObj.setProjection(projection, true);
            // Called on getProjection() rather than on the argument, so it affects whichever
            // projection the object holds after setProjection.
            viewObj.getProjection().setShowingPageBreaks(false);
            return viewObj;
        }

        @Override
        public QInternalMatrixViewCanvasObject create()
        {
            return new MatrixViewCanvasObject();
        }
    }
}
