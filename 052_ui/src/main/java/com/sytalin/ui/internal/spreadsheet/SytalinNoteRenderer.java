/*
 * Paints note indicators for table cells, categories and axis nodes as one link in a renderer
 * chain, handing each paint or size request on to the next link through the QRenderContext. A note
 * shows either as a background fill drawn in paintBackground, when the preferences ask for it, or
 * as a small corner triangle drawn by renderFlag from a subclass's paintContents. When printing
 * with a notes page format that prints the component, the node and cell renderers may instead
 * write the note's number from the printed-notes collection and narrow the rectangle passed on.
 * The tooltip method fills in the note text when the mouse is over the flag's corner, or anywhere
 * in the cell in background mode. Each renderer reads its preferences from
 * NoteCellPreferences.getPreferences() once, when the renderer is constructed.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PrintedNotesCollection;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.SytalinPrintContext;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QValue;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QCellContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.NoteCellPreferences;
import com.sytalin.ui.internal.general.UIDefaults;
import com.dornelix.general.core.api.actionable.IHasNotes;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * This is shared code for note renderers--renders little color flags in the corners of a cell
 */
public abstract class SytalinNoteRenderer<C extends QCellContext> implements ICellRenderer<C> {
    /** The note cell preferences */
    protected NoteCellPreferences prefs = NoteCellPreferences.getPreferences();

    //
    // ICellPainter interface
    //
    public void paintBackground (Graphics g, Rectangle r, C context, QRenderContext<C> renderContext) {
        // Background mode only: every condition must hold, and the null check on the projection
        // comes before isShowingNotes so contexts without one skip the fill instead of failing.
        if (prefs.isUseBackground() &&
            /* some contexts don't have projections */
            context.getProjection() != null &&
            context.getProjection().isShowingNotes() &&
            context.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null) {
            boolean isPrinting = context.isPrinting();
            Graphics2D g2d = (Graphics2D) g;
            SubxColor bgColor = prefs.getColor();

            // On screen the preference colour is tinted for a selected or highlighted cell; when
            // printing the plain colour is always used.
            if (!isPrinting && context.isSelected()) {
                g2d.setPaint(ColorUtilities.selectedColor(bgColor));
            } else if (!isPrinting && context.isHighlit()) {
                g2d.setPaint(ColorUtilities.highlitColor(bgColor));
            } else {
                g2d.setPaint(bgColor);
            }

            // Fills the whole cell rectangle, so later links in the chain paint over this fill.
            g2d.fillRect(r.x, r.y, r.width, r.height);
        }

        // Called whether or not a fill was made, so the rest of the chain always paints its
        // background.
        renderContext.paintBackground(g, r, context);
    }

    /**
     * Returns the preferred width for the given cell context, as given by the next renderer in the chain
     */
    public int getPreferredWidth (C context, int defaultWidth, QRenderContext<C> renderContext) {
        return renderContext.getPreferredWidth(context, defaultWidth);
    }

    /**
     * Returns the preferred height for the given cell context, as given by the next renderer in the chain
     */
    public int getPreferredHeight (C context, int defaultHeight, QRenderContext<C> renderContext) {
        return renderContext.getPreferredHeight(context, defaultHeight);
    }

