package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.render.iapi.grid.QMatrixGridRenderer;
import com.sytalin.render.iapi.spreadsheet.QGridRendererContext;
import com.sytalin.render.internal.CalculatedCellPreferences;
import com.sytalin.render.internal.InputCellPreferences;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.value.Alignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/**
 * Paints and measures the body cells of a full projection through the chain of the BODY renderers
 * of the CellRendererExtensionManager. While the projection shows input cells, the cell formats
 * carry the font style and colour of the input or calculated cell preferences.
 */
public class SpreadsheetGridRenderer implements QMatrixGridRenderer.Renderer<QFullProjection>
{
	/** The size of an empty cell */
	public static final int sPreferredEmptyWidth = 8;
	public static final int sPreferredEmptyHeight = 4;

	protected List<ICellRenderer<QTableCellContext>> renderers;
	protected RenderChain rendererChain;
	protected CellRenderContext cellContext;
	protected QInternalFullProjection projection;
	/** Where the cells are painted; null on a canvas */
	protected QGridRendererContext gridContext;

	/** A renderer for a projection wired later with {@link #wire} */
	public SpreadsheetGridRenderer()
	{
		updateRenderers();
	}

	public SpreadsheetGridRenderer( final QFullProjection projection )
	{
		this();
		wire( projection );
	}

	/** A renderer for the same projection with its own renderers and cell context */
	public SpreadsheetGridRenderer createCopy()
	{
		return new SpreadsheetGridRenderer( projection );
	}

	public void wire( final QFullProjection projection )
	{
		this.projection = (QInternalFullProjection) projection;
		cellContext = new CellRenderContext( this.projection );
	}

	@Override
	public QFullProjection getProjection()
	{
		return projection;
	}

	@Override
	public void setContext( final QGridRendererContext context )
	{
		gridContext = context;
	}

	/** Fetches copies of the BODY renderers and chains them */
	protected void updateRenderers()
	{
		renderers = CellRendererExtensionManager.instance().getRenderers( CellRendererExtensionManager.RendererType.BODY );
		rendererChain = new RenderChain( this, renderers );
	}

	/**
	 * Fills the one cell context with the cell; it holds until the next call. Numbers align right,
	 * the rest left.
	 */
	protected void setupCellContext( final int row, final int column, final boolean printing, final boolean editing, final boolean hovered )
	{
		cellContext.row = row;
		cellContext.column = column;
		cellContext.printing = printing;
		cellContext.hovered = hovered;
		cellContext.selected = false;
		cellContext.focused = false;
		cellContext.highlit = false;

		final XCoordinate location = projection.getCoordinateAt( row, column );
		final QInternalCell cell = projection.getMatrix().getCell( location );
		cellContext.setCell( cell );
		QSingleCellFormat format = projection.getCellFormatAt( row, column );
		cellContext.stringValue = projection.getFormattedValueFor( cell, format, editing );
		if( projection.isShowingInputCells() )
			format = ( projection.isCellCalculated( row, column ) ? CalculatedCellPreferences.getPreferences() : InputCellPreferences.getPreferences() ).decorate( format );
		cellContext.format = format;
		cellContext.automaticAlignment = cell != null && cell.isNumber() ? Alignment.HorizontalAlignment.Right : Alignment.HorizontalAlignment.Left;
	}

	/** The chain that paints the cell of the context */
	protected RenderChain getRenderChain( final CellRenderContext cellContext )
	{
		return rendererChain;
	}

	@Override
	public void renderCell( final Graphics2D graphics, final Rectangle bounds, final int row, final int column, final boolean printing, final boolean pressed )
	{
		setupCellContext( row, column, printing, false, pressed );
		final RenderChain chain = getRenderChain( cellContext );
		chain.setup( graphics );
		chain.paintBackground( graphics, bounds, cellContext );
		chain.reset();
		chain.paintContents( graphics, bounds, cellContext );
		chain.clear();
		if( cellContext.focused && projection.canSetCellValue( row, column ) )
		{
			// The box stays inside the cell: drawRect covers width + 1 pixels.
			graphics.setStroke( new BasicStroke( 1 ) );
			graphics.setColor( Color.darkGray );
			graphics.drawRect( bounds.x, bounds.y, bounds.width - 1, bounds.height - 1 );
		}
	}

	@Override
	public int getCellPreferredHeight( final Graphics2D graphics, final int row, final int column, final int width )
	{
		rendererChain.setup( graphics );
		setupCellContext( row, column, false, false, false );
		final int height = rendererChain.getPreferredHeight( cellContext, width );
		rendererChain.clear();
		return height;
	}

	@Override
	public int getCellPreferredHeight( final Graphics2D graphics, final XCoordinate location )
	{
		final RowColumn rc = projection.getCellForLocation( location );
		if( rc == null )
			return sPreferredEmptyHeight;
		return getCellPreferredHeight( graphics, rc.row, rc.column, projection.getColumnAxis().itemSizeAt( rc.column ) );
	}

	@Override
	public int getCellPreferredWidth( final Graphics2D graphics, final int row, final int column, final int height )
	{
		rendererChain.setup( graphics );
		setupCellContext( row, column, false, false, false );
		final int width = rendererChain.getPreferredWidth( cellContext, height );
		rendererChain.clear();
		return width;
	}

	@Override
	public String getToolTipText( final int row, final int column, final Point point )
	{
		rendererChain.setup( null );
		setupCellContext( row, column, false, false, false );
		final Rectangle bounds = gridContext != null ? gridContext.getBounds( row, column ) : projection.getCellBounds( row, column );
		final StringBuilder tip = new StringBuilder();
		for( final ICellRenderer<QTableCellContext> renderer : renderers )
			renderer.getTooltipText( point, tip, cellContext, bounds );
		rendererChain.clear();
		if( tip.length() == 0 )
			return null;
		return tip.insert( 0, "<HTML><font face=\"San Serif\" size=\"-1\">" ).toString();
	}

	@Override
	public String getName( final int row, final int column )
	{
		return projection.getMatrix().getCellName( projection.getCoordinateAt( row, column ) );
	}

	@Override
	public Object getValue( final int row, final int column )
	{
		return projection.getFormattedValueAt( row, column, true );
	}

	/**
	 * A chain of painters over the cells of this renderer, scaled like its projection.
	 */
	public static class RenderChain extends RenderContext<QTableCellContext>
	{
		private final SpreadsheetGridRenderer grid;

		public RenderChain( final SpreadsheetGridRenderer grid, final List<? extends ICellPainter<QTableCellContext>> painters )
		{
			super( painters, null );
			this.grid = grid;
		}

		@Override
		public double getScale()
		{
			return grid.projection.getScale();
		}

		/** The painter context runs the renderers, also for a chain of editors */
		@Override
		public QRenderContext<QTableCellContext> createPainterRenderContext()
		{
			final RenderChain painters = new RenderChain( grid, grid.renderers );
			painters.setup( graphics );
			return painters;
		}

		/** Clears the chain and takes a copy of the graphics (or none) */
		public void setup( final Graphics2D g )
		{
			clear();
			setGraphics( g );
			final Component component = grid.gridContext != null ? grid.gridContext.getComponent() : null;
			this.component = component;
		}
	}
}
