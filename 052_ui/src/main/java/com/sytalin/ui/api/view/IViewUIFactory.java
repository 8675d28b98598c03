package com.sytalin.ui.api.view;

import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.factory.IFactory;

public interface IViewUIFactory<T extends IViewUI>
extends IFactory<T> {
    /**
     * Do not create a view ui object here since it may turn out that we cannot create it.
     * 
     * @param view the QDocumentView for which the ViewUI will be built.
     * @return true if the QViewUIFactory can create a ViewUI for the QDocumentView
     */
    public boolean isFactoryForView(QDocumentView view);

    /**
     * Call this only after isFactoryForView returned true for the same view.
     */
    public T createUIForView(QDocumentView view);
}