    /**
     * Implemented for Sytalin-specific tooltips: shows the cell's note
     */
    public void getTooltipText(Point ptMouse, StringBuilder tooltip, C cellContext, Rectangle rect) {
        if (cellContext.getProjection() != null && cellContext.getProjection().isShowingNotes()) {
            String prop = null;

            // In flag mode the note shows only when the mouse is inside a fixed 10x10 square at
            // the flag's corner; for TOP_RIGHT with rect.x 100 and width 60 the square spans x 150
            // to 160.
            if (!prefs.isUseBackground()) {
                // Works on a clone so the caller's rectangle is left unchanged.
                Rectangle testRect = (Rectangle) rect.clone();
                testRect.width = 10;
                testRect.height = 10;

                switch (prefs.getLocation()) {
                case TOP_RIGHT:
                    testRect.x = rect.x + rect.width - 10;
                    testRect.y = rect.y;
                    break;
                case TOP_LEFT:
                    testRect.x = rect.x;
                    testRect.y = rect.y;
                    break;
                case BOTTOM_LEFT:
                    testRect.x = rect.x;
                    testRect.y = rect.y + rect.height - 10;
                    break;
                case BOTTOM_RIGHT:
                    testRect.x = rect.x + rect.width - 10;
                    testRect.y = rect.y + rect.height - 10;
                    break;
                // For any other location the square keeps the top-left position copied from rect.
                default:
                    break;
                }

                if (testRect.contains(ptMouse)) {
                    prop = cellContext.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
                }
            } else {
                // In background mode the whole cell shows the note.
                prop = cellContext.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));
            }

