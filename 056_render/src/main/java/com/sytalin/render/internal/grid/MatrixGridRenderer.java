/*
 * Computes the size of a matrix grid from its projection's axes, or takes a fixed size, and paints
 * it into a Graphics2D. render fills the corner, then paints the column header, row header and
 * body through paintPart, each in its own graphics translated to the part's corner and clipped to
 * it. The border lines are drawn last, on top. The body walks the visible span of rows and
 * columns, uses GridLines for each cell's right and bottom lines, and hands what is left to the
 * Renderer. Each Header creates its SpreadsheetHeaderRenderer on first use and reports zero size
 * when its axis has no categories.
 */
package com.sytalin.render.internal.grid;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.print.PrintInsetsProvider;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.Span;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.iapi.grid.QInternalMatrixGridRenderer;
import com.sytalin.render.iapi.grid.QMatrixGridHeaderRenderer;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.sytalin.render.iapi.spreadsheet.QHeaderRenderContext;
import com.sytalin.render.internal.spreadsheet.SpreadsheetHeaderRenderer;
import com.dornelix.general.core.api.Direction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * Lays a matrix grid out from its projection's axes and paints it: a one pixel border on the sides
 * that show one, the column header above the body, the row header left of it, and the body cells
 * with their grid lines, painted by the renderer.
 */
public class MatrixGridRenderer<T extends QProjection> implements QInternalMatrixGridRenderer<T>, QInternalMatrixGridRenderer.Body
{
	public static final QMatrixGridRenderer.Factory cFactory = new QMatrixGridRenderer.Factory()
	{
		@Override
		public <P extends QProjection> QMatrixGridRenderer<P> create( final QMatrixGridRenderer.Renderer<P> renderer, final Optional<Dimension> size )
		{
			// An absent size becomes null, so the grid measures itself from its axes on every
			// getSize call.
			return new MatrixGridRenderer<>( renderer, size.orElse( null ) );
		}
	};

	private final QMatrixGridRenderer.Renderer<T> renderer;
	/**
	 * When non-null, getSize returns a copy of this and ignores headers, body and borders.
	 */
	private final Dimension fixedSize;
	private final Header columnHeader = new Header( true );
	private final Header rowHeader = new Header( false );
	/**
	 * A side that was never set counts as shown, because isShowBorder defaults to TRUE.
	 */
	private final Map<Direction,Boolean> borders = new EnumMap<>( Direction.class );
	/**
	 * Read by renderBody: a category-less axis then gets a single cell spanning the whole body.
	 */
	private boolean stretch;
	private PrintInsetsProvider printInsetsProvider;

	public MatrixGridRenderer( final QMatrixGridRenderer.Renderer<T> renderer, final Dimension fixedSize )
	{
		this.renderer = renderer;
		this.fixedSize = fixedSize;
	}

	@Override
	public T getProjection()
	{
		return renderer.getProjection();
	}

	private QInternalProjection internalProjection()
	{
		// This is an unchecked cast; body sizing and painting need the projection to be a
		// QInternalProjection.
		return (QInternalProjection) renderer.getProjection();
	}

	@Override
	public Body getBody()
	{
		return this;
	}

	@Override
	public boolean isStretchModeOn()
	{
		return stretch;
	}

	@Override
	public void setStretchModeOn( final boolean stretchOn )
	{
		stretch = stretchOn;
	}

	/**
	 * Kept for the pages the grid is printed on; a grid painted by this class (on a canvas or in a
	 * chart grid) shows no page breaks.
	 */
	@Override
	public void setPrintInsetsProvider( final PrintInsetsProvider provider )
	{
		printInsetsProvider = provider;
	}

	@Override
	public void setShowBorder( final Direction side, final boolean show )
	{
		borders.put( side, show );
	}

	@Override
	public boolean isShowBorder( final Direction side )
	{
		return borders.getOrDefault( side, Boolean.TRUE );
	}

	@Override
	public QMatrixGridHeaderRenderer getColumnHeader()
	{
		return columnHeader;
	}

	@Override
	public QMatrixGridHeaderRenderer getRowHeader()
	{
		return rowHeader;
	}

	private Insets getBorderInsets()
	{
		// Each shown side takes one pixel. For example, with top and left shown and bottom and
		// right hidden, this gives Insets(1, 1, 0, 0).
		return new Insets( isShowBorder( Direction.cUp ) ? 1 : 0, isShowBorder( Direction.cLeft ) ? 1 : 0, isShowBorder( Direction.cDown ) ? 1 : 0,
			isShowBorder( Direction.cRight ) ? 1 : 0 );
	}

	/** The size of the body cells */
	private Dimension getBodySize()
	{
		final QInternalProjection projection = internalProjection();
		// Only the body extent is counted here; getSize adds the header extents and the borders.
		return new Dimension( projection.getColumnAxis().totalWidth(), projection.getRowAxis().totalHeight() );
	}

