/*
 * Supplies the project browser's row for presentation views, shown with the presentation icon.
 * isComponentFor accepts a browser node only when it is a view node whose view model is a
 * presentation view. The tooltip checks whether the node's view model adapts to the
 * collapsed-notification interface. If it does and some items are hidden, it returns an HTML
 * notice built from a localized message. In every other case it falls back to the inherited
 * tooltip.
 */
package com.sytalin.presentation.ui.internal;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.ui.iapi.view.BrowserViewNodeUI;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import javax.swing.Icon;

public class BrowserPresentationNodeUI extends BrowserViewNodeUI {

    /**
     * Both checks are needed: document nodes that are not view nodes, and view nodes holding other
     * kinds of view, are left to other node UIs.
     */
    public boolean isComponentFor(QModelDocumentNode node) {
        if (node instanceof QViewNode) {
            QViewNode viewNode = (QViewNode) node;
            if (viewNode.getViewModel() instanceof QPresentationView) {
                return true;
            }
        }
        return false;
    }

    public Icon getBaseIcon() {
        return Images.cPresentationIcon;
    }

    /**
     * Shows a notice when the view has hidden items, otherwise the default tooltip.
     */
    @Override
    public String getTooltip() {
        // The view model is adapted rather than cast, so models that do not offer the hidden-items
        // interface yield null and get the ordinary tooltip.
        IHasCollapsedNotification view = AdaptableUtilities.getInterface(getNode().getViewModel(),
                IHasCollapsedNotification.class);
        if (view != null) {
            boolean hasCollapsedItems = view.hasHiddenItems();
            if (hasCollapsedItems) {
                StringBuilder builder = new StringBuilder();
                // The leading "<html>" makes Swing render the tooltip text as HTML.
                builder.append("<html>");
                builder.append("<div>");
                builder.append(Messages.getString("BrowserPresentationNodeUI_SuppressedItemIndicator0"));
                builder.append("</div>");
                return builder.toString();
            }
        }

        // Reached when the model cannot report hidden items or has none.
        return super.getTooltip();
    }
}
