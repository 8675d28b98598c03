/*
 * Measures and paints axis header cells. Size comes from the text in the format's font, plus room
 * for a sort icon supplied by a MatrixGridHeaderComponent and a sigma icon for summary items.
 * Painting fills the format's background, draws the icons against the cell's right edge, and draws
 * the text in the remaining inset rectangle. Text is colored by the category's item number format
 * when category item formats are enabled and one applies, else by the format's foreground. Each
 * paint step finishes by calling the same step on the render context; the renderer holds no
 * fields, so copy returns itself.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.SpreadsheetGridRenderer;
import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.internal.general.Images;
import com.sytalin.render.internal.general.TextRenderer;
import com.sytalin.ui.internal.grid.MatrixGridHeaderComponent;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Renders x or y header rows/columns, including the sort and summary icons.
 */
public class SytalinHeaderRenderer<C extends QNodeContext>
        implements ICellRenderer<C> {

    /**
     * Concrete binding of the renderer for plain node contexts.
     */
    public static class NodeRenderer extends SytalinHeaderRenderer<QNodeContext> {
    }

    /**
     * Returns the fallback empty width when there is no Graphics or no axis node. Otherwise the
     * result is text width plus 4 for insets plus one icon slot. Example: text 50, sort icon 10,
     * sigma icon 8 gives 50 + 4 + max(10, 8 + 2) = 64.
     */
    @Override
    public int getPreferredWidth(
            C cellContext, int height, QRenderContext<C> renderContext) {

        Graphics gc = renderContext.getGraphics();
        // fallback width when there is nothing to measure
        int width = SpreadsheetGridRenderer.sPreferredEmptyWidth;

        QAxisNode<?> nodes = cellContext.getAxisNode();

        if (gc != null && nodes != null) {
            QFormat.Single format = cellContext.getFormat();

            QInternalNode node =
                    (QInternalNode) nodes.getNode();

            if (cUseWrapping) {
                // With wrapping the width depends on the supplied height, since the text may
                // spread over several lines.
                width = SubxPlainTextCell.getPreferredWidth(
                        gc, cellContext.getStringValue(),
                        FontUtilities.getFont(format), height);
            } else {
                // Measures the text with the font metrics obtained for both flag values and keeps
                // the wider result, so the column fits either.
                FontMetrics metrics1 =
                        SubxPlainTextCell.getFontMetrics(
                                gc, FontUtilities.getFont(cellContext.getFormat()), true);
                FontMetrics metrics2 =
                        SubxPlainTextCell.getFontMetrics(
                                gc, FontUtilities.getFont(cellContext.getFormat()), false);
                width = Math.max(
                        metrics1.stringWidth(cellContext.getStringValue()),
                        metrics2.stringWidth(cellContext.getStringValue()));
            }

            // Matches the 2-pixel inset on each side of the text rectangle in paintContents.
            width += 4;  // add, insets for drawing label.

            int iconWidth = 0;

            if (renderContext.getComponent() instanceof MatrixGridHeaderComponent) {
                MatrixGridHeaderComponent grid =
                        (MatrixGridHeaderComponent) renderContext.getComponent();
                Icon sortIcon = grid.getSortIcon(nodes);

                if (sortIcon != null) {
                    iconWidth = sortIcon.getIconWidth();
                }
            }

            // Sort and sigma icons share one slot at the right edge, so the width grows by the
            // larger of the two, not the sum. The cast above assumes a QInternalNode.
            if (node.isSummaryItem()) {
                iconWidth = Math.max(
                        Images.cSigmaMiniIcon.getIconWidth() + 2, iconWidth);
            }

            width += iconWidth;
        }

        return width;
    }

    /**
     * Text height at the given width in the format's font; falls back to the empty height when
     * there is no axis node.
     */
    @Override
    public int getPreferredHeight(
            C cellContext, int width, QRenderContext<C> renderContext) {
        int height = SpreadsheetGridRenderer.sPreferredEmptyHeight;
        QAxisNode<?> nodes = cellContext.getAxisNode();

        if (nodes != null) {
            QFormat.Single format = cellContext.getFormat();
            Graphics graphics = renderContext.getGraphics();
            height = SubxPlainTextCell.getHeight(graphics,
                    cellContext.getStringValue(), FontUtilities.getFont(format), width);
        }
        return height;
    }

    @Override
    public void paintBackground(
            Graphics graphics,
            Rectangle cellRect,
            C cellContext,
            QRenderContext<C> renderContext) {
        // Fill color depends on the selected, highlighted and printing states; the render context
        // then paints over the fill.
        FormatUtilities.getBackgroundColor(
                cellContext.getFormat(),
                cellContext.isSelected(),
                cellContext.isHighlit(),
                cellContext.isPrinting()).fill(
                (Graphics2D) graphics, cellRect);
        renderContext.paintBackground(graphics, cellRect, cellContext);
    }

    @Override
    public void paintContents(
            Graphics graphics,
            Rectangle cellRect,
            C cellContext,
            QRenderContext<C> renderContext) {
        QFormat.Single format = cellContext.getFormat();
        String value = cellContext.getStringValue();

        Color color = null;
        // Inset by 2 pixels on each side, matching the 4 added in getPreferredWidth.
        Rectangle textRect = new Rectangle(
                cellRect.x + 2, cellRect.y, cellRect.width - 4, cellRect.height);

        // The number-format color applies only when the flag is on, the node has a value and its
        // category has an item number format; otherwise color stays null and the foreground color
        // is used.
        if (QInternalCategory.cUseCategoryItemFormats) {

            QInternalNode node =
                    (QInternalNode) cellContext.getTargetNode();
            if (node != null) {
                Double numberValue =
                        node.getValue();
                if (numberValue != null) {
                    INumberFormat numberFormat =
                            node.getCategory().getItemNumberFormat();
                    if (numberFormat != null) {
                        color = numberFormat.getTextColor(numberValue);
                    }
                }
            }

        }

        if (color == null) {
            color = FormatUtilities.getForegroundColor(
                    cellContext.getFormat(),
                    cellContext.isSelected(),
                    cellContext.isHighlit(),
                    cellContext.isPrinting()
            );
        }

        QAxisNode<?> stack = cellContext.getAxisNode();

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
                    int y =
                            cellRect.y +
                                    cellRect.height -
                                    sortIcon.getIconHeight();
                    int x =
                            cellRect.x +
                                    cellRect.width -
                                    sortIcon.getIconWidth();
                    sortIcon.paintIcon(
                            renderContext.getComponent(), graphics, x, y);
                    iconWidth = sortIcon.getIconWidth();
                }
            }

            // The cast assumes a QInternalNode; the sigma icon sits at the top right, 2 pixels in
            // from the right and top edges.
            QInternalNode node =
                    (QInternalNode) stack.getNode();

            if (node.isSummaryItem()) {
                int x = cellRect.x + cellRect.width -
                        Images.cSigmaMiniIcon.getIconWidth() - 2;
                int y = cellRect.y + 2;

                Images.cSigmaMiniIcon.paintIcon(
                        renderContext.getComponent(), graphics, x, y);
                // Both icons use the same right-hand column, one at the top and one at the bottom,
                // so the text loses only the larger width; sort 10 and sigma 8 reserve 10.
                iconWidth = Math.max(iconWidth,
                        Images.cSigmaMiniIcon.getIconWidth() + 2);
            }
        }

        graphics.setColor(color);

        // Cloned so textRect is untouched while the text area is narrowed by the icon slot.
        Rectangle constrainedRect = (Rectangle) textRect.clone();
        constrainedRect.width -= iconWidth;

        // Render the text
        TextRenderer.renderText(
                graphics,
                value,
                format,
                constrainedRect,
                cellContext.getAutomaticAlignment());

        // Called after the text, so the render context's painting lies on top of it.
        renderContext.paintContents(graphics, cellRect, cellContext);
    }

    @Override
    public void getTooltipText(
            Point p, StringBuilder text, C cellContext, Rectangle focusRect) {
        // Do nothing by default
    }

    /**
     * The renderer has no state to copy, so the same instance is shared.
     */
    @Override
    public ICellPainter<C> copy() {
        return this;
    }
}
