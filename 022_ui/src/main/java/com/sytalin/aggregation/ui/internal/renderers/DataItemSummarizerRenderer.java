/*
 * Measures, paints and builds tooltips for cells of the summarization row. Cells that getDataItem
 * maps to an item are drawn with the shared summarizer label, or with a centred no-summary message
 * when a row field is quantized. All other cells fall back to the grid's default sizing and
 * painting.
 */
package com.sytalin.aggregation.ui.internal.renderers;

import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Paints the DataItem settings.
 * 
 */
public class DataItemSummarizerRenderer extends AbstractDataItemRenderer<QItemDescriptorContext> implements ICellRenderer<QItemDescriptorContext> {
    public int getPreferredHeight(QItemDescriptorContext cellContext, int width, QRenderContext<QItemDescriptorContext> context) {
        QDataItem item = getDataItem(cellContext);

        if (item!=null) {
            // Binds the label to the item first, since updateValue sets the text the preferred
            // size is measured from; getPreferredWidth does the same.
            setCurrent(item);
            Dimension d = label.getPreferredSize();
            return d.height;
        } else {
            return context.getPreferredHeight(cellContext, width);
        }
    }

    public int getPreferredWidth(QItemDescriptorContext cellContext, int height, QRenderContext<QItemDescriptorContext> context) {
        QDataItem item = getDataItem(cellContext);

        if (item!=null) {
            setCurrent(item);
            Dimension d = label.getPreferredSize();
            return d.width;
        } else {
            return context.getPreferredWidth(cellContext, height);
        }
    }

    public void getTooltipText(Point p, StringBuilder text, QItemDescriptorContext cellContext, Rectangle cellBounds) {
        QDataItem item = getDataItem(cellContext);
        // Unlike sizing and painting, tooltips also cover other cells whose target node is a data
        // item, through a direct lookup that ignores the descriptor and licensing gates.
        if (item==null) {
            item = cellContext.getTargetNode().getInterface(QDataItem.class);
        }
        if (item!=null) {
            buildToolTip(text, item);
        }
    }

    public ICellPainter<QItemDescriptorContext> copy() {
        return new DataItemSummarizerRenderer();
    }

    @Override
    public void paintContents(Graphics graphics, Rectangle rect, QItemDescriptorContext cellContext, QRenderContext<QItemDescriptorContext> context) {
        QDataItem item = getDataItem(cellContext);

        if (item!=null) {
            if (canSummarize(cellContext)) {
                setCurrent(item);
                // Paints through a child Graphics whose origin is the cell's corner, disposed in
                // finally so it is released even if painting throws.
                Graphics labelGraphics = graphics.create(rect.x, rect.y, rect.width, rect.height);
                try {
                    label.setBounds(rect);
                    label.doLayout();
                    label.paint(labelGraphics);
                } finally {
                    labelGraphics.dispose();
                }
            } else {
                graphics.setColor(cDefaultColor);
                // a row field is grouped, so no summary is available
                SubxPlainTextCell.renderSingleLine(graphics, Messages.getString("DataItemRenderer_NOSummaryLabel"), cDefaultFont, rect, Alignment.HorizontalAlignment.Center, Alignment.VerticalAlignment.Middle);
            }
        } else {
            super.paintContents(graphics, rect, cellContext, context);
        }
    }
}
