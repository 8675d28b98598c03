/*
 * Browser node UI for chart grid views: it claims view nodes whose view model is a chart grid
 * view, supplies their icon, and swaps the default tooltip for a hidden-items notice when the view
 * reports items it does not show.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.ui.iapi.view.BrowserViewNodeUI;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import javax.swing.Icon;

public class ChartGridBrowserUI extends BrowserViewNodeUI
{
    public boolean isComponentFor(QModelDocumentNode node)
    {
        if (node instanceof QViewNode)
        {
            QViewNode viewNode = (QViewNode) node;
            if (viewNode.getViewModel() instanceof QChartGridView)
                return true;
        }
        return false;
    }
    
    public Icon getBaseIcon()
    {
        return Images.instance().getIcon("chartgrid.png");
    }
    
    @Override
    public String getTooltip()
    {
        // Views that cannot be adapted to IHasCollapsedNotification, or that report no hidden
        // items, keep the default tooltip; the leading html tag makes Swing render the notice as
        // HTML.
        IHasCollapsedNotification view = 
            AdaptableUtilities.getInterface(getNode().getViewModel(),
                    IHasCollapsedNotification.class);
            if (view != null)
            {
                boolean hasCollapsedItems = view.hasHiddenItems();
                if (hasCollapsedItems)
                {
                    StringBuilder builder = new StringBuilder();
                    builder.append("<html>");
                    builder.append("<div>");
                    builder.append(Messages.getString("ChartGridBrowserUI_SuppressedItemIndicator0"));
                    builder.append("</div>");
                    return builder.toString();
                }
            }
        return super.getTooltip();
    }
}