            if (prop != null) {
                // Replaces any text already in the builder; with no note, the builder is left
                // untouched.
                tooltip.setLength(0);
                tooltip.append(prop);
            }
        }
    }

    /**
     * Fills a right triangle in the label colour at the corner chosen by labelPrefs, with legs of
     * k = floor(5 * scale) pixels; for example, scale 1.5 gives k = 7. Any location other than the
     * four corners draws none.
     */
    public static void renderFlag(Graphics g, Rectangle r, NoteCellPreferences labelPrefs, double scale) {
        int ptX1, ptX2, ptY1, ptY2, k = (int) Math.floor(5 * scale); // draw a 5x5 triangular flag
        Color c = labelPrefs.getColor();

        switch (labelPrefs.getLocation()) {
        case TOP_RIGHT:
            // The legs run left and down from the top-right corner: vertices (x+w-k, y), (x+w, y)
            // and (x+w, y+k).
            ptX1 = r.x + r.width - k;
            ptX2 = r.x + r.width;
            ptY1 = r.y;
            ptY2 = r.y + k;
            break;
        case TOP_LEFT:
            ptX1 = r.x + k;
            ptX2 = r.x;
            ptY1 = r.y;
            ptY2 = ptY1 + k;
            break;
        case BOTTOM_LEFT:
            // The bottom corners lengthen both legs by one pixel; with k 5 and a bottom edge at y
            // 100, the vertical leg reaches y 94.
            ptX1 = r.x + k + 1;   // add 1 to compensate for -1 in ptY2 below
            ptX2 = r.x;
            ptY1 = r.y + r.height;
            ptY2 = ptY1 - k - 1;  // ditto
            break;
        case BOTTOM_RIGHT:
            ptX1 = r.x + r.width - k - 1; // ditto
            ptX2 = r.x + r.width;
            ptY1 = r.y + r.height;
            ptY2 = ptY1 - k - 1;          // ditto
            break;
        default:
            return; // NONE: no flag
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(c);
        // The vertices are always (ptX1,ptY1), (ptX2,ptY1) and (ptX2,ptY2), which puts the right
        // angle at (ptX2, ptY1), the chosen corner.
        int[] xpoints = {ptX1, ptX2, ptX2};
        int[] ypoints = {ptY1, ptY1, ptY2};
        g2d.fillPolygon(xpoints, ypoints, 3);
    }

    /** The category-specific note cell painter */
    public static class CategoryNoteRenderer extends SytalinNoteRenderer<QCategoryContext> {
        /**
         * Paints a note flag if the category has a note
         * @param g the Graphics context
         * @param r the bounding Rectangle for the cell
         * @param context the cell's current context
         */
        public void paintContents (Graphics g, Rectangle r, QCategoryContext context, QRenderContext<QCategoryContext> renderContext) {
            QCategory category = context.getCategory();

            // The flag needs a non-ghost category with a note, a projection that shows notes, and
            // flag mode; the note is read from the category itself, not from the context.
            if (!context.isGhost() &&
                /* some contexts don't have projections */
                context.getProjection() != null &&
                context.getProjection().isShowingNotes() &&
                category.get(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null &&
                !prefs.isUseBackground()) {
                double scale = renderContext.getScale();
                renderFlag(g, r, prefs, scale);
            }
            // Always passes on, whether or not a flag was drawn.
            renderContext.paintContents(g, r, context);
        }

        public ICellPainter<QCategoryContext> copy () {
            // A fresh renderer, which reads its own preferences when constructed.
            return new CategoryNoteRenderer();
        }
    }

    /** The node-specific note cell painter */
    public static class NodeNoteRenderer extends SytalinNoteRenderer<QNodeContext> {
        /**
         * Paints the node's note as a flag in the specified corner, or as a note number when printing
         * @param g the Graphics context
         * @param r the bounding Rectangle for the cell
         * @param context the cell's current context
         */
        public void paintContents (Graphics g, Rectangle r, QNodeContext context, QRenderContext<QNodeContext> renderContext) {
            QAxisNode<?> node = context.getAxisNode();

            // With no axis node, nothing is drawn and paintContents is not passed on, so later
            // links paint no contents for this cell.
            if (node != null) {
                boolean isPrinting = context.isPrinting();
                QFormat.Single nodeFormat = context.getFormat();
                String prop = context.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));

                if (prop != null) {
                    double scale = renderContext.getScale();
                    // When printing, nothing is drawn unless a page format source exists and its
                    // notes format prints the component; the projection is not checked on this
                    // path.
                    if (isPrinting) {
                        QNotesPageFormat notesPageFormat = null;
                        IPageFormatSource pageFormatSource = SytalinPrintContext.getPageFormatSource();

                        if (pageFormatSource != null) {
                            notesPageFormat = pageFormatSource.getNotesPageFormat();
                        }

                        if (notesPageFormat != null && notesPageFormat.isPrintComponent()) {
                            // flag notes on screen, number note on paper
                            PrintedNotesCollection notesCollection = SytalinPrintContext.getPrintNotes();

                            // The number is drawn when cell names are hidden and a notes
                            // collection exists; a number of zero or less then draws nothing at
                            // all, not even a flag.
                            if (!notesPageFormat.isShowCellNames() && notesCollection != null) {
                                int noteNumber = notesCollection.getNoteNumber(prop);
                                if (noteNumber > 0) {
                                    // the note has a number in the printed collection
                                    Font oldFont = g.getFont();
                                    // A plain 6-point font in the default font name, with the
                                    // caller's font restored after the number is drawn.
                                    g.setFont(new Font(UIDefaults.getDefaultFontName(), Font.PLAIN, 6));
                                    g.setColor(FormatUtilities.getForegroundColor(nodeFormat, context.isSelected(), context.isHighlit(), isPrinting));
                                    String str = Integer.toString(noteNumber);
                                    FontMetrics fm = g.getFontMetrics();
                                    Rectangle2D strBounds = fm.getStringBounds(str, g);
                                    int strWidth = (int) strBounds.getWidth();
                                    int strHeight = (int) strBounds.getHeight();
                                    // The baseline sits one pixel above the text height, so the
                                    // number lands at the cell's top-left, one pixel in.
                                    g.drawString(str, r.x + 1, r.y + strHeight - 1);
                                    g.setFont(oldFont);

                                    Object horizAlign = nodeFormat.getHorizontalAlignment();

                                    // For left-aligned nodes this shrinks the same Rectangle
                                    // object later passed down the chain, so the contents start
                                    // after the number; with r.x 0, width 80 and strWidth 6 it
                                    // becomes x 7, width 73.
                                    if (horizAlign == Alignment.HorizontalAlignment.Left) {
                                        r.width -= strWidth + 1;
                                        r.x += strWidth + 1;
                                    }
                                }
                            } else if (!prefs.isUseBackground()) {
                                renderFlag(g, r, prefs, scale);
                            }
                        }
                    } else if (!prefs.isUseBackground() &&
                               context.getProjection() != null &&
                               context.getProjection().isShowingNotes()) {
                        // On screen the flag also needs flag mode and a projection that shows
                        // notes.
                        renderFlag(g, r, prefs, scale);
                    }
                }
                renderContext.paintContents(g, r, context);
            }
        }

        public ICellPainter<QNodeContext> copy () {
            // A fresh renderer, like the category one.
            return new NodeNoteRenderer();
        }
    }

    /** The cell-specific note cell painter */
    public static class CellNoteRenderer extends SytalinNoteRenderer<QTableCellContext> {
        /**
         * Paints the cell's note as a flag, or as a note number when printing
         * @param g the Graphics context
         * @param r the bounding Rectangle for the cell
         * @param context the cell's current context
         */
        public void paintContents (Graphics g, Rectangle r, QTableCellContext context, QRenderContext<QTableCellContext> renderContext) {
            QValue value = context.getValue();
            // A cell with no value gets no indicator, but the chain still continues below.
            if (value != null) {
                String prop = context.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note));

                if (prop != null) {
                    QFormat.Single format = context.getFormat();
                    boolean isPrinting = context.isPrinting();
                    double scale = renderContext.getScale();

                    if (isPrinting) {
                        QNotesPageFormat notesPageFormat = null;
                        IPageFormatSource pageFormatSource = SytalinPrintContext.getPageFormatSource();

                        if (pageFormatSource != null) {
                            notesPageFormat = pageFormatSource.getNotesPageFormat();
                        }

                        if (notesPageFormat != null && notesPageFormat.isPrintComponent()) {
                            // flag notes on screen, number note on paper
                            PrintedNotesCollection notesCollection = SytalinPrintContext.getPrintNotes();

                            if (!notesPageFormat.isShowCellNames() && notesCollection != null) {
                                int noteNumber = notesCollection.getNoteNumber(prop);
                                if (noteNumber > 0) { // the note has a number in the printed collection
                                    Font oldFont = g.getFont();
                                    g.setFont(new Font(UIDefaults.getDefaultFontName(), Font.PLAIN, 6));
                                    g.setColor(FormatUtilities.getForegroundColor(format, context.isSelected(), context.isHighlit(), isPrinting));
                                    String str = Integer.toString(noteNumber);
                                    FontMetrics fm = g.getFontMetrics();
                                    Rectangle2D strBounds = fm.getStringBounds(str, g);
                                    int strWidth = (int) strBounds.getWidth();
                                    int strHeight = (int) strBounds.getHeight();
                                    g.drawString(str, r.x + 1, r.y + strHeight - 1);
                                    g.setFont(oldFont);
                                    Object horizAlign = format.getHorizontalAlignment();
                                    // Unlike the node renderer, Automatic alignment also makes
                                    // room for the number.
                                    if (horizAlign == Alignment.HorizontalAlignment.Automatic ||
                                        horizAlign == Alignment.HorizontalAlignment.Left) {
                                        r.width -= strWidth + 1;
                                        r.x += strWidth + 1;
                                    }
                                }
                            } else if (!prefs.isUseBackground()) {
                                renderFlag(g, r, prefs, scale);
                            }
                        }
                    } else if (!prefs.isUseBackground() &&
                               context.getProjection() != null &&
                               context.getProjection().isShowingNotes() &&
                               context.getProperty(XAnonymousProperty.cFactory.getAnalog(IHasNotes.note)) != null) {
                        // Same flag rule as on screen for nodes, reached only when a note exists.
                        renderFlag(g, r, prefs, scale);
                    }
                }
            }

            renderContext.paintContents(g, r, context);
        }

        public ICellPainter<QTableCellContext> copy () {
            // Returns this same instance, so every copy shares its preferences field.
            return this;
        }
    }
}
