/*
 * Measures table cells whose string value is HTML and gives them tooltips, using the htmlLabel
 * inherited from AbstractHtmlCellRenderer. A cell holding a single image or anchor is measured by
 * its label text and an icon from HtmlHandler. Other HTML is measured by its raw markup. Non-HTML
 * values fall back to the render context's default size.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.AbstractHtmlCellRenderer;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.dornelix.general.core.iapi.html.HtmlHandler;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders HTML cell content; HTMLMouseHandler follows its links.
 */
public class HTMLBodyRenderer extends AbstractHtmlCellRenderer implements ICellRenderer<QTableCellContext>
{
    @Override
    public ICellPainter<QTableCellContext> copy()
    {
        // Each copy is a new renderer rather than this instance.
        return new HTMLBodyRenderer();
    }

    @Override
    public int getPreferredWidth(QTableCellContext cellContext, int width, QRenderContext<QTableCellContext> context)
    {
        String contents = cellContext.getStringValue();
        if(isHTML(contents))
        {
            if(isSingleImageOrAnchor(contents))
            {
                // The image icon is resolved against the document of the cell's model.
                QModelDocument doc = QInternalModelDocument.cFactory.getModelDocument(cellContext.getMatrix().getModel());
                HtmlHandler htmlCont = new HtmlHandler(contents);
                htmlLabel.setText(htmlCont.getLabelText());
                htmlLabel.setIcon(htmlCont.getImageIcon(doc));
            }
            else
            {
                // Other HTML is measured as markup with no icon, so the label lays it out itself.
                htmlLabel.setText(contents);
                htmlLabel.setIcon(null);
            }
            // Four pixels are added to the label's width; the height method adds nothing.
            return htmlLabel.getPreferredSize().width + 4;
        }
        else
            return context.getPreferredWidth(cellContext, width);
    }

    @Override
    public int getPreferredHeight(QTableCellContext cellContext, int height, QRenderContext<QTableCellContext> context)
    {
        String contents = cellContext.getStringValue();
        if(isHTML(contents))
        {
            if(isSingleImageOrAnchor(contents))
            {
                QModelDocument doc = QInternalModelDocument.cFactory.getModelDocument(cellContext.getMatrix().getModel());
                HtmlHandler htmlCont = new HtmlHandler(contents);
                htmlLabel.setText(htmlCont.getLabelText());
                htmlLabel.setIcon(htmlCont.getImageIcon(doc));
            }
            else
            {
                htmlLabel.setText(contents);
                htmlLabel.setIcon(null);
            }
            return htmlLabel.getPreferredSize().height;
        }
        else
            return context.getPreferredHeight(cellContext, height);
    }

    @Override
    public void getTooltipText(Point p, StringBuilder text, QTableCellContext cellContext, Rectangle cellBounds)
    {
        // For any other cell the builder is left as given, so text already in it stays.
        if(isSingleImageOrAnchor(cellContext))
        {
            text.setLength(0);
            if(HtmlHandler.isImage(cellContext.getValue().getStringRepresentation()))
                text.append(Messages.getString("HTMLBodyRenderer_ImageTooltip"));
            else
                text.append(Messages.getString("HTMLBodyRenderer_LinkTooltip"));
        }
    }
}
