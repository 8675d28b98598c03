/*
 * Tooltip-only renderer for any node cell. Sizing and painting go to the grid's defaults, and the
 * tooltip describes the data item behind the cell's target node when there is one.
 */
package com.sytalin.aggregation.ui.internal.renderers;

import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Provides tooltips for DataItems.
 * 
 */
public class DataItemTipRenderer extends AbstractDataItemRenderer<QNodeContext> implements ICellRenderer<QNodeContext> {
    public int getPreferredHeight(QNodeContext cellContext, int width, QRenderContext<QNodeContext> context) {
        return context.getPreferredHeight(cellContext, width);
    }

    public int getPreferredWidth(QNodeContext cellContext, int height, QRenderContext<QNodeContext> context) {
        return context.getPreferredWidth(cellContext, height);
    }

    public void getTooltipText(Point p, StringBuilder text, QNodeContext cellContext, Rectangle cellBounds) {
        // Looks the item up directly rather than through getDataItem, so it applies whatever the
        // cell's descriptor is; licensing is still checked inside buildToolTip.
        QDataItem item = cellContext.getTargetNode().getInterface(QDataItem.class);
        if (item!=null) {
            buildToolTip(text, item);
        }
    }

    public ICellPainter<QNodeContext> copy() {
        return new DataItemTipRenderer();
    }
}