	@Override
	public Dimension getSize()
	{
		if( fixedSize != null )
			return new Dimension( fixedSize );
		final Insets insets = getBorderInsets();
		final Dimension body = getBodySize();
		// For example, with all borders shown, a row header 40 wide and a body 300 wide, the width
		// is 1 + 40 + 300 + 1 = 342.
		return new Dimension( insets.left + rowHeader.getWidth() + body.width + insets.right,
			insets.top + columnHeader.getHeight() + body.height + insets.bottom );
	}

	@Override
	public void render( final Graphics2D g )
	{
		final Dimension size = getSize();
		final Insets insets = getBorderInsets();
		final int bodyX = insets.left + rowHeader.getWidth();
		final int bodyY = insets.top + columnHeader.getHeight();
		// Limiting the clip to the grid's own size keeps parts from painting past it; with no clip
		// set, the whole grid is painted.
		final Rectangle clip = g.getClipBounds() != null ? g.getClipBounds().intersection( new Rectangle( size ) ) : new Rectangle( size );

		// corner left of the column header and above the row header
		g.setColor( GridStyleConstants.cBlankOutlineColor );
		g.fillRect( insets.left, insets.top, rowHeader.getWidth(), columnHeader.getHeight() );

		// The places of the parts come from the size minus insets, so with a fixed size the
		// headers and body fill whatever space remains rather than their axis extents.
		paintPart( g, clip, new Rectangle( bodyX, insets.top, size.width - bodyX - insets.right, columnHeader.getHeight() ), columnHeader::render );
		paintPart( g, clip, new Rectangle( insets.left, bodyY, rowHeader.getWidth(), size.height - bodyY - insets.bottom ), rowHeader::render );
		paintPart( g, clip, new Rectangle( bodyX, bodyY, size.width - bodyX - insets.right, size.height - bodyY - insets.bottom ), this::renderBody );

		// The borders are drawn after the parts so they lie on top, each on the outermost pixel
		// row or column that the insets left free.
		g.setColor( GridStyleConstants.cExteriorLineStyle.getColor() );
		if( insets.top > 0 )
			g.drawLine( 0, 0, size.width - 1, 0 );
		if( insets.left > 0 )
			g.drawLine( 0, 0, 0, size.height - 1 );
		if( insets.bottom > 0 )
			g.drawLine( 0, size.height - 1, size.width - 1, size.height - 1 );
		if( insets.right > 0 )
			g.drawLine( size.width - 1, 0, size.width - 1, size.height - 1 );
	}

	private interface Part
	{
		void render( Graphics2D g );
	}

	/** Paints a part translated to its place and clipped to it */
	private static void paintPart( final Graphics2D g, final Rectangle clip, final Rectangle place, final Part part )
	{
		final Rectangle visible = place.intersection( clip );
		// A part wholly outside the clip is skipped.
		if( visible.isEmpty() )
			return;
		// The child graphics starts at the visible corner; the translate below moves the origin
		// back to the part's own corner. For example, with place at (50,20) and visible at
		// (60,20), the translate is (-10,0), so the part paints in its own coordinates.
		final Graphics2D pg = (Graphics2D) g.create( visible.x, visible.y, visible.width, visible.height );
		try
		{
			pg.translate( place.x - visible.x, place.y - visible.y );
			part.render( pg );
		}
		finally
		{
			// Disposing in finally releases the child graphics even if the part throws.
			pg.dispose();
		}
	}

