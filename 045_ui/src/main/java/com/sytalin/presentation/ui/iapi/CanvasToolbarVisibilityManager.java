/*
 * Stores a per-document flag for hiding canvas toolbars. Setting it also makes every open
 * presentation view of that document refresh its object interaction property.
 */
package com.sytalin.presentation.ui.iapi;

import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.presentation.ui.internal.PresentationViewUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.QTabView;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Objects;

public class CanvasToolbarVisibilityManager
{
    public static final XAnonymousProperty<Boolean> HIDE_TOOLBARS = XAnonymousProperty.cFactory.get("show-canvas-toolbars", Boolean.class, true, false);

    public static boolean isHideToolbars(QModelDocumentFrame frame)
    {
        // Only a stored Boolean.TRUE counts as hidden; a null frame, a missing document or an
        // unset value all read as false.
        return (frame != null && frame.getDocument() != null && frame.getDocument().get(HIDE_TOOLBARS) == Boolean.TRUE);
    }

    public static void setHideToolbars(QModelDocumentFrame frame, boolean hide)
    {
        // Needs a non-null frame and document. After storing, views with no UI found are dropped,
        // and the rest are cast to PresentationViewUI.
        frame.getDocument().set(HIDE_TOOLBARS, hide);
        
        // update UIs for all presentation views
        CollectionUtilities.restrict(frame.getDocument().getViews(), QPresentationView.class)
            .map(v -> frame.findUIForView(v, false))
            .filter(Objects::nonNull)
            .map(QTabView::getView)
            .map(PresentationViewUI.class::cast)
            .forEach(PresentationViewUI::updateObjectInteractionProperty);
    }
}
