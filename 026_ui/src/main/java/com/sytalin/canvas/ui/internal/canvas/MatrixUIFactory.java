/*
 * Builds a MatrixCanvasObjectUI through GenericFactory's class-based creation, but only for
 * matrix-view canvas objects. createUIFor returns null for any other canvas object.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.api.QMatrixViewCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class MatrixUIFactory extends GenericFactory<MatrixCanvasObjectUI> implements ICanvasObjectUIFactory<MatrixCanvasObjectUI> {   
    
    public MatrixUIFactory() {
        super(MatrixCanvasObjectUI.class);
    }

    
    @Override
    public MatrixCanvasObjectUI createUIFor(XCanvasObject object) {
        if (object instanceof QMatrixViewCanvasObject) {
            return create();
        } else {
            return null;
        }
    }

}
