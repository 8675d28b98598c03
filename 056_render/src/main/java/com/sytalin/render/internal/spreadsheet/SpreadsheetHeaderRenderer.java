/*
 * Paints and measures the cells of a spreadsheet row or column header. render walks the header's
 * axis with a NodePainter visitor. For each visible cell, the visitor draws the grid lines through
 * GridLines and passes the rectangle inside them to paintNode or paintItemDescriptor. Those two
 * methods load one reused context object (nodeContext or itemDescriptorContext) and run it through
 * the matching render context. Each render context is built once in the constructor from the
 * renderer chain of its kind. Every paint or measure call follows the same order: set the header
 * axis, component and graphics, then call the chain between reset and clear. Background painting,
 * where done, comes just before reset.
 */
package com.sytalin.render.internal.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.VisitorBailout;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.iapi.spreadsheet.QHeaderRenderContext;
import com.sytalin.render.internal.grid.GridLines;
import com.sytalin.render.internal.grid.MatrixGridDescriptorRenderContext;
import com.sytalin.render.internal.grid.MatrixGridRenderContext;
import com.dornelix.general.core.api.value.Alignment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * Paints and measures the nodes and item descriptors of a row or column header through the chains
 * of the HEADER and ITEM_DESCRIPTOR renderers of the CellRendererExtensionManager.
 */
public class SpreadsheetHeaderRenderer
{
	protected final QHeaderRenderContext header;

	/**
	 * Fetched once in the constructor and wrapped by the two render contexts below.
	 */
	protected List<ICellRenderer<QNodeContext>> renderers;
	protected List<ICellRenderer<QItemDescriptorContext>> descriptorRenderers;
	/**
	 * Built with the projection current at construction, which is null if the header had no axis
	 * then.
	 */
	protected MatrixGridRenderContext paintContext;
	protected MatrixGridDescriptorRenderContext descriptorPaintContext;

	/**
	 * One mutable context of each kind serves every call; each setup method overwrites all the
	 * fields it sets, so a returned context only holds until the next setup of its kind.
	 */
	private final NodeRenderContext nodeContext = new NodeRenderContext();
	private final ItemDescriptorRenderContext itemDescriptorContext = new ItemDescriptorRenderContext();

	public SpreadsheetHeaderRenderer( final QHeaderRenderContext header )
	{
		this.header = header;
		renderers = CellRendererExtensionManager.instance().getRenderers( CellRendererExtensionManager.RendererType.HEADER );
		descriptorRenderers = CellRendererExtensionManager.instance().getRenderers( CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR );
		paintContext = new MatrixGridRenderContext( renderers, getProjection() );
		descriptorPaintContext = new MatrixGridDescriptorRenderContext( descriptorRenderers, getProjection() );
	}

	/**
	 * A cast of a null axis stays null, which render checks before walking.
	 */
	protected QInternalProjectionRowColumnAxis getAxis()
	{
		return (QInternalProjectionRowColumnAxis) header.getAxis();
	}

	/** The projection of the header's axis, null while it has none */
	public QProjection getProjection()
	{
		return header.getAxis() != null ? header.getAxis().getProjection() : null;
	}

	/** The context that paints a node; focused on screen cells may paint otherwise */
	protected MatrixGridRenderContext getNodeRenderContext( final boolean focused, final boolean printing )
	{
		return paintContext;
	}

	protected MatrixGridDescriptorRenderContext getDescriptorRenderContext( final boolean focused, final boolean printing )
	{
		return descriptorPaintContext;
	}

	/**
	 * Fills the one node context with the node, in the given format or the node's own; it holds
	 * until the next call. A node for input shows its value in its category's input number format.
	 */
	protected NodeRenderContext setupNodeContext( final QAxisNode<?> axisNode, final QFormat.Single format, final boolean forInput, final boolean printing )
	{
		// When format is null, the node's format comes from the projection, so the header must
		// have an axis by then.
		final QInternalProjection projection = (QInternalProjection) getProjection();
		nodeContext.projection = projection;
		nodeContext.format = format != null ? format : projection.getNodeFormatFor( (QAxisNode<? extends QNode>) axisNode );
		nodeContext.printing = printing;
		// Selection, focus and highlight are always cleared here, so paintNode always asks
		// getNodeRenderContext with focused false.
		nodeContext.selected = false;
		nodeContext.focused = false;
		nodeContext.highlit = false;
		nodeContext.automaticAlignment = getAutomaticAlignment();
		nodeContext.axisNode = (QAxisNode<? extends QNode>) axisNode;
		final QInternalNode node = (QInternalNode) axisNode.getNode();
		// The node's name is the default text; every caller in this class passes forInput false,
		// so it is always the name here.
		String value = node.getName();
		if( forInput && node.getValue() != null && node.getCategory().getItemNumberFormat().getInputNumberFormat() != null )
			value = node.getCategory().getItemNumberFormat().getInputNumberFormat().format( node.getValue() );
		nodeContext.setStringValue( value );
		return nodeContext;
	}

