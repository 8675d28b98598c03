/*
 * Auto-sizes a header line to fit its content, either along the axis (primary size) or across it
 * (secondary size). The constructor first narrows the spreadsheet selection around the clicked
 * node and keeps the selection object it read. execute then runs a visitor over the axis to
 * measure preferred sizes and calls its applySize to store them. Both branches of setAutoSize hand
 * that kept selection back to setCurrentSelection in a finally block. Constructing the operation
 * therefore already changes the selection, and only setAutoSize sets it again.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.ItemVisitor;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisBreadthFirstVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.render.iapi.grid.QMatrixGridHeaderRenderer;
import com.sytalin.render.internal.spreadsheet.SpreadsheetHeaderRenderer;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AutoResizeOperation implements VoidOperation
{
	protected Graphics2D graphics;
	protected MatrixGridHeaderComponent header;
	protected SpreadsheetHeaderRenderer renderer;
	protected QInternalProjectionRowColumnAxis axis;
	protected QAxisNode<?> axisNode;
	protected boolean isPrimary;
	private ISelection oldRange;

	public AutoResizeOperation( MatrixGridHeaderComponent component, SpreadsheetHeaderRenderer renderer, Graphics2D graphics,
			MatrixGridHeaderComponent.ResizeRectHit hit )
	{
		// Uses the node stack from the resize hit and its resizeHeight flag to choose which size
		// to fit.
		this( component, renderer, graphics, hit.nodeStack, hit.resizeHeight );
	}

	public AutoResizeOperation( MatrixGridHeaderComponent component, SpreadsheetHeaderRenderer renderer, Graphics2D graphics,
			QAxisNode<? extends QNode> axisNode, boolean isHeight )
	{
		this.header = component;
		this.renderer = renderer;
		this.graphics = graphics;

		axis = ( QInternalProjectionRowColumnAxis )axisNode.getAxis();
		this.axisNode = axisNode;
		// Primary means resizing along the axis: width on a horizontal axis or height on a
		// vertical one. For example, a horizontal axis with isHeight false gives true != false, so
		// primary.
		isPrimary = ( axis.isHorizontal() != isHeight );

		// Holds the selection object read before narrowing; setAutoSize passes it to
		// setCurrentSelection when it finishes.
		oldRange = constrainSelection();
	}

	public void execute()
	{
		// Read after constrainSelection, so it reflects the narrowed range.
		QInternalProjectionNodeRange selection = header.nodeSelection();
		setAutoSize( selection, isPrimary );
	}

	/**
	 * If the current range includes categories of the other axis, is absent, or misses this node,
	 * the node alone is selected. If instead the node is a leaf-category item with children, the
	 * range is narrowed to that node. Outside outline mode, each deeper category is then
	 * constrained to its first through last child.
	 */
	private ISelection constrainSelection()
	{
		QNode node = axisNode.getNode();
		final ISelection s = header.getSpreadsheet().getSelection();
		final QInternalProjectionNodeRange rang = s.getInterface( QInternalProjectionNodeRange.class );
		boolean clearSelection = false;
		if( rang != null )
		{
			final Collection<QCategory> tr = rang.getCategoriesWithRanges();
			for( QCategory ctemp : tr )
			{
				if( axis.otherAxis().getCategories().contains( ctemp ) )
				{
					clearSelection = true;
					break;
				}
			}
		}

		if( clearSelection || rang == null || !rang.containsNode( axisNode ) )
		{
			header.spreadsheet.selectNode( axisNode, false, true );
		}
		else if( node.hasChildren() && node.getCategory() == axis.leafCategory() )
		{
			rang.constrainSelection( node, node );
			rang.setTargetStack( axisNode );
		}

		if( !axis.isOutlineMode() )
		{
			// For categories [A, B, C] and a node in A, indices 1 and 2 are constrained. A
			// category not found gives -1 + 1 = 0, so every category is constrained.
			int startIndex = axis.getCategories().indexOf( node.getCategory() ) + 1;
			for( int categoryIndex = startIndex; categoryIndex < axis.getCategories().size(); categoryIndex++ )
			{
				QCategory subCategory = axis.getCategory( categoryIndex );
				header.nodeSelection().constrainSelection( subCategory.getFirstChild(), subCategory.getLastChild() );
			}
		}
		return s;
	}

	public void setAutoSize( final QInternalProjectionNodeRange selection, boolean isPrimary )
	{
		// Two units of work: the measuring pass, then applySize, with finer updates reported
		// through updateProgress.
		TaskProgress.beginTask( 2 );

		if( isPrimary )
		{
			try
			{
				// Passing true makes the visitor include nodes inside collapsed groups.
				final AutoPrimarySizeVisitor visitor = new AutoPrimarySizeVisitor( selection, true );
				axis.visitNodes( visitor, null );
				TaskProgress.increment();
				visitor.applySize();
			}
			finally
			{
				// Runs in finally, so the saved selection is set again even when measuring or
				// applying throws.
				header.getSpreadsheet().setCurrentSelection( oldRange );
				TaskProgress.endTask();
			}
		}
		else
		{
			try
			{
				final AutoSecondarySizeVisitor visitor = new AutoSecondarySizeVisitor( selection );
				axis.visitNodesBreadthFirst( visitor );
				TaskProgress.increment();
				visitor.applySize();
			}
			finally
			{
				header.getSpreadsheet().setCurrentSelection( oldRange );
				TaskProgress.endTask();
			}
		}

	}

	class AutoPrimarySizeVisitor extends ItemVisitor
	{
		/**
		 * Indexed by leaf item index; -1 marks an item that was never measured.
		 */
		int[] nodeSizes;
		QInternalProjectionNodeRange selection = null;
		int done;
		double totalToDo;

		public AutoPrimarySizeVisitor( final QInternalProjectionNodeRange rang, boolean showCollapsed )
		{
			super( header.axis, showCollapsed );
			nodeSizes = new int[axis.leafCategory().getItemCount()];
			Arrays.fill( nodeSizes, -1 );

			int cells = 0;
			// With no range, selection stays null and every leaf and cell counts as selected.
			if( rang != null )
			{
				selection = rang.clone();
				cells = rang.getCellCount();
			}
			final int nodes = axis.getLeafItemCount();
			// Progress denominator: each cell plus two steps per leaf, one while measuring and one
			// in applySize. For example, 500 cells and 20 leaves give 540.
			totalToDo = cells + 2 * nodes;
		}

		protected void updateProgress()
		{
			// Reports only every 100th step to keep progress updates cheap.
			if( ++done % 100 == 0 )
			{
				TaskProgress.update( done / totalToDo );
			}
		}

		protected void _visit( QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int xOrIndent, int y, int w, int h,
				boolean isLeaf, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, boolean lastVisibleChild )
		{
			int size = -1;
			QInternalNode node = ( QInternalNode )axisNode.getNode();
			// Only items of the leaf category are measured; group nodes are skipped.
			if( node instanceof QInternalItem && node.getCategory() == axis.leafCategory() )
			{
				if( selection == null || selection.containsNode( axisNode ) )
				{
					final int minSize = 12;

					// If having trouble, see if it's in the renderer code so can simplify
					size = renderer.getPreferredSize( graphics, axisNode, w, h, true );

					// The header text sets a floor of at least 12, which body cells can then
					// raise.
					size = Math.max( minSize, size );
					int currentOffset = axis.getFirstOffset( axisNode );
					size = computeMaxPrimarySize( currentOffset, size );

					int itemIndex = ( ( QInternalItem )node ).getItemIndex();
					int maxSize = nodeSizes[itemIndex];
					// The same item can appear several times on the axis, so only its largest
					// measured size is kept.
					if( maxSize == -1 || maxSize < size )
					{
						nodeSizes[itemIndex] = size;
					}
					updateProgress();
				}
			}
		}

		/**
		 * For small sets just look at everything, for large sets look at a subset to avoid performance hit
		 * 
		 * @param offset
		 *            - the first offset
		 * @param size
		 *            - minimum or current col width
		 * @return a number as high as the widest cell
		 */
		protected int computeMaxPrimarySize( int offset, int size )
		{
			QInternalProjectionRowColumnAxis otherAxis = axis.otherAxis();
			int ctr = 1000;
			int end = otherAxis.getLeafItemCount();
			// The loop measures up to 1000 selected cells one offset at a time. After ctr goes
			// below zero, each step also skips inc offsets. With 10000 offsets, inc is 10, so ct
			// then advances by 11 per iteration.
			int inc = Math.max( 2, end / ctr ); // offsets skipped per step once the sample budget is used up
			for( int ct = 0; ct < end; ct++ )
			{
				// Stops scanning once the size reaches the maximum cell width.
				if( size >= QMatrixGridHeaderRenderer.getMaximumCellWidth() )
				{
					break;
				}
				// point at non-collapsed cells
				if( !otherAxis.isOffsetCollapsed( ct ) )
				{
					// get x,y for this offset
					int row = axis.isHorizontal() ? ct : offset;
					int col = axis.isHorizontal() ? offset : ct;

					if( selection == null || otherAxis.isOffsetSelected( ct, selection ) )
					{
						MatrixGridBodyComponent<?> body = header.getSpreadsheet().getBody();
						Rectangle rect = body.getCellBounds( new RowColumn( row, col ), true );
						int otherDim = axis.isHorizontal() ? rect.height : rect.width;
						int newSize;
						if( axis.isHorizontal() )
						{
							newSize= body.getPreferredWidth( row, col, otherDim );
							// Horizontal measurement adds 2 to the preferred width.
							newSize = newSize + 2; 
						}
						else
						{
							newSize= body.getPreferredHeight( row, col, otherDim );							
						}
						if( newSize > size )
						{
							size = newSize;
						}
						ctr--;
					}
					if( ctr < 0 )
					{
						ct += inc;
					}
					updateProgress();
				}
			}
			// Clamped here as well, because a single cell can exceed the maximum width.
			return Math.min( size, QMatrixGridHeaderRenderer.getMaximumCellWidth() );
		}

		public void applySize()
		{
			int end = axis.leafCategory().getItemCount();
			for( int ct = 0; ct < end; ct++ )
			{
				final QItem item = axis.leafCategory().getItemAt( ct );
				final int size = nodeSizes[ct];
				// Skips items left at -1, leaving their size unchanged.
				if( size > 0 )
				{
					setSize( ( QInternalItem )item, size );
				}

				updateProgress();
			}
		}

		/**
		 * Set the primary size for the passed in node.
		 * 
		 * @param node
		 * @param size
		 */
		private void setSize( QInternalNode node, int size )
		{
			// when not null, this is a range selection, so autosize all node contexts
			if( selection != null )
			{
				List<? extends QItemContext> contexts = selection.getNodeContextsFor( node );
				for( int ct = 0; ct < contexts.size(); ct++ )
				{
					QItemContext context = contexts.get( ct );
					axis.setPrimarySize( node, context, size, false );
				}
			}
			else
			{
				axis.setPrimarySize( node, QItemContext.cEmptyContext, size, false );
			}
		}
	}

	class AutoSecondarySizeVisitor extends ProjectionAxisBreadthFirstVisitor
	{
		/**
		 * size starts at 10 as a floor. targetLevel stays 0 when the target category has no range.
		 */
		int size, targetLevel;
		QCategory targetCategory;
		QInternalProjectionNodeRange selection;

		public AutoSecondarySizeVisitor( final QInternalProjectionNodeRange selection )
		{
			this.selection = selection;
			size = 10;
			// The selection must not be null here; setAutoSize receives it from
			// header.nodeSelection().
			targetCategory = selection.getTargetCategory();
			final QNodeSelectionRange rang = selection.getRangeFor( targetCategory );
			if( rang != null )
			{
				targetLevel = axis.secondaryLevel( (QInternalNode) rang.anchor() );
			}
		}

		public void visit( QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int x, int y, int w, int h,
				QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle )
		{
			QInternalNode node = ( QInternalNode )axisNode.getNode();
			int level = axis.secondaryLevel( node );
			// Measures only nodes at the anchor's secondary level within the target category,
			// since they share one secondary size.
			if( level == targetLevel && node.getCategory() == targetCategory )
			{
				// adjust sizes to be the size of the whole axisNode, so renderer can detect clipping vs. not
				if( axis.isHorizontal() )
					w = axis.totalPrimarySize( axisNode );
				else h = axis.totalPrimarySize( axisNode );
				size = Math.max( size, renderer.getPreferredSize( graphics, axisNode, w, h, false ) );
				// Clamped to the header's maximum cell size for the cross-axis direction.
				size = Math.min( size, header.getMaximumCellSize( !axis.isHorizontal() ) );
			}
		}

		public void applySize()
		{
			// A single secondary size is stored for the target start node's category and level,
			// covering every node there.
			QInternalNode node = ( QInternalNode )selection.getTargetStartNode();
			axis.setSecondarySize( node.getCategory(), axis.secondaryLevel( node ), size, false );
		}
	}
}
