/*
 * Script wrapper for a matrix view canvas object on a presentation view; it only fixes the wrapped
 * type, and its behaviour is inherited from AbstractProjectedCanvasObjectImpl.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.canvas.core.iapi.QInternalMatrixViewCanvasObject;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.scripting.core.sapi.MatrixCanvasObject;

public class MatrixCanvasObjectImpl extends AbstractProjectedCanvasObjectImpl<QInternalMatrixViewCanvasObject> implements MatrixCanvasObject {

    public MatrixCanvasObjectImpl(QPresentationView view, QInternalMatrixViewCanvasObject obj) {
        super(view, obj);
    }
}
