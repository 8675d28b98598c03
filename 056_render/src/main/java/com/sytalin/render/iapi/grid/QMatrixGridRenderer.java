package com.sytalin.render.iapi.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.render.iapi.spreadsheet.QGridRendererContext;
import com.sytalin.render.internal.grid.MatrixGridRenderer;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.region.XCoordinate;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Optional;

/**
 * Paints a matrix grid (column header, row header and body cells of a projection) without a Swing
 * component, e.g. on a canvas or for a chart grid. It lays the grid out from the projection's axes;
 * the cells are painted by a {@link Renderer}.
 */
public interface QMatrixGridRenderer<T extends QProjection>
{
	public static final Factory cFactory = MatrixGridRenderer.cFactory;

	public interface Factory
	{
		/**
		 * A grid painting with the renderer. With a size the grid is cut to it (a scrollable view
		 * shows its top left part); without one it takes the size of its contents.
		 */
		public <T extends QProjection> QMatrixGridRenderer<T> create( Renderer<T> renderer, Optional<Dimension> size );
	}

	/**
	 * Paints and measures the body cells of a projection.
	 */
	public interface Renderer<T extends QProjection>
	{
		public T getProjection();

		/**
		 * Paints the cell in the bounds, which exclude the cell's grid lines.
		 * @param pressed the mouse is pressed on the cell
		 */
		public void renderCell( Graphics2D g, Rectangle bounds, int row, int column, boolean printing, boolean pressed );

		/** The height the cell wants at the width */
		public int getCellPreferredHeight( Graphics2D g, int row, int column, int width );

		/** The height the cell of the matrix location wants at its column's width */
		public int getCellPreferredHeight( Graphics2D g, XCoordinate location );

		/** The width the cell wants at the height */
		public int getCellPreferredWidth( Graphics2D g, int row, int column, int height );

		/** The tooltip of the cell at the point, or null */
		public String getToolTipText( int row, int column, Point point );

		public String getName( int row, int column );

		public Object getValue( int row, int column );

		/** Tells the renderer where its cells are and how to repaint them; a canvas grid has none */
		public default void setContext( final QGridRendererContext context )
		{
		}
	}

	public T getProjection();

	/** Paints the whole grid with its top left corner at the origin of the graphics */
	public void render( Graphics2D g );

	/** The grid's size: the fixed size, or its headers and cells */
	public Dimension getSize();

	public QMatrixGridHeaderRenderer getColumnHeader();

	public QMatrixGridHeaderRenderer getRowHeader();

	/** A border line on the side of the grid; the top and left ones show by default */
	public void setShowBorder( Direction side, boolean show );

	public boolean isShowBorder( Direction side );
}
