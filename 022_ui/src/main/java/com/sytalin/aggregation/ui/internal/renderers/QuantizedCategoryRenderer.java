/*
 * Renders category header cells and, when licensed, marks quantized and data-item categories with
 * a source icon at the bottom-right. The icon shifts left by one icon width when the category is
 * linked. For such categories the preferred width grows by one icon width so the icon has room
 * beside the name. Tooltips use the same icon geometry: only a pointer at or to the right of the
 * icon's left edge produces an HTML summary of the underlying field's source, table and label.
 */
package com.sytalin.aggregation.ui.internal.renderers;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.aggregation.ui.internal.Images;
import com.sytalin.engine.api.QCategory;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Renders the category name with a data source icon.
 * 
 */
public class QuantizedCategoryRenderer implements ICellRenderer<QCategoryContext> {
    /**
     * Loaded once and shared by all instances; its width drives sizing, painting and the tooltip
     * hit test alike.
     */
    private static final Icon sDbIcon = Images.instance().getIcon("icon-decoration.png");

    public int getPreferredHeight(QCategoryContext cellContext, int width, QRenderContext<QCategoryContext> context) {
        return context.getPreferredHeight(cellContext, width);
    }

    public int getPreferredWidth(QCategoryContext cellContext, int height, QRenderContext<QCategoryContext> context) {
        int width = context.getPreferredWidth(cellContext, height);

        // Checks the quantized interface first and the data-item interface only when that is
        // absent. Either one adds one icon width, so a default of 100 with a 16-pixel icon becomes
        // 116.
        if (AggregatorLicensee.isLicensed()) {
            QCategory category = cellContext.getCategory();
            QQuantizedCategory qCategory = category.getInterface(QQuantizedCategory.class);

            if (qCategory!=null) {
                width+=sDbIcon.getIconWidth(); // we paint the db icon in the name region
            } else {
                // test for a data item
                QDataItemCategory dataItemCategory = category.getInterface(QDataItemCategory.class);
                if (dataItemCategory!=null) {
                    width+=sDbIcon.getIconWidth(); // we paint the db icon in the name region
                }
            }
        }

        return width;
    }

    public void getTooltipText(Point p, StringBuilder text, QCategoryContext cellContext, Rectangle cellBounds) {
        if (AggregatorLicensee.isLicensed()) {
            // The tooltip is built only when p.x is at or past the painted icon's left edge. Example:
            // x=80, width=120 with a 16-pixel unlinked icon needs p.x ≥ 183.
            int hitX = cellBounds.x+cellBounds.width-sDbIcon.getIconWidth()-1;
            QCategory category = cellContext.getCategory();
            // Linked categories paint their icon one width further left, so the hit zone starts
            // there too: with the example numbers it moves to 167.
            if (category.isLinked()) {
                hitX-=sDbIcon.getIconWidth();
            }

            if (p.x>=hitX) {
                IAggregationField field = null;
                // Prefers the quantized field; otherwise it takes the field of the first data item
                // in the category, which requires that list to be non-empty.
                QQuantizedCategory qCategory = category.getInterface(QQuantizedCategory.class);
                if (qCategory!=null) {
                    field = qCategory.getQuantizedField().getField();
                } else {
                    QDataItemCategory dataItemCategory = category.getInterface(QDataItemCategory.class);
                    if (dataItemCategory!=null) {
                        field = dataItemCategory.getDataItems().get(0).getField().getField();
                    }
                }

                // Unlike buildToolTip, every row is written: a missing source or table shows an
                // unknown message, a missing field label falls back to the category name, and no
                // summarizer line is added.
                if (field!=null) {
                    text.append("<DIV><font face=\"San Serif\" size=\"-1\"><b>");
                    text.append(Messages.getString("DataItemRenderer_DataSourceLabel"));
                    text.append("</b> ");
                    text.append((field.getSource()!=null)? field.getSource().getLabel() : Messages.getString("QuantizedCategoryRenderer_Unknown"));

                    text.append("<BR><b>");
                    text.append(Messages.getString("DataItemRenderer_TableLabel"));
                    text.append("</b>");
                    text.append((field.getTable()!=null) ? field.getTable().getLabel() : Messages.getString("QuantizedCategoryRenderer_Unknown"));

                    text.append("<BR><b>");
                    text.append(Messages.getString("DataItemRenderer_FieldLabel"));
                    text.append("</b>");
                    text.append((field.getLabel()!=null) ? field.getLabel() : category.getName());
                    text.append("</DIV>");
                }
            }
        }
    }

    public ICellPainter<QCategoryContext> copy() {
        return new QuantizedCategoryRenderer();
    }

    public void paintBackground(Graphics graphics, Rectangle rect, QCategoryContext cellContext, QRenderContext<QCategoryContext> context) {
        context.paintBackground(graphics, rect, cellContext);
    }

    public void paintContents(Graphics graphics, Rectangle rect, QCategoryContext cellContext, QRenderContext<QCategoryContext> context) {
        // paint the Categorys
        context.paintContents(graphics, rect, cellContext);

        // paint an icon?
        if (AggregatorLicensee.isLicensed()) {
            // Runs after the default contents are painted, so the icon is drawn over them.
            QCategory category = cellContext.getCategory();
            QQuantizedCategory qCategory = category.getInterface(QQuantizedCategory.class);
            QDataItemCategory dataItemCategory = category.getInterface(QDataItemCategory.class);

            if ((qCategory!=null) || (dataItemCategory!=null)) {
                // Places the icon one pixel in from the right and bottom edges; for example, rect
                // x=80, width=120, y=10, height=20 with a 16x16 icon gives (183, 13).
                int x = rect.x+rect.width-sDbIcon.getIconWidth()-1;
                int y = rect.y+rect.height-sDbIcon.getIconHeight()-1;
    
                // if there is a link indicator we need to offset the x
                if (category.isLinked()) {
                    // Must match the shift in getTooltipText, or hovering over the icon would no
                    // longer produce its tooltip.
                    x-=sDbIcon.getIconWidth();
                }
                sDbIcon.paintIcon(context.getComponent(), graphics, x, y);
            }
        }
    }
}
