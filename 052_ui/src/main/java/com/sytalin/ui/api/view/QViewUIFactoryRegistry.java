package com.sytalin.ui.api.view;

import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.factory.IFactoryRegistry;

/**
 * Picks a registered factory for a document view; createUI returns null when none matches.
 */
public interface QViewUIFactoryRegistry
extends IFactoryRegistry<IViewUI> {
    /**
     * @param view
     * @return an appropriate view UI for the QDocumentView passed in, or
     *           null if no such exists
     */
    public IViewUI createUI(QDocumentView view);
}
