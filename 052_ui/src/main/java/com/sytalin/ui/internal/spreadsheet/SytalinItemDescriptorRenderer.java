/*
 * Paints item descriptor header cells, keeping the parent's sizing, background and tooltip
 * behaviour. The text color always comes from the format's foreground color and never from a
 * category number format. The sort and sigma icons are placed and reserved exactly as in the
 * parent renderer.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.render.internal.general.TextRenderer;
import com.sytalin.ui.internal.grid.MatrixGridHeaderComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Renders item descriptor header cells, including the sort and summary icons.
 *
 * @see          SytalinHeaderRenderer
 */

public class SytalinItemDescriptorRenderer
        extends SytalinHeaderRenderer<QItemDescriptorContext> {

    /**
     * The text color depends only on the selected, highlighted and printing states of the format.
     */
    @Override
    public void paintContents(
            Graphics graphics,
            Rectangle cellRect,
            QItemDescriptorContext cellContext,
            QRenderContext<QItemDescriptorContext> renderContext) {
        QFormat.Single format =
                cellContext.getFormat();
        String value = cellContext.getStringValue();

        Color color =
                FormatUtilities.getForegroundColor(
                        cellContext.getFormat(),
                        cellContext.isSelected(),
                        cellContext.isHighlit(),
                        cellContext.isPrinting()
                );

        // The 2-pixel inset on each side matches the parent's width measurement.
        Rectangle textRect =
                new Rectangle(
                        cellRect.x + 2, cellRect.y, cellRect.width - 4, cellRect.height);
        QAxisNode<?> stack =
                cellContext.getAxisNode();

        // The sort indicator is painted here; a component that does not want it
        // shown should not use the standard painting methods.
        int iconWidth = 0;

        if (stack != null) {
            if (renderContext.getComponent() instanceof MatrixGridHeaderComponent) {
                MatrixGridHeaderComponent grid =
                        (MatrixGridHeaderComponent) renderContext.getComponent();
                Icon sortIcon = grid.getSortIcon(stack);

                if (sortIcon != null) {
                    // The sort icon is anchored to the cell's bottom-right corner.
                    int y = cellRect.y + cellRect.height - sortIcon.getIconHeight();
                    int x = cellRect.x + cellRect.width - sortIcon.getIconWidth();
                    sortIcon.paintIcon(
                            renderContext.getComponent(), graphics, x, y);
                    iconWidth = sortIcon.getIconWidth();
                }

            }

            // The cast assumes a QInternalNode; a summary item gets the sigma icon at the top
            // right, 2 pixels in from the edges.
            QInternalNode node =
                    (QInternalNode) stack.getNode();

            if (node.isSummaryItem()) {
                int x = cellRect.x + cellRect.width -
                        Images.cSigmaMiniIcon.getIconWidth() - 2;
                int y = cellRect.y + 2;

                Images.cSigmaMiniIcon.paintIcon(
                        renderContext.getComponent(), graphics, x, y);
                // The text gives up only the wider icon slot, since both icons share the
                // right-hand column; with a sort icon of 10 and a sigma icon of 8, 10 pixels are
                // reserved.
                iconWidth = Math.max(iconWidth,
                        Images.cSigmaMiniIcon.getIconWidth() + 2);
            }

        }

        graphics.setColor(color);

        // Render the text
        Rectangle constrainedRect = (Rectangle) textRect.clone();
        // Narrowing the clone keeps textRect unchanged.
        constrainedRect.width -= iconWidth;
        TextRenderer.renderText(graphics,
                value, format, constrainedRect, cellContext.getAutomaticAlignment());

        // The render context paints last, over the text and icons.
        renderContext.paintContents(graphics, cellRect, cellContext);
    }
}