	protected ItemDescriptorRenderContext setupItemDescriptorContext( final QItemDescriptor descriptor, final QFormat.Single format, final boolean forInput,
		final boolean printing )
	{
		final QProjection projection = getProjection();
		itemDescriptorContext.projection = projection;
		itemDescriptorContext.format = format != null ? format : projection.getDescriptorFormat( descriptor );
		itemDescriptorContext.printing = printing;
		itemDescriptorContext.selected = false;
		itemDescriptorContext.focused = false;
		itemDescriptorContext.highlit = false;
		itemDescriptorContext.automaticAlignment = getAutomaticAlignment();
		itemDescriptorContext.axisNode = descriptor.getAxisNode();
		itemDescriptorContext.descriptor = descriptor.getDescriptor();
		// A descriptor without a value shows as an empty string rather than null.
		itemDescriptorContext.setStringValue( descriptor.getValue() != null ? descriptor.getValue() : "" );
		return itemDescriptorContext;
	}

	/** Left in outline mode, else centred */
	protected Alignment.HorizontalAlignment getAutomaticAlignment()
	{
		return getAxis().isOutlineMode() ? Alignment.HorizontalAlignment.Left : Alignment.HorizontalAlignment.Center;
	}

	/**
	 * The width (horizontal) the node wants at the height, or the height it wants at the width.
	 */
	public int getPreferredSize( final Graphics2D g, final QAxisNode<?> axisNode, final int width, final int height, final boolean horizontal )
	{
		setupNodeContext( axisNode, null, false, false );
		// Measuring uses paintContext directly, not getNodeRenderContext, and the node's own
		// format since format was passed as null.
		final MatrixGridRenderContext context = paintContext;
		context.setHeaderAxis( header.getHeaderAxis() );
		context.setComponent( header.getComponent() );
		context.setGraphics( g );
		context.reset();
		// horizontal true asks the chain for a width at the given height; false asks for a height
		// at the given width.
		final int size = horizontal ? context.getPreferredWidth( nodeContext, height ) : context.getPreferredHeight( nodeContext, width );
		context.clear();
		return size;
	}

	/** Paints the node in the bounds, which exclude its grid lines */
	public void paintNode( final Graphics2D g, final Rectangle bounds, final QAxisNode<? extends QNode> axisNode, final QFormat.Single format,
		final boolean printing )
	{
		setupNodeContext( axisNode, format, false, printing );
		final MatrixGridRenderContext context = getNodeRenderContext( nodeContext.focused, printing );
		context.setHeaderAxis( header.getHeaderAxis() );
		context.setComponent( header.getComponent() );
		context.setGraphics( g );
		// The background is painted before reset and the contents after it, the same order
		// paintItemDescriptor keeps.
		context.paintBackground( g, bounds, nodeContext );
		context.reset();
		context.paintContents( g, bounds, nodeContext );
		context.clear();
	}

	public void paintItemDescriptor( final Graphics2D g, final Rectangle bounds, final QItemDescriptor descriptor, final QFormat.Single format,
		final boolean printing )
	{
		setupItemDescriptorContext( descriptor, format, false, printing );
		final MatrixGridDescriptorRenderContext context = getDescriptorRenderContext( itemDescriptorContext.focused, printing );
		context.setHeaderAxis( header.getHeaderAxis() );
		context.setComponent( header.getComponent() );
		context.setGraphics( g );
		context.paintBackground( g, bounds, itemDescriptorContext );
		context.reset();
		context.paintContents( g, bounds, itemDescriptorContext );
		context.clear();
	}

	/**
	 * Paints the header cells within the visible rectangle, in the header's coordinates, with their
	 * grid lines.
	 */
	public void render( final Graphics2D g, final Rectangle visible, final boolean printing )
	{
		final QInternalProjectionRowColumnAxis axis = getAxis();
		// A header with no axis paints nothing.
		if( axis == null )
			return;
		try
		{
			// The visitor methods throw VisitorBailout at the first cell that starts past the
			// visible edge, which ends the walk early.
			axis.visitNodes( new NodePainter( g, visible, printing ) );
		}
		catch( final VisitorBailout e )
		{
			// the rest of the header lies past the visible rectangle
		}
	}

	private class NodePainter extends ProjectionAxisVisitor
	{
		private final Graphics2D graphics;
		private final Rectangle visible;
		private final boolean printing;
		/**
		 * Captured when the painter is created, so one walk uses one axis throughout.
		 */
		private final QInternalProjectionRowColumnAxis axis = getAxis();

		NodePainter( final Graphics2D graphics, final Rectangle visible, final boolean printing )
		{
			this.graphics = graphics;
			this.visible = visible;
			this.printing = printing;
		}

