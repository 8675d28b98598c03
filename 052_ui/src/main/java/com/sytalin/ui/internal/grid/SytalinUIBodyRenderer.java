package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.CalculatedCellPreferences;
import com.sytalin.render.internal.CellPreferences;
import com.sytalin.render.internal.InputCellPreferences;
import com.sytalin.render.internal.spreadsheet.CellRenderContext;
import com.sytalin.render.internal.spreadsheet.SytalinBodyRenderer;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Cell painter for the Sytalin Window.
 * Methods over-ridden to support the "animator".
 */
@SuppressWarnings({"deprecation", "synthetic-access"})
public class SytalinUIBodyRenderer extends SytalinBodyRenderer {
	
	/**
	 * Animates the copy selection.
	 * See SelectionAnimator.  The animator only draws a rectangle.
	 */
	private SelectionAnimator animator;
	
	public SytalinUIBodyRenderer() {
		super();
	}
	
	// Set and read under the lock on this, so paintBackground on the paint thread sees the latest
	// animator reference.
	public synchronized void setAnimator(SelectionAnimator animator) {
		this.animator = animator;
	}

	// With an animator, selection shading is drawn only inside the animation rectangle. Without
	// one, it follows the cell's own selection and highlight state.
	public void paintBackground(
		Graphics g, Rectangle rect,
		QTableCellContext cellContext,
		QRenderContext<QTableCellContext> context)
	{
		Graphics2D graphics = (Graphics2D)g;
		
		QSingleCellFormat format = cellContext.getFormat();
		int row = cellContext.getRow();
		int col = cellContext.getColumn();
		CellPreferences prefs = cellContext.getProjection().isCellCalculated(row,col) ? 
			CalculatedCellPreferences.getPreferences() : 
			InputCellPreferences.getPreferences();
		// The input or calculated indicator color is used only when the projection shows input
		// cells and the preferences ask for a background. A conditional format that changes the
		// background color always wins over it.
		boolean paintCellIndicatorBackground =
			cellContext.getProjection().isShowingInputCells() &&
			prefs.isUseBackgroundColor() &&
			!format.getConditionalModifiedProperties().contains(QFormat.backgroundColor);
		
		SelectionAnimator anim;
		
		// Read the field once, so a concurrent setAnimator(null) cannot clear it between the null
		// check and its use below.
		synchronized(this) {
		    anim = this.animator;
		}
		
		if (anim == null) {
			if (paintCellIndicatorBackground) {
				paintCellIndicatorBackground(graphics,rect,prefs.getBackgroundColor(),cellContext);
			} else if (cellContext.isHighlit()) {
				((CellRenderContext)cellContext).getHighlitPaint().fill(graphics,rect);
			} else {
				FormatUtilities.getBackgroundColor(
					format,
					cellContext.isSelected() && !cellContext.isFocused(),
					cellContext.isHighlit(),
					cellContext.isPrinting()
				).fill(graphics, rect);
			}
			
		} else {
			SubxPaint color;
			
            if (paintCellIndicatorBackground) {
                color = prefs.getBackgroundColor();
            } else {
                // Selection and highlight are passed as false so the base fill is unshaded. The
                // shading is added only where the cell overlaps the animation rectangle.
                color =
                    FormatUtilities.getBackgroundColor(
                        format,
                        false,
                        false,
                        cellContext.isPrinting());
            }

            // Fill the cell
            color.fill(graphics, rect);  
		    
            // Rectangle.intersection gives a negative width or height when there is no overlap, so
            // isEmpty is what filters those cells out.
            Rectangle selectRect = rect.intersection(anim.getSelectionAnimationRectangle());
            // A move from one single cell to another gets no shading here.
            if (!anim.isSingleCellToSingleCell() && selectRect != null && !selectRect.isEmpty()) {

            	SubxPaint animatorPaint = color;
            	
           		// Unfocused cells get the selected shade, and focused highlit cells get the
           		// highlit shade. A focused cell that is not highlit keeps its base color.
           		if (!cellContext.isFocused()) {
                    animatorPaint = ColorUtilities.selectedPaint(color);
                } else if (cellContext.isHighlit()) {
                	animatorPaint = ColorUtilities.highlitPaint(color);
                }
           		
           		animatorPaint.fill(graphics, selectRect);
            }
		}

		// Runs after the fills above so the context paints over them.
		context.paintBackground(g,rect,cellContext);
	}
	
	/**
	 * Call when the background color for the cell is really an indicator as to
	 * whether or not a cell is an input cell.  Unless printing, the color is
	 * adjusted when the cell is selected but not focused, or when it is highlit.
	 * 
	 * @param color  the specified color for the cell indicator
	 * @param cellContext  the cell context used to compute the actual color
	 */
	protected void paintCellIndicatorBackground(
			Graphics g,
			Rectangle rect,
			SubxColor color,
			QTableCellContext cellContext)
	{
		Graphics2D g2d = (Graphics2D)g;
		
		// SubxColor is assigned to a java.awt.Color here. When printing, the raw indicator color
		// is always used.
		Color background = color;

		if (!cellContext.isPrinting()) {
		    if (cellContext.isSelected() && !cellContext.isFocused()) {
		        background = ColorUtilities.selectedColor(color);
		    }
		    else if (cellContext.isHighlit()) {
		        background = ColorUtilities.highlitColor(color);
		    }
		}
		
		g2d.setPaint(background);
		g2d.fillRect(rect.x,rect.y,rect.width,rect.height);
	}

	public ICellPainter<QTableCellContext> copy() {
		// The copy starts without an animator.
		return new SytalinUIBodyRenderer();
	}	
}
