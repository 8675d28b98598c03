/*
 * Registers the presentation view UI with the application's view UI lookup: it claims presentation
 * views and builds a new PresentationViewUI for each request. created recognizes objects of
 * exactly that class.
 */
package com.sytalin.presentation.ui.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.presentation.ui.api.QPresentationViewUI;
import com.sytalin.ui.api.view.IViewUIFactory;

public class PresentationViewUIFactory implements IViewUIFactory<QPresentationViewUI> {

    public boolean isFactoryForView(QDocumentView view) {
        return view instanceof QPresentationView;
    }

    /**
     * The model is not used; each call returns a new, unwired UI.
     */
    public QPresentationViewUI createUIForView(QDocumentView model) {
        return create();
    }

    public QPresentationViewUI create() {
        return new PresentationViewUI();
    }

    public boolean created(Object created) {
        // Compares exact classes, so a subclass of PresentationViewUI is not counted as created
        // here.
        if (created.getClass() == PresentationViewUI.class) {
            return true;
        }
        return false;
    }

    public String getLabel() {
        return "Presentation View UI Factory";
    }

    public Class<QPresentationViewUI> getProducedType() {
        return QPresentationViewUI.class;
    }

}
