/*
 * Marks input cells, meaning cells the projection does not report as calculated, but only while
 * the projection is showing input cells. A preference chooses the style: either the cell
 * background is filled with the preference colour, or a flag is drawn over the contents. Each
 * paint step then hands the cell to the render context for its normal painting, and the size
 * queries go entirely to the context.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QValue;
import com.sytalin.ui.api.grid.render.ICellPainter;
import com.sytalin.ui.api.grid.render.ICellRenderer;
import com.sytalin.ui.api.grid.render.QRenderContext;
import com.sytalin.ui.api.grid.render.QTableCellContext;
import com.sytalin.ui.internal.InputCellPreferences;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The InputCellRenderer class is used as one of the element property renderers. It is required
 * to highlight the input cells with a particular colour either by flag or background colour.
 * 
 */
public class InputCellRenderer implements ICellRenderer<QTableCellContext>
{
    /** The input cell preferences */
	private InputCellPreferences prefs = InputCellPreferences.instance();

    @Override
    public int getPreferredWidth(QTableCellContext cellContext, int height, QRenderContext<QTableCellContext> context)
    {
    	return context.getPreferredWidth(cellContext, height);
    }

    @Override
    public int getPreferredHeight(QTableCellContext cellContext, int width, QRenderContext<QTableCellContext> context)
    {
    	return context.getPreferredHeight(cellContext, width);
    }

    @Override
    public void paintBackground(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context)
    {
    	Graphics2D g2d = (Graphics2D) graphics;
        boolean printing = cellContext.isPrinting();
        SubxColor color;
        int row = cellContext.getRow();
        int col = cellContext.getColumn();

		// Background mode colours an input cell even when it has no value.
		if (prefs.isUseBackground() && cellContext.getProjection().isShowingInputCells() && !cellContext.getProjection().isCellCalculated(row, col))
        {
			color = prefs.getColor();
            // When printing, the plain colour is used, so selection and highlight tints never
            // reach paper.
            if (!printing && cellContext.isSelected())
            {
                g2d.setPaint(ColorUtilities.selectedColor(color));
            }
            else if (!printing && cellContext.isHighlit())
            {
                g2d.setPaint(ColorUtilities.highlitColor(color));
            }
            else
            {
                g2d.setPaint(color);
            }

        	// The fill happens before the context's own background painting, which runs for every
        	// cell below.
        	g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

    	context.paintBackground(graphics, rect, cellContext);
    }

    @Override
    public void paintContents(Graphics graphics, Rectangle rect, QTableCellContext cellContext, QRenderContext<QTableCellContext> context)
    {
        int row = cellContext.getRow();
        int col = cellContext.getColumn();
        QValue    cell = cellContext.getValue();

        // Flag input cells unless they are marked by background colour
		if (!prefs.isUseBackground() && cellContext.getProjection().isShowingInputCells() && cell != null && !cellContext.getProjection().isCellCalculated(row, col))
        {
            // The context's scale is passed so the flag size follows the current zoom.
            SytalinNoteRenderer.renderFlag(graphics, rect, prefs, context.getScale());
        }

    	context.paintContents(graphics, rect, cellContext);
    }

    @Override
    public ICellPainter<QTableCellContext> copy()
    {
        // A fresh instance loses no state, since prefs always comes from the shared
        // InputCellPreferences instance.
        return new InputCellRenderer();
    }

    /**
     * Adds nothing to the tooltip text.
     */
    @Override
    public void getTooltipText(Point p, StringBuilder text, QTableCellContext cellContext, Rectangle cellBounds)
    {
    }
}
