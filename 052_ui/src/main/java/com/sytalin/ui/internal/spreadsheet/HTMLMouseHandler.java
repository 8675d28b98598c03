/*
 * Turns a left click on a spreadsheet cell whose whole value is a single HTML anchor or image into
 * opening that URL, and shows a hand cursor over the clickable area. init stores the grid body and
 * attaches one shared mouse listener. A qualifying press records the cell and session and restarts
 * a 500 ms one-shot timer, the release decides whether the click stands, and the timer then checks
 * the URL against an allowed list and passes it to its protocol. getHTML and getHotspot, which the
 * cursor provider also uses, find the cell's markup and the rectangle where it is drawn, so only
 * clicks on the drawn text or image count.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.spreadsheet.AbstractHtmlCellRenderer;
import com.sytalin.ui.iapi.spreadsheet.IMatrixCursorProvider;
import com.sytalin.ui.iapi.spreadsheet.QBodyOrHeaderComponent;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.api.IAllowedListManager;
import com.dornelix.general.core.api.html.IProtocol;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.AllowedListProvider;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.render.api.WrapStyle;
import com.dornelix.render.iapi.SubxPlainTextCell;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

// Adds mouse listeners to a spreadsheet component to handle mouse actions on HTML <A> links or an <IMG> images
public class HTMLMouseHandler {
    /**
     * Set by init. The listener and handleClick read it, so no mouse event can be handled before
     * init has run.
     */
    protected MatrixGridBodyComponent<QFullProjection> body;

    /**
     * One instance serves press, release and the timer callback, so the fields below are state
     * shared across one press/release/fire cycle.
     */
    MouseInputAdapter mouseListener = new MouseInputAdapter() {
        // Markup of the cell under the most recent left press. It is overwritten on each such
        // press, even one outside a hotspot.
        private String htmlString;
        // Cell of the pending press. It is cleared on every release, so a release without a fresh
        // press compares against null and cancels.
        private RowColumn rowCol;
        // Starts true, and every qualifying press sets it back to true. Only a matching release
        // clears it, so the timer acts only when both press and release landed on the same hotspot
        // before it fired.
        private boolean cancelled = true;
        // Session captured at press time. handleClick later runs from the timer callback and uses
        // this session rather than looking one up again.
        private XSession session;

        // Timer with a 500ms delay that handles a mouse press on an HTML hyperlink or image.
        Timer timer = new Timer(500, (e) -> handleClick());

        // Runs once, 500 ms after the last qualifying press. A release arriving after the timer
        // fired is too late, because cancelled is still true at that moment.
        protected void handleClick() {
            if (!cancelled && htmlString != null) {
                String url = HtmlHandler.getHandler(htmlString).getUrl();
                boolean isImg = HtmlHandler.isImage(htmlString);
                IProtocol protocol = ProtocolRegistry.instance().getProtocol(url);
                // Images and hyperlinks are checked against separate allowed lists. The same
                // choice picks the word used in the error message.
                IAllowedListManager allowedListManager = isImg ? AllowedListProvider.getInstance().getImageAllowedListManager() :
                    AllowedListProvider.getInstance().getHyperlinkAllowedListManager();
                // A protocol that does not require the check is handled without consulting the
                // list.
                if (protocol.requiresAllowedListCheck() && !allowedListManager.isValid(url)) {
                    // The URL is shortened to 60 characters for the dialog, so a long link cannot
                    // overflow the message.
                    SOptionPane.showMessageDialog(body,
                        MessageFormat.format(Messages.getString("HTMLMouseHandler.ForbiddenURLMessage"), //$NON-NLS-1$
                        StringUtilities.truncate(url, 60),
                        isImg ? Messages.getString("HTMLMouseHandler.Images") : Messages.getString("HTMLMouseHandler.HyperLinks")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        Messages.getString("HTMLMouseHandler.ForbiddenURLTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                } else {
                    // The protocol action runs as an operation of the session recorded at press
                    // time.
                    session.performOperation((VoidOperation) () -> protocol.handle(body, url));
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Popup triggers do not activate links or images
            if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
                // Both the markup and the hotspot are looked up at the pressed point, so the click
                // must be on the drawn content and not merely inside the cell.
                Point pt = e.getPoint();
                htmlString = getHTML((QFullProjection) body.getSpreadsheet().getProjection(), (body.getCellAt(pt)));
                // An image needs a second click. The first press of a double click on an image
                // stops the timer; the second, with click count 2, starts it. A link starts the
                // timer on a single press.
                if (htmlString != null && isInHotspot(body, pt) && (!HtmlHandler.isImage(htmlString) || e.getClickCount() >= 2)) {
                    rowCol = body.getCellAt(pt);
                    session = CurrentSession.getThreadCurrentSession();
                    cancelled = true;
                    timer.setRepeats(false);
                    // restart rather than start: a second quick press resets the 500 ms delay, so
                    // a double click on a link fires one action, not two.
                    timer.restart();
                } else {
                    // Any other left press, such as one outside a hotspot, drops a pending click.
                    timer.stop();
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Release must be on the same cell as the press and still inside its hotspot. Dragging
            // off the link before release cancels the click.
            Point pt = e.getPoint();

            // Cancel the click if the mouse was released outside the pressed cell or its hotspot
            cancelled = !Objects.equals(rowCol, body.getCellAt(pt)) || !isInHotspot(body, pt);
            rowCol = null;
        }
    };

    /**
     * Determines if the given point lies within the HTML hotspot of the cell under it, if any.
     */
    public static boolean isInHotspot(MatrixGridBodyComponent<QFullProjection> body, Point pt) {
        // No cell under the point, or a cell without HTML, gives false.
        RowColumn rc = body.getCellAt(pt);
        if (rc != null) {
            Rectangle rect = getHotspot(body, rc);
            if (rect != null) {
                return rect.contains(pt);
            }
        }
        return false;
    }

    /**
     * Return the *hotspot* within the given cell - that portion of the cell where it's legal to click on the HTML, which
     * may vary vertically depending on the alignment of the text.
     * 
     * @return may be null
     */
    protected static Rectangle getHotspot(MatrixGridBodyComponent<QFullProjection> body, RowColumn rc) {
        // Returns null when the projection has no owner or the cell holds no single anchor or
        // image.
        QInternalFullProjection projection = (QInternalFullProjection) body.getSpreadsheet().getProjection();

        String html = getHTML(projection, rc);

        if (projection.getOwner() != null && html != null) {

            // Starts from the full cell bounds. Text shrinks this by 2 px on each side; images use
            // the full cell.
            Rectangle rect = new Rectangle(body.getBounds(rc.row, rc.column));
            QModelDocument doc = projection.getOwner().getModelDocument();

            // handle images (get bounds from actual size because we can't compute hotspot without it)
            HtmlHandler htmlCont = HtmlHandler.getHandler(html);

            // Text branch: measure the wrapped text and place its box according to the cell's
            // alignment.
            if (htmlCont.getImage(doc) == null) {
                Graphics g = body.getGraphics();
                XCoordinate coord = projection.getCoordinateAt(rc.row, rc.column);
                QFormat.Single format = projection.getCellFormatFor(coord);
                Font font = FontUtilities.getFont(format.getFontFace(), Font.PLAIN, (int) format.getFontSize());
                WrapStyle wrap = projection.isWordWrap(coord) ? WrapStyle.INSIDE_LONG_WORDS : WrapStyle.ONLY_AT_BREAKS;
                // Insets x and y by 2 and reduces width and height by 4.
                rect.grow(-2, -2);

                Rectangle2D stringBounds;
                try {
                    stringBounds = SubxPlainTextCell.getTextBounds(g, font, htmlCont.getText(), rect, wrap, true);
                } finally {
                    // The graphics object is disposed even if measuring throws. When no graphics
                    // is available, null is passed to the measurement as is.
                    if (g != null) {
                        g.dispose();
                    }
                }
                int stringHeight = (int) stringBounds.getHeight();
                int stringWidth = (int) stringBounds.getWidth();

                // 2px of horizontal spacing inside cell
                Rectangle cellBounds = new Rectangle(rect.x + 2, rect.y, rect.width - 4, rect.height);
                int yPos = rect.y;
                switch (AbstractHtmlCellRenderer.getVerticalAlign(format.getVerticalAlignment())) {
                    case SwingUtilities.CENTER:
                        // Reduces to (height - textHeight) / 2. With height 20 and text 12: 20 - 4
                        // - 12 = 4, so the box starts 4 px below rect.y. Any alignment other than
                        // center or bottom keeps the top.
                        yPos = (int) (yPos + (rect.height - (cellBounds.height - stringHeight) / (double) 2 - stringHeight));
                        break;
                    case SwingUtilities.BOTTOM:
                        yPos += (rect.height - stringHeight);
                        break;
                }
                int xPos = rect.x;
                switch (AbstractHtmlCellRenderer.getHorizonalAlign(format.getHorizontalAlignment())) {
                    case SwingUtilities.CENTER:
                        // Reduces to (width - textWidth) / 2. With width 100 and text 40: cell
                        // width 96, (96 - 40) / 2 = 28, 100 - 28 - 40 - 2 = 30 = (100 - 40) / 2.
                        xPos =
                                (int) (xPos + (rect.width - (cellBounds.width - stringWidth) / (double) 2
                                        - stringWidth - 2));
                        break;
                    case SwingUtilities.LEFT:
                        xPos += 2;
                        break;
                    case SwingUtilities.RIGHT:
                        // Right alignment leaves 2 px of padding on the right. Any unmatched
                        // alignment keeps rect.x.
                        xPos += rect.width - stringWidth - 2;
                        break;
                }

                rect = new Rectangle(xPos, yPos, stringWidth, stringHeight);
            } else {
                // Image branch: scale to fit the cell while keeping the aspect ratio, then centre
                // it. A 200x100 image in a 100x80 cell gives ratios 2 and 1.25, so the width
                // binds: the box is 100x50 with a 15 px top offset.
                SubxImage image = htmlCont.getImage(doc);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                double widthRatio = imageWidth / (double) rect.width;
                double heightRatio = imageHeight / (double) rect.height;
                int height;
                int width;
                if (widthRatio > heightRatio) {
                    height = (int) (imageHeight / (double) imageWidth * rect.width);
                    width = rect.width;
                } else {
                    width = (int) (imageWidth / (double) imageHeight * rect.height);
                    height = rect.height;
                }
                int x = rect.x + (rect.width - width) / 2;
                int y = rect.y + (rect.height - height) / 2;
                rect = new Rectangle(x, y, width, height);
            }
            return rect;
        }
        return null;
    }

    /**
     * Returns the cell's string value only when it is exactly one image or anchor. A null cell, or
     * other content, yields null.
     */
    protected static String getHTML(QFullProjection projection, RowColumn rc) {
        if (rc == null) {
            return null;
        }
        try {
            QCell cell = projection.getCellAt(rc.row, rc.column);

            String value = cell.getValue().getStringRepresentation();
            return HtmlHandler.isSingleImageOrAnchor(value) ? value : null;
        } catch (RuntimeException e) {
            StaticLoggerFactory.getLogger(HTMLMouseHandler.class).error(
                    "Error getting HTML from {}:{}: {}", projection.getName(), rc, e.toString()); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Provides cursor for spreadsheet components
     */
    public static class HotspotCursorProvider implements IMatrixCursorProvider {
        @Override
        public int getPriority() {
            return 1000;
        }

        @Override
        public boolean isActive(QBodyOrHeaderComponent component, Point p) {
            // Applies only to the body of a full projection, so the cast to the grid body type
            // holds whenever isInHotspot is reached.
            return component.hasFullProjection() && component.getType() == QBodyOrHeaderComponent.Type.BODY
                    && HTMLMouseHandler.isInHotspot((MatrixGridBodyComponent<QFullProjection>) ObjectUtilities.<Object> cast(component), p);
        }

        @Override
        public Cursor getCursor(QBodyOrHeaderComponent component, Point p) {
            // Called only after isActive returned true, so the point is known to be over a
            // hotspot.
            return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
    }

    /**
     * Same single-anchor-or-image test as getHTML, applied to a render-time cell context instead
     * of a projection cell.
     */
    public static boolean isSingleImageOrAnchor(QTableCellContext context) {
        return HtmlHandler.isSingleImageOrAnchor(context.getValue().getStringRepresentation());
    }

    /**
     * Wire up the spreadsheet component to the handler
     */
    public void init(MatrixGridBodyComponent<QFullProjection> body) {
        // body is assigned before the listener is attached, so no event can reach the listener
        // while body is still null.
        this.body = body;
        body.addMouseListener(mouseListener);
        body.addMouseMotionListener(mouseListener);
    }

}
