/*
 * Measures and paints the body cells of a sytalin grid. Preferred width and height come from the
 * value's type and the format's font. Painting fills a background, draws a corner flag marking
 * input or calculated cells, then draws the text or number, and finally lets the render context
 * paint over each step. getCellPreferences decides whether that marking applies, and both paint
 * methods use it.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.engine.api.QValue;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.CalculatedCellPreferences;
import com.sytalin.render.internal.CellPreferences;
import com.sytalin.render.internal.InputCellPreferences;
import com.sytalin.render.internal.general.NumberFormatRenderer;
import com.sytalin.render.internal.general.TextRenderer;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.render.iapi.RenderUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders a body table with sytalin cell type values, marked as input or calculated cells by the
 * cell preferences while the projection shows input cells.
 */
public class SytalinBodyRenderer implements ICellRenderer<QTableCellContext> {

    /**
     * Null or empty values, or a missing graphics context, give the grid's preferred empty width.
     * Strings and errors are measured as text, and numbers through their number format. Any other
     * value type keeps the empty width. Measured results add 4 pixels, the 2-pixel inset on each
     * side that paintContents uses.
     */
    public int getPreferredWidth(QTableCellContext cellContext, int rowHeight, QRenderContext<QTableCellContext> c) 
    {
        int width = 0;
        Graphics2D g = (Graphics2D) c.getGraphics();
        width = SpreadsheetGridRenderer.sPreferredEmptyWidth;
        
        QValue cell = cellContext.getValue();
        if (g != null && cell != null && !cell.isEmpty()) {
            if (cell.isError() || cell.isString()) {
                Font font = FontUtilities.getFont(cellContext.getFormat());
                String value = cellContext.getStringValue();

                // FIXME: wrapping should be factored out into a local object.
                if (cUseWrapping) {
                	width = SubxPlainTextCell.getPreferredWidth(g, value, font, rowHeight);
                } else {
                	FontMetrics horizontalMetrics = SubxPlainTextCell.getFontMetrics(g, font, true);
                	FontMetrics verticalMetrics = SubxPlainTextCell.getFontMetrics(g, font, false);
                    width = Math.max(horizontalMetrics.stringWidth(value), verticalMetrics.stringWidth(value));
                }
            } else if (cell.isNumber()) 
            {    
                Font font = FontUtilities.getFont(cellContext.getFormat());
                INumberFormat.Single nf = cellContext.getFormat().getNumberFormat();
                double value = cell.getNumberValue();
                width = NumberFormatRenderer.getPreferredWidth(g, font, nf, value);
            }
            return width + 4; 
        }

        return width; 
    }

    /**
     * Empty cells keep the grid's empty height. Strings are measured wrapped to the column width.
     * Every other value, errors included, gets one line of font height minus leading, because the
     * actual text does not change it.
     */
    public int getPreferredHeight(QTableCellContext cellContext, int columnWidth, QRenderContext<QTableCellContext> c) 
    {
        int height = SpreadsheetGridRenderer.sPreferredEmptyHeight;
        
        QValue cell = cellContext.getValue();
        if (cell == null || cell.isEmpty()) {
            return height;
        } 
        
        Font font = FontUtilities.getFont(cellContext.getFormat());
        if (cell.isString())
        {
            String value = cellContext.getStringValue();
            height = SubxPlainTextCell.getHeight(c.getGraphics(), value, font, columnWidth);
        } else 
        {	
	        // all numbers (qvalue of double) should have the same height,
	        // so the real text is not significant. 
            Graphics2D g = (Graphics2D) c.getGraphics();
            FontMetrics fm = g.getFontMetrics(font);
            height = fm.getHeight() - fm.getLeading();
        } 
        
        return height; 
    }
    
