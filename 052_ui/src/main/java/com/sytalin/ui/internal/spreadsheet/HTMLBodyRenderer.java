package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.ui.api.grid.render.ICellPainter;
import com.sytalin.ui.api.grid.render.ICellRenderer;
import com.sytalin.ui.api.grid.render.QRenderContext;
import com.sytalin.ui.api.grid.render.QTableCellContext;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * Renders HTML cell content and follows a link after a delayed left click.
 */
public class HTMLBodyRenderer extends AbstractHtmlCellRenderer implements ICellRenderer<QTableCellContext>
{
    MouseInputAdapter mouseListener = new MouseInputAdapter() {
        private String htmlString;
        private RowColumn rowCol;
        private boolean cancelled = true;
        private XSession session;
        // we use a timer here to prevent the case of quick double clicks from
        // causing a hyperlink action.
        Timer timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!cancelled && htmlString != null) {
                    final HtmlHandler htmlCont = new HtmlHandler(htmlString);
                    // Uses the session captured at press time, since the timer fires later on its
                    // own callback.
                    session.performOperation(new VoidOperation() {
                        public void execute() {
                            ProtocolRegistry.instance().handle(body, htmlCont.getUrl());
                        }
                    });
                }
            }
        });
        @Override
        public void mousePressed(MouseEvent e) {
            if(e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            Point point = e.getPoint();
            htmlString = getHTML(getRowColumn(point));
            // Presses on non-HTML cells or outside the hotspot stop any pending action. Images
            // also need a double click.
            if(htmlString == null || !isInHotspot(point) || (HtmlHandler.isImage(htmlString) && e.getClickCount() < 2)) {
                timer.stop();
            }
            else {
                rowCol = getRowColumn(point);
                session = CurrentSession.getThreadCurrentSession();
                // Stays cancelled until a matching release confirms it.
                cancelled = true;
                timer.setRepeats(false);
                timer.restart();
            }
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            Point pt = e.getPoint();
            // Releasing in a different cell or outside the hotspot cancels the pending action.
            cancelled = !ObjectUtilities.equals(rowCol, getRowColumn(pt)) || ! isInHotspot(pt);
            // Cleared so that a later release with no qualifying press in between cannot confirm
            // anything.
            rowCol = null;
        }
        @Override
        public void mouseMoved(MouseEvent e) {
            body.setCursor(isInHotspot(e.getPoint()) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR):Cursor.getDefaultCursor());
        }
    };
    @Override
    protected void init(Component c)
    {
        super.init(c);
        body.addMouseListener(mouseListener);
        body.addMouseMotionListener(mouseListener);
    }
    
    @Override
    public ICellPainter<QTableCellContext> copy()
    {
        return new HTMLBodyRenderer();
    }

    @Override
    public void paintContents(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context)
    {
        // The body component is created lazily, and only once an HTML cell is painted.
        if (body == null && isHTML(cellContext))
            init(context.getComponent());
        super.paintContents(graphics, rect, cellContext, context);
    }

    @Override
    public int getPreferredWidth(QTableCellContext cellContext, int width, QRenderContext<QTableCellContext> context)
    {
        String contents = cellContext.getStringValue();
        if(isHTML(contents))
        {
            // A single image or anchor is measured as the label text plus its icon. Any other HTML
            // is measured as the raw string.
            if(isSingleImageOrAnchor(contents))
            {
                QModelDocument doc = QInternalModelDocument.cFactory.getModelDocument(cellContext.getMatrix().getModel());
                HtmlHandler htmlCont = new HtmlHandler(contents);
                htmlLabel.setText(htmlCont.getLabelText());
                htmlLabel.setIcon(htmlCont.getImageIcon(doc));
            }
            else
                htmlLabel.setText(contents);
            // 4 px of padding; a label 96 px wide reports 100.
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
                htmlLabel.setText(contents);
            return htmlLabel.getPreferredSize().height;
        }
        else
            return context.getPreferredHeight(cellContext, height);
    }

    @Override
    public void getTooltipText(Point p, StringBuilder text, QTableCellContext cellContext, Rectangle cellBounds)
    {
        // Only single image or anchor cells replace the tooltip text. All others leave the builder
        // unchanged.
        if(isSingleImageOrAnchor(cellContext))
        {
            text.setLength(0);
            if(HtmlHandler.isImage(getHTML(getRowColumn(p))))
                text.append(Messages.getString("HTMLBodyRenderer_ImageTooltip"));
            else
                text.append(Messages.getString("HTMLBodyRenderer_LinkTooltip"));
        }
    }
}