		/** Cells come in order along the axis, so the first past the visible area ends the walk */
		private boolean isPast( final int x, final int y )
		{
			// A column header compares the left edge with the right of the visible area, a row
			// header the top with the bottom; a cell starting exactly on the edge is not past, but
			// it fails the intersects test and is not painted.
			return header.isColumnHeader() ? x > visible.getMaxX() : y > visible.getMaxY();
		}

		@Override
		public boolean shouldVisitChildren( final QAxisNode<? extends QNode> axisNode, final int x, final int y )
		{
			// Children of a node that starts past the visible edge are not walked at all.
			return !isPast( x, y );
		}

		@Override
		public void visit( final QAxisNode<? extends QNode> axisNode, final boolean withinCollapsed, final int x, final int y, final int w, final int h,
			final QNodeFormatMutable format, final QSpreadsheetLineStyle lineStyle, final QSpreadsheetLineStyle secondaryLineStyle,
			final boolean lastVisibleChild )
		{
			if( isPast( x, y ) )
				throw new VisitorBailout();
			// Nodes inside a collapsed run draw nothing of their own; the run is drawn by
			// visitCollapsed.
			if( withinCollapsed || !visible.intersects( x, y, w, h ) )
				return;
			// On a horizontal axis the primary line style goes on the right edge and the secondary
			// on the bottom; on a vertical axis they swap.
			final QSpreadsheetLineStyle right = axis.isHorizontal() ? lineStyle : secondaryLineStyle;
			final QSpreadsheetLineStyle bottom = axis.isHorizontal() ? secondaryLineStyle : lineStyle;
			// paintCellLines draws the lines and returns the area inside them, which matches
			// paintNode's rule that its bounds exclude the grid lines.
			paintNode( graphics, GridLines.paintCellLines( graphics, getProjection(), new Rectangle( x, y, w, h ), 0, right, bottom ), axisNode, format,
				printing );
		}

		@Override
		public void visitItemDescriptor( final QItemDescriptor descriptor, final boolean collapsed, final int x, final int y, final int w, final int h,
			final QItemDescriptorFormat format, final QSpreadsheetLineStyle primaryLineStyle, final QSpreadsheetLineStyle secondaryLineStyle,
			final int depth )
		{
			if( isPast( x, y ) )
				throw new VisitorBailout();
			if( !visible.intersects( x, y, w, h ) )
				return;
			// The same primary and secondary swap as in visit, applied to the descriptor's line
			// styles.
			final QSpreadsheetLineStyle right = axis.isHorizontal() ? primaryLineStyle : secondaryLineStyle;
			final QSpreadsheetLineStyle bottom = axis.isHorizontal() ? secondaryLineStyle : primaryLineStyle;
			paintItemDescriptor( graphics, GridLines.paintCellLines( graphics, getProjection(), new Rectangle( x, y, w, h ), 0, right, bottom ),
				descriptor, format, printing );
		}

		/** A run of collapsed nodes shows as three dots on white */
		@Override
		public void visitCollapsed( final QAxisNode<? extends QNode> first, final QAxisNode<? extends QNode> last, final int x, final int y, final int w,
			final int h, final QSpreadsheetLineStyle primaryLineStyle, final int secondarySize, final boolean lastVisibleNode )
		{
			// A run of zero height has nothing to show.
			if( h == 0 || !visible.intersects( x, y, w, h ) )
				return;
			final QSpreadsheetLineStyle exterior = GridStyleConstants.cExteriorLineStyle;
			// The edge across the axis takes the exterior line style, and the edge along the axis
			// takes the run's primary style.
			final Rectangle contents = GridLines.paintCellLines( graphics, getProjection(), new Rectangle( x, y, axis.isOutlineMode() ? w - x : w, h ), 0,
				axis.isHorizontal() ? primaryLineStyle : exterior, axis.isHorizontal() ? exterior : primaryLineStyle );
			graphics.setColor( Color.white );
			graphics.fillRect( contents.x, contents.y, contents.width, contents.height );
			graphics.setColor( Color.lightGray );
			// Three 1-pixel dots 2 apart span 5 pixels, centred across the axis.
			int dotX = axis.isHorizontal() ? x + 1 : axis.isOutlineMode() ? x + 3 : x - 1 + ( secondarySize - 5 ) / 2;
			int dotY = axis.isHorizontal() ? y + ( secondarySize - 5 ) / 2 : y + 1;
			// On a horizontal axis the dots step down in y; on a vertical axis they step right in
			// x.
			for( int i = 0; i < 3; i++ )
			{
				graphics.fillRect( dotX, dotY, 1, 1 );
				if( axis.isHorizontal() )
					dotY += 2;
				else
					dotX += 2;
			}
		}
	}
}
