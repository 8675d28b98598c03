package com.sytalin.core.iapi.view;

import com.sytalin.core.api.view.QDocumentView;

/**
 * Marker interface for document views that manage themselves. It declares nothing beyond
 * QDocumentView.
 */
public interface QSelfManagedView extends QDocumentView {
}