    /**
     * The input or calculated cell background of the cell preferences, while the projection shows
     * input cells, replaces the format's background unless a conditional format sets it.
     */
    public void paintBackground(Graphics gc, Rectangle cellBounds, QTableCellContext cellContext, QRenderContext<QTableCellContext> c) 
    {
        Graphics2D g = (Graphics2D) gc;
        QSingleCellFormat cellFormat = cellContext.getFormat();
        boolean isPrinting = cellContext.isPrinting();
        CellPreferences prefs = getCellPreferences(cellContext);
        // The preference colour applies only when marking is active, the preferences enable a
        // background, and no conditional format changed the background. Selection tinting needs
        // the cell to be unfocused, and highlight tinting applies otherwise; neither applies while
        // printing.
        if (prefs != null && prefs.isUseBackgroundColor() && !cellFormat.getConditionalModifiedProperties().contains(QFormat.backgroundColor)) {
            Color background = prefs.getBackgroundColor();
            if (!isPrinting && cellContext.isSelected() && !cellContext.isFocused())
                background = ColorUtilities.selectedColor(background);
            else if (!isPrinting && cellContext.isHighlit())
                background = ColorUtilities.highlitColor(background);
            g.setColor(background);
            g.fillRect(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height);
        } else {
            // Otherwise the format's own background is used, with a highlight paint laid over it;
            // the cast assumes a highlit context is a CellRenderContext.
            FormatUtilities.getBackgroundColor(cellFormat, cellContext.isSelected(), cellContext.isHighlit(), isPrinting).fill(g, cellBounds);
            if (cellContext.isHighlit())
                ((CellRenderContext) cellContext).highlitPaint.fill(g, cellBounds);
        }
        // The render context paints last, so its background layer sits on top of the cell fill.
        c.paintBackground(gc, cellBounds, cellContext);
    }

    /**
     * The preferences that mark the kind of the cell (input or calculated), or null when the
     * projection does not show input cells.
     */
    protected static CellPreferences getCellPreferences(QTableCellContext cellContext) {
        // Returning null when the projection hides input cells turns off both the preference
        // background and the flag.
        if (!cellContext.getProjection().isShowingInputCells())
            return null;
        return cellContext.isCellCalculated() ? CalculatedCellPreferences.getPreferences() : InputCellPreferences.getPreferences();
    }

    public void paintContents(Graphics gc, Rectangle cellBounds, QTableCellContext cellContext, QRenderContext<QTableCellContext> c) {
        // A 2-pixel inset on each side, matching the 4 pixels added in getPreferredWidth.
        Rectangle bounds = new Rectangle(cellBounds.x + 2, cellBounds.y, cellBounds.width - 4, cellBounds.height);
        boolean isPrinting = cellContext.isPrinting();
        QValue cell = cellContext.getValue();
        QFormat.Single format = cellContext.getFormat();
        // The flag of the cell's kind goes first, so the text paints over it.
        CellPreferences prefs = getCellPreferences(cellContext);
        // A flag is drawn only for non-null values.
        if (prefs != null && cell != null)
            RenderUtilities.renderFlag(gc, cellBounds, prefs.getIconColor(), prefs.getLocation(), c.getScale());
        // Null values and non-numbers take the text path, and an empty string paints nothing.
        if (cell == null || !cell.isNumber()) {
            String value = cellContext.getStringValue();
            if (value.length()>0) {
            	gc.setColor(FormatUtilities.getForegroundColor(cellContext.getFormat(), cellContext.isSelected(), cellContext.isHighlit(), isPrinting));
                TextRenderer.renderText(gc, value, format, bounds, cellContext.getAutomaticAlignment(), cellContext.getWrapStyle());
            }
        } else {
            gc.setColor(FormatUtilities.getForegroundColor(format, cellContext.isSelected(), cellContext.isHighlit(), isPrinting));
            gc.setFont(FontUtilities.getFont(format));
            INumberFormat numberFormat = null;
            // Only cell formats carry a number format; otherwise null is passed to renderNumber.
            if (format instanceof QSingleCellFormat) {
                numberFormat = ((QSingleCellFormat) format).getNumberFormat();
            }
            NumberFormatRenderer.renderNumber(gc, bounds, numberFormat, cell.getNumberValue(), format, isPrinting);
        }
        c.paintContents(gc, cellBounds, cellContext);
    }

    /**
     * Adds no tooltip text for body cells.
     */
    public void getTooltipText(Point p, StringBuilder text, QTableCellContext c, Rectangle r) {}
    
    /**
     * The renderer keeps no state, so a copy is simply a new instance.
     */
    public ICellPainter<QTableCellContext> copy() {
        return new SytalinBodyRenderer();
    }

}
