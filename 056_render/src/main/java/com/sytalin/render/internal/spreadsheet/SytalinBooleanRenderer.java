/*
 * Paints cells that carry a boolean constraint, either as a centred check box or as the
 * constraint's true or false text with a gray corner flag. Cells with no such constraint, or with
 * no cell, are handed on to the next painter through the render context; backgrounds and tooltips
 * are never drawn here. The measuring methods take the chain's size and, for check-box cells only,
 * enlarge it to fit the box. Painting updates iconWidth and iconHeight and measuring reads them,
 * so measured sizes follow the scale of the last check box painted, starting from 12.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QBooleanConstraint;
import com.sytalin.engine.api.constraint.QBooleanConstraint.DisplayType;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.internal.general.TextRenderer;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.render.iapi.RenderUtilities;
import com.dornelix.render.iapi.RenderUtilities.FlagLocation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Shows the cells of a boolean constraint: a check box, or the constraint's text for true or false.
 * A cell holds true when its number is not zero. Other cells go down the chain.
 */
public class SytalinBooleanRenderer implements ICellRenderer<QTableCellContext>
{
	private static final int cIconSize = 12;

	/** The size of the check box at the scale last painted */
	protected int iconWidth = cIconSize;
	protected int iconHeight = cIconSize;

	/** The boolean constraint of the cell, or null */
	protected QBooleanConstraint getBooleanConstraint( final QTableCellContext cellContext )
	{
		final QInputCellConstraintList constraints = cellContext.getValueConstraints();
		// A cell without a constraint list has no boolean constraint.
		return constraints == null ? null : QInputCellConstraintList.Util.getConstraint( constraints, QBooleanConstraint.class );
	}

	/** A number other than zero is true; anything else is false */
	protected boolean getBooleanValue( final QValue value )
	{
		// Empty or non-numeric values are false, 0 is false, and 0.5 or -1 is true.
		return value != null && !value.isEmpty() && value.isNumber() && value.getNumberValue() != 0;
	}

	/**
	 * A cell shown as text gets a flag in its bottom right corner, marking that it takes only the
	 * two values.
	 */
	protected boolean shouldRenderCellIndicatorFlag( final DisplayType type )
	{
		return type != DisplayType.CHECKBOX;
	}

	@Override
	public void paintBackground( final Graphics g, final Rectangle rect, final QTableCellContext cellContext, final QRenderContext<QTableCellContext> context )
	{
		// Backgrounds go unchanged to the next painter, whatever the constraint.
		context.paintBackground( g, rect, cellContext );
	}

	@Override
	public void paintContents( final Graphics g, final Rectangle rect, final QTableCellContext cellContext, final QRenderContext<QTableCellContext> context )
	{
		final QBooleanConstraint constraint = getBooleanConstraint( cellContext );
		if( constraint == null || cellContext.getCell() == null )
		{
			context.paintContents( g, rect, cellContext );
			return;
		}
		final QValue value = cellContext.getValue();
		// An empty cell counts as false even if the context reports a value for it.
		final boolean isTrue = !cellContext.getCell().isEmpty() && getBooleanValue( value );
		if( constraint.getDisplayType() == DisplayType.CHECKBOX )
			paintCheckBox( (Graphics2D) g, rect, isTrue, context.getScale() );
		else
		{
			// An empty cell in text mode shows no text but still gets the flag below.
			if( !cellContext.getCell().isEmpty() )
			{
				g.setColor( com.sytalin.core.iapi.view.spreadsheet.FormatUtilities.getForegroundColor( cellContext.getFormat(), cellContext.isSelected(),
					cellContext.isHighlit(), cellContext.isPrinting() ) );
				g.setFont( FontUtilities.getFont( cellContext.getFormat() ) );
				// The text is inset 2 pixels on each side of the cell.
				TextRenderer.renderText( g, isTrue ? constraint.getTrueText() : constraint.getFalseText(), cellContext.getFormat(),
					new Rectangle( rect.x + 2, rect.y, rect.width - 4, rect.height ), cellContext.getAutomaticAlignment() );
			}
			if( shouldRenderCellIndicatorFlag( constraint.getDisplayType() ) )
				RenderUtilities.renderFlag( g, rect, Color.gray, FlagLocation.BOTTOM_RIGHT, context.getScale() );
		}
	}

	/** A box centred in the cell, with a check mark when true */
	private void paintCheckBox( final Graphics2D g, final Rectangle rect, final boolean checked, final double scale )
	{
		// At scale 1.5 the box is round(18) = 18 pixels; at scale 0.25 it would be 3, so it is
		// raised to the minimum of 6.
		iconWidth = iconHeight = Math.max( 6, (int) Math.round( cIconSize * scale ) );
		final int x = rect.x + ( rect.width - iconWidth ) / 2;
		// The box never starts above the cell when it is taller than the cell; horizontally, no
		// such limit applies.
		final int y = rect.y + Math.max( 0, ( rect.height - iconHeight ) / 2 );
		// Antialiasing and the stroke are set on a copy, so the caller's Graphics keeps its
		// settings; the copy is disposed in finally.
		final Graphics2D bg = (Graphics2D) g.create();
		try
		{
			bg.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			bg.setColor( Color.white );
			bg.fillRect( x, y, iconWidth, iconHeight );
			bg.setColor( Color.darkGray );
			// The outline is one pixel smaller than the fill, so it stays inside the filled
			// square.
			bg.drawRect( x, y, iconWidth - 1, iconHeight - 1 );
			if( checked )
			{
				// The stroke is 2 pixels per unit of scale, but never thinner than 1.5.
				bg.setStroke( new BasicStroke( Math.max( 1.5f, (float) ( 2 * scale ) ) ) );
				// For a 12-pixel box, the mark runs from (x+2, y+6) down to (x+4, y+9) and up to
				// (x+9, y+3).
				bg.drawPolyline( new int[] { x + iconWidth / 5, x + iconWidth * 2 / 5, x + iconWidth * 4 / 5 },
					new int[] { y + iconHeight / 2, y + iconHeight * 3 / 4, y + iconHeight / 4 }, 3 );
			}
		}
		finally
		{
			bg.dispose();
		}
	}

	@Override
	public int getPreferredWidth( final QTableCellContext cellContext, final int height, final QRenderContext<QTableCellContext> context )
	{
		final int width = context.getPreferredWidth( cellContext, height );
		final QBooleanConstraint constraint = getBooleanConstraint( cellContext );
		// A check-box cell is at least 4 pixels wider than the box; text cells keep the chain's
		// width.
		return constraint != null && constraint.getDisplayType() == DisplayType.CHECKBOX ? Math.max( width, iconWidth + 4 ) : width;
	}

	@Override
	public int getPreferredHeight( final QTableCellContext cellContext, final int width, final QRenderContext<QTableCellContext> context )
	{
		final int height = context.getPreferredHeight( cellContext, width );
		final QBooleanConstraint constraint = getBooleanConstraint( cellContext );
		// A check-box cell is at least 2 pixels taller than the box.
		return constraint != null && constraint.getDisplayType() == DisplayType.CHECKBOX ? Math.max( height, iconHeight + 2 ) : height;
	}

	@Override
	public void getTooltipText( final Point point, final StringBuilder text, final QTableCellContext cellContext, final Rectangle bounds )
	{
	}

	@Override
	public ICellPainter<QTableCellContext> copy()
	{
		// A copy starts again with the 12-pixel icon size, not the size last painted.
		return new SytalinBooleanRenderer();
	}
}
