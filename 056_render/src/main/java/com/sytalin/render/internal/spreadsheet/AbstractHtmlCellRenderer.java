/*
 * Paints cells whose value's string representation is HTML through one reused JLabel, and passes
 * every other cell to the render context. paintContents checks the value and calls paintHTML.
 * paintHTML parses the value with HtmlHandler. Text without an image is painted by the label,
 * inset by 2 pixels on each side. An image is drawn directly, scaled to fit the cell while keeping
 * its proportions. The label's state carries over between calls, and each call resets the text,
 * icon and alignments. Backgrounds always go to the render context.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.html.HtmlHandler;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Paints cells whose value is HTML (a link or an image) as a label; other cells go down the chain.
 * Clicks on links are the grid component's business.
 */
public abstract class AbstractHtmlCellRenderer implements ICellPainter<QTableCellContext>
{
    /**
     * Shared by every cell this painter paints. The font is set only on the text path, so an image
     * paint keeps the font of the last text paint.
     */
    protected JLabel htmlLabel = new JLabel();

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
        // The model document is passed to the handler, which resolves the image.
        QModelDocument doc = QInternalModelDocument.cFactory.getModelDocument(context.getMatrix().getModel());

        HtmlHandler handler = new HtmlHandler(value);

        htmlLabel.setText(handler.getLabelText());
        htmlLabel.setIcon(handler.getImageIcon(doc));
        htmlLabel.setHorizontalAlignment(getHorizonalAlign(halign));
        htmlLabel.setVerticalAlignment(getVerticalAlign(valign));

        Graphics g;
        // No icon means text only. The font takes the format's face and size, but always with the
        // plain style. The cast drops any fraction of the size.
        if (htmlLabel.getIcon() == null) {
            String fontFace = format.getFontFace();
            int size = (int) format.getFontSize();
            Font font = new Font(fontFace, Font.PLAIN, size);
            htmlLabel.setFont(font);

            htmlLabel.setBounds(2, 0, bounds.width - 4, bounds.height);
            // The label is painted into a copy of the graphics, translated to the cell and
            // clipped. For a cell 100 wide, the label is 96 wide and starts at bounds.x + 2.
            g = graphics.create(bounds.x + 2, bounds.y, bounds.width - 4, bounds.height);
            htmlLabel.paint(g);

        } else {
            htmlLabel.setBounds(0, 0, bounds.width, bounds.height);
            g = graphics.create(bounds.x, bounds.y, bounds.width, bounds.height);

            Image image = handler.getImage(doc).getImage();
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);

            // The larger ratio picks the side that limits the scaling.
            double rx = (double) imageWidth / bounds.width;
            double ry = (double) imageHeight / bounds.height;

            int width;
            int height;
            // For example, a 200×100 image in a 100×100 cell gives rx 2 and ry 1. That yields
            // width 100 and height 50.
            if (rx > ry) {
                height = (int) (((double) imageHeight / imageWidth) * bounds.width);
                width = bounds.width;
            } else {
                width = (int) (((double) imageWidth / imageHeight) * bounds.height);
                height = bounds.height;
            }
            // The image is drawn at the cell's top left corner, so the alignments set on the label
            // do not place it.
            g.drawImage(image, 0, 0, width, height, null);
        }
        // The copy is made in both branches, so it is disposed here for either path.
        g.dispose();
    }

    /**
     * A value not listed in the switch falls back to CENTER.
     */
    public static int getVerticalAlign(Alignment.VerticalAlignment align)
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

    public static int getHorizonalAlign(Alignment.HorizontalAlignment align)
    {
        switch (align)
        {
            case Left:
            // Automatic aligns left here.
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
            // A value that is not HTML is painted by the render context.
            renderContext.paintContents(graphics, bounds, context);
        }
    }

    public void paintBackground(Graphics graphics, Rectangle bounds, QTableCellContext context, QRenderContext<QTableCellContext> renderContext)
    {
        renderContext.paintBackground(graphics, bounds, context);
    }
}
