/*
 * Internal contract for canvas objects that show a matrix through a projection, joining the
 * component-model, formatting, clipboard and projection interfaces, with a listener that is told
 * when an edge's snap glue changes.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;

public interface QInternalMatrixCanvasObject
        extends IComponentModelCanvasObject, IFormatable, QMatrixCanvasObject, IHasProjection, IDataFlavorContributor
{

    interface Listener extends IListener
    {
        void matrixCanvasObjectSnapGlueChanged(QInternalMatrixCanvasObject sender, boolean aHorizontalEdge);
    }

    /**
     * No-op Listener implementation, so subclasses override only the callbacks they need.
     */
    class ListenerAdapter implements Listener
    {
        public void matrixCanvasObjectSnapGlueChanged(QInternalMatrixCanvasObject sender, boolean aHorizontalEdge)
        {
        }
    }

    /**
     * The boolean selects which edge's snap glue is returned; the listener reports the edge with
     * its own boolean flag.
     */
    MatrixSnapGlue getMatrixSnapGlue(boolean top);

    QInternalProjection getProjection();
}
