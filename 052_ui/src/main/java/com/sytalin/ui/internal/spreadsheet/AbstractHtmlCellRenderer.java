/*
 * Paints spreadsheet cells whose string value is HTML through one reused JLabel, and hands every
 * other cell to the render context's default painting. HTML text is painted in the cell's font,
 * inset 2 pixels on each side. HTML with an image draws the image from the cell's top-left, scaled
 * to fit with its aspect ratio kept. For hit testing, getHotspot recomputes where that text or
 * image lands for cells holding a single image or anchor, and isInHotspot tests a point against
 * it. Those methods read body, so init must first be given the grid body component.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QCell;
import com.sytalin.ui.api.grid.render.ICellPainter;
import com.sytalin.ui.api.grid.render.QRenderContext;
import com.sytalin.ui.api.grid.render.QTableCellContext;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.html.HtmlHandler;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public abstract class AbstractHtmlCellRenderer implements ICellPainter<QTableCellContext>
{
    /**
     * Null until init is called.
     */
    protected MatrixGridBodyComponent<QFullProjection> body;
    /**
     * Shared by every cell this renderer paints; paintHTML resets the text, icon, alignments and
     * bounds each time, but sets the font only when there is no icon.
     */
    protected JLabel htmlLabel = new JLabel();

    protected void init(Component component) {
        // Unchecked cast; any other component type fails here with ClassCastException.
        body = (MatrixGridBodyComponent) component;
    }

    protected boolean isHTML(String s) {
        return HtmlHandler.isHTML(s);
    }

    protected boolean isHTML(QTableCellContext context) {
        return isHTML(context.getValue().getStringRepresentation());
    }

    protected boolean isSingleImageOrAnchor(String s) {
        return HtmlHandler.isSingleImageOrAnchor(s);
    }

    protected boolean isSingleImageOrAnchor(QTableCellContext context) {
        return isSingleImageOrAnchor(context.getValue().getStringRepresentation());
    }

    protected void paintHTML(Graphics graphics, QTableCellContext context, Rectangle bounds, QRenderContext<QTableCellContext> renderContext)
    {
        String value = context.getValue().getStringRepresentation();
        QFormat.Single format = context.getFormat();
        Alignment.HorizontalAlignment halign = format.getHorizontalAlignment();
        Alignment.VerticalAlignment valign = format.getVerticalAlignment();
        // The document is what the handler uses to resolve the HTML's image.
        QModelDocument doc = QInternalModelDocument.cFactory.getModelDocument(context.getMatrix().getModel());

        HtmlHandler handler = new HtmlHandler(value);

        htmlLabel.setText(handler.getLabelText());
        htmlLabel.setIcon(handler.getImageIcon(doc));
        htmlLabel.setHorizontalAlignment(getHorizonalAlign(halign));
        htmlLabel.setVerticalAlignment(getVerticalAlign(valign));

        Graphics g;
        // No icon means the HTML is painted as text.
        if (htmlLabel.getIcon() == null) {
            String fontFace = format.getFontFace();
            int size = (int) format.getFontSize();
            Font font = new Font(fontFace, Font.PLAIN, size);
            htmlLabel.setFont(font);

            // The 2-pixel margin on each side is applied through the child graphics, which is
            // translated and clipped to the inset area.
            htmlLabel.setBounds(2, 0, bounds.width - 4, bounds.height);
            g = graphics.create(bounds.x + 2, bounds.y, bounds.width - 4, bounds.height);
            htmlLabel.paint(g);

        } else {
            htmlLabel.setBounds(0, 0, bounds.width, bounds.height);
            g = graphics.create(bounds.x, bounds.y, bounds.width, bounds.height);

            Image image = handler.getImage(doc).getImage();
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);

            // The axis with the larger image-to-cell ratio limits the scale; a 200x100 image in a
            // 50x50 cell gives rx 4 and ry 2, so it is drawn 50 wide and (100/200)*50 = 25 high.
            double rx = (double) imageWidth / bounds.width;
            double ry = (double) imageHeight / bounds.height;

            int width;
            int height;
            if (rx > ry) {
                height = (int) (((double) imageHeight / imageWidth) * bounds.width);
                width = bounds.width;
            } else {
                width = (int) (((double) imageWidth / imageHeight) * bounds.height);
                height = bounds.height;
            }
            // The image is drawn at the cell's top-left whatever alignment the format asks for.
            g.drawImage(image, 0, 0, width, height, null);
        }
        // Disposes the child graphics created in either branch.
        g.dispose();
    }

    /**
     * Any value not listed falls back to CENTER; a null argument throws NullPointerException from
     * the switch.
     */
    protected int getVerticalAlign(Alignment.VerticalAlignment align)
    {
        switch (align)
        {
            case Middle:
                return SwingUtilities.CENTER;
            case Top:
                return SwingUtilities.TOP;
            case Bottom:
                return SwingUtilities.BOTTOM;
        }
        return SwingUtilities.CENTER;
    }

    /**
     * Automatic is treated the same as Left.
     */
    protected int getHorizonalAlign(Alignment.HorizontalAlignment align)
    {
        switch (align)
        {
            case Left:
            case Automatic:
                return SwingUtilities.LEFT;
            case Right:
                return SwingUtilities.RIGHT;
            case Center:
                return SwingUtilities.CENTER;
        }
        return SwingUtilities.CENTER;
    }


    public void paintContents(Graphics graphics, Rectangle bounds, QTableCellContext context, QRenderContext<QTableCellContext> renderContext)
    {
        if (isHTML(context)) {
            paintHTML(graphics, context, bounds, renderContext);
        } else {
            renderContext.paintContents(graphics, bounds, context);
        }
    }

    public void paintBackground(Graphics graphics, Rectangle bounds, QTableCellContext context, QRenderContext<QTableCellContext> renderContext)
    {
        renderContext.paintBackground(graphics, bounds, context);
    }

    /**
     * Returns the cell's raw string only when it is a single image or anchor, and null otherwise
     * or for a null rc, so only such cells get a hotspot; the projection must be a
     * QFullProjection.
     */
    protected String getHTML(RowColumn rc)
    {
        if (rc == null)
        {
            return null;
        }
        String text = null;
        QFullProjection projection = (QFullProjection) body.getSpreadsheet().getProjection();
        QCell cell = projection.getCellAt(rc.row, rc.column);

        String value = cell.getValue().getStringRepresentation();
        if (isSingleImageOrAnchor(value))
        {
            text = value;
        }
        return text;
    }

    protected RowColumn getRowColumn(Point point)
    {
        return body.getCellAt(point);
    }

   /**
    * False when the point lies in no cell with a hotspot, or outside that cell's hotspot.
    */
   protected boolean isInHotspot(Point point)
   {
       RowColumn rc = getRowColumn(point);
       Rectangle hotspot = getHotspot(rc);
       return hotspot != null ? hotspot.contains(point) : false;
   }

    protected Rectangle getHotspot(RowColumn rc)
    {
        String html = getHTML(rc);
        if (html == null)
        {
            return null;
        }

        Rectangle cellBounds = body.getBounds(rc.row, rc.column);
        Rectangle hotspotBounds;

        QProjection projection = body.getSpreadsheet().getProjection();
        QModelDocument doc = projection.getOwner().getModelDocument();
        HtmlHandler handler = new HtmlHandler(html);

        // Text hotspot: measures handler.getText() in the cell's font and places it as the label
        // would inside the 2-pixel inset.
        if (handler.getImageIcon(doc) == null)
        {
            Graphics g = body.getGraphics();
            QFormat.Single format = ((QFullProjection) projection).getCellFormatAt(rc.row, rc.column);
            Font font = new Font(format.getFontFace(), Font.PLAIN, (int)format.getFontSize());
            FontMetrics metrics = g.getFontMetrics(font);
            Rectangle2D bounds = metrics.getStringBounds(handler.getText(), g);
            // The graphics taken from body is disposed once the measuring is done.
            g.dispose();

            int height = (int) bounds.getHeight();
            int width = (int) bounds.getWidth();

            Rectangle insetBounds = new Rectangle(cellBounds.x + 2, cellBounds.y, cellBounds.width - 4, cellBounds.height);
            int x = cellBounds.x;
            int y = cellBounds.y;


            Alignment.VerticalAlignment valign = format.getVerticalAlignment();
            // Top leaves y at the cell top. For CENTER the inset height equals the cell height, so
            // a cell 20 high with text 12 high gives y += 20 - 4 - 12 = 4; a fractional sum is
            // truncated to int by the compound assignment.
            switch (getVerticalAlign(valign))
            {
                case SwingUtilities.CENTER:
                    y += (cellBounds.height - (double)(insetBounds.height - height) / 2 - height);
                    break;
                case SwingUtilities.BOTTOM:
                    y += cellBounds.height - height;
                    break;
            }

            Alignment.HorizontalAlignment halign = format.getHorizontalAlignment();
            // The inset is 4 narrower than the cell; for CENTER a cell 100 wide with text 40 wide
            // gives x += 100 - 28 - 40 - 2 = 30, which is 2 plus (96 - 40) / 2. RIGHT lines up
            // with the inset's right edge, and LEFT with its left edge.
            switch (getHorizonalAlign(halign))
            {
                case SwingUtilities.CENTER:
                    x += (cellBounds.width - (double)(insetBounds.width - width) / 2 - width - 2);
                    break;
                case SwingUtilities.RIGHT:
                    x += cellBounds.width - width - 2;
                    break;
                case SwingUtilities.LEFT:
                    x += 2;
                    break;
            }
            hotspotBounds = new Rectangle(x, y, width, height);
        } else {
            // Image hotspot: uses the same fit-to-cell scaling as paintHTML, anchored at the
            // cell's top-left, so it covers exactly the drawn image.
            Image image = handler.getImage(doc).getImage();
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);

            double rx = (double) imageWidth / cellBounds.width;
            double ry = (double) imageHeight / cellBounds.height;

            int width;
            int height;
            if (rx > ry) {

                height = (int) (((double) imageHeight / imageWidth) * cellBounds.width);
                width = cellBounds.width;
            } else {
                width = (int) (((double) imageWidth / imageHeight) * cellBounds.height);
                height = cellBounds.height;
            }

            hotspotBounds = new Rectangle(cellBounds.x, cellBounds.y, width, height);
        }

        return hotspotBounds;
    }
}