	/**
	 * Paints the body cells in the clip row by row, each cell with its right and bottom lines. In
	 * stretch mode an axis without categories has one cell as long as the body. A gap between rows
	 * (proportional sizing) is filled blank.
	 */
	private void renderBody( final Graphics2D g )
	{
		final QInternalProjection projection = internalProjection();
		final QInternalProjectionRowColumnAxis rows = (QInternalProjectionRowColumnAxis) projection.getRowAxis();
		final QInternalProjectionRowColumnAxis columns = (QInternalProjectionRowColumnAxis) projection.getColumnAxis();
		// The clip is in body coordinates here because paintPart has translated the graphics to
		// the body's corner.
		final Rectangle clip = g.getClipBounds();
		final Span rowSpan = rows.fillSpanContainingPositions( new Span(), clip.y, clip.y + clip.height - 1 );
		final Span columnSpan = columns.fillSpanContainingPositions( new Span(), clip.x, clip.x + clip.width - 1 );
		// There is nothing to paint when the clip meets no row or no column.
		if( rowSpan.startIndex == Span.cNoValue || columnSpan.startIndex == Span.cNoValue )
			return;
		final boolean stretchRows = stretch && rows.getCategories().isEmpty();
		final boolean stretchColumns = stretch && columns.getCategories().isEmpty();
		// The grid size less borders and headers gives the body length that a stretched cell
		// takes.
		final Dimension size = getSize();
		final Insets insets = getBorderInsets();
		size.width -= insets.left + rowHeader.getWidth() + insets.right;
		size.height -= insets.top + columnHeader.getHeight() + insets.bottom;

		for( int row = rowSpan.startIndex; row <= rowSpan.endIndex; row++ )
		{
			final int y = rows.itemLocationAt( row );
			// A row starting below the clip's bottom edge ends the loop.
			if( y > clip.getMaxY() )
				break;
			final int height = stretchRows ? size.height : rows.itemSizeAt( row );
			final QSpreadsheetLineStyle bottom = rows.itemLineStyleAt( row );
			// A row with no height still shows its bottom line when that line has the exterior
			// style, drawn just above y across the full column width.
			if( height <= 0 )
			{
				// an exterior rule shows without the row it belongs to
				if( bottom == rows.getExteriorLineStyle() )
					GridLines.paintLine( g, projection, bottom, 0, y - bottom.totalThickness(), true, columns.totalWidth() );
				continue;
			}
			for( int column = columnSpan.startIndex; column <= columnSpan.endIndex; column++ )
			{
				final int x = columns.itemLocationAt( column );
				if( x > clip.getMaxX() )
					break;
				// The column check mirrors the row check: a stretched axis uses the body width.
				final int width = stretchColumns ? size.width : columns.itemSizeAt( column );
				final QSpreadsheetLineStyle right = columns.itemLineStyleAt( column );
				if( width <= 0 )
				{
					// The vertical rule goes just left of x and spans the row height.
					if( right == columns.getExteriorLineStyle() )
						GridLines.paintLine( g, projection, right, x - right.totalThickness(), y, false, height );
					continue;
				}
				// With outdent 0 the bottom line spans only the cell width; contents is the cell
				// minus its right and bottom line thickness.
				final Rectangle contents = GridLines.paintCellLines( g, projection, new Rectangle( x, y, width, height ), 0, right, bottom );
				// A collapsed cell is filled blank instead of going to the renderer.
				if( projection.isCellCollapsed( row, column ) )
				{
					g.setColor( GridStyleConstants.cBlankOutlineColor );
					g.fillRect( contents.x, contents.y, contents.width, contents.height );
				}
				else
				{
					// The renderer gets its own graphics clipped to the contents so it cannot
					// paint over the grid lines.
					final Graphics2D cg = (Graphics2D) g.create();
					try
					{
						cg.clip( contents );
						// Printing and pressed are always false when painting here.
						renderer.renderCell( cg, contents, row, column, false, false );
					}
					finally
					{
						cg.dispose();
					}
				}
			}
		}
	}

	/**
	 * A header of the grid: its size is the extent of its axis, none when the axis has no
	 * category.
	 */
	private class Header implements QMatrixGridHeaderRenderer, QHeaderRenderContext
	{
		private final boolean columns;
		/**
		 * Created on the first visible render and reused afterwards.
		 */
		private SpreadsheetHeaderRenderer painter;

		Header( final boolean columns )
		{
			this.columns = columns;
		}

		@Override
		public QCategoryAxis getAxis()
		{
			// The axis is read from the projection on each call, so a header follows the
			// projection's current axes.
			return columns ? getProjection().getColumnAxis() : getProjection().getRowAxis();
		}

		private QInternalProjectionRowColumnAxis axis()
		{
			return (QInternalProjectionRowColumnAxis) getAxis();
		}

		@Override
		public boolean isColumnHeader()
		{
			return columns;
		}

		@Override
		public int getHeaderAxis()
		{
			return columns ? QRenderContext.cColumnAxis : QRenderContext.cRowAxis;
		}

		@Override
		public Component getComponent()
		{
			// No Swing component backs a header here, so repaint does nothing.
			return null;
		}

		@Override
		public void repaint()
		{
		}

		@Override
		public boolean isVisible()
		{
			return !getAxis().getCategories().isEmpty();
		}

		@Override
		public int getWidth()
		{
			// A hidden header takes no space, which lets getSize and render treat it as absent.
			return isVisible() ? axis().totalWidth() : 0;
		}

		@Override
		public int getHeight()
		{
			return isVisible() ? axis().totalHeight() : 0;
		}

		@Override
		public void render( final Graphics2D g )
		{
			if( !isVisible() )
				return;
			if( painter == null )
				painter = new SpreadsheetHeaderRenderer( this );
			final Rectangle clip = g.getClipBounds();
			// Without a clip, the whole header area from the origin is painted.
			painter.render( g, clip != null ? clip : new Rectangle( getWidth(), getHeight() ), false );
		}
	}
}
