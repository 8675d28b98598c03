package com.sytalin.canvas.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.canvas.core.iapi.XCanvasEnvironment;

/**
 * AbstractViewCanvasEnvironment provides base canvas methods to model features on the given view.
 */
public abstract class AbstractViewCanvasEnvironment implements XCanvasEnvironment {

    /**
     * The view that the environment is representing
     */
    protected QDocumentView view;

    /**
     * Constructor
     *
     * @param view the view to watch
     */
    protected AbstractViewCanvasEnvironment(QDocumentView view) {
        this.view = view;
    }

    public boolean isForeignEnvironment(XCanvasEnvironment otherEnvironment) {
        // Another view environment is foreign when its model document is a different instance. Any
        // environment that is not a view environment is always foreign.
        if ((otherEnvironment instanceof AbstractViewCanvasEnvironment)) {
            if (view.getModelDocument() != ((AbstractViewCanvasEnvironment)otherEnvironment).view.getModelDocument()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * @return the model document of this environment
     */
    public QModelDocument getModelDocument() {
        return view.getModelDocument();
    }
}
