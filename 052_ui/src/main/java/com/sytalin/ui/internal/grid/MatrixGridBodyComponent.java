/*
 * Draws the body cells of a matrix grid inside a Swing scroll viewport and keeps them current by
 * repainting when the matrix or projection reports changes. Painting visits only the rows and
 * columns under the clip rectangle, fills gaps between sparse rows with blank cells, and finally
 * overlays page breaks. Cell contents, editors, values, tooltips and preferred sizes all come from
 * the renderer, which gets a callback context in the constructor. Listeners are attached in
 * wireToViewLayer and detached in unwireFromViewLayer, and visibleRectChanged stores the corner
 * cells used to skip repaints. Axes with no categories can be resized by dragging a cell edge
 * (ResizeSession) or auto-sized by double-clicking it.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.ui.iapi.spreadsheet.MatrixCursorRegistry;
import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.iapi.view.spreadsheet.Span;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This is the projection contents component which is the client
 * of the sheet component. It shows the contents of the body
 * sheet cells. 
 */
public class MatrixGridBodyComponent<T extends QProjection> extends AbstractCellComponent<RowColumn> implements Scrollable, QMatrixGridComponent.Body {

	/**
	 * Assigned once in the constructor; every cell operation in this class is delegated to it by
	 * row and column.
	 */
	QMatrixGridComponent.Renderer<T> renderer;
	
	/**
	 * Callback view of this component handed to the renderer, so it can repaint, read the
	 * selection and convert between pixels and cell indices without holding the component's full
	 * type.
	 */
	private class BodyRenderContext implements QMatrixGridComponent.QRendererContext {

		@Override
		public void repaint(int row, int column) {
			// Bounds are taken with lines included, so the repaint also covers the cell's right
			// and bottom rules.
			MatrixGridBodyComponent.this.repaint(getCellBounds(new RowColumn(row, column), false));
		}

		@Override
		public void repaint() {
			MatrixGridBodyComponent.this.repaint();
		}

		@Override
		public QInternalProjectionRange getProjectionSelection() {
			return spreadsheet.getSpreadsheetSelection();		
		}

		@Override
		public boolean isPaintingSelection() {
			// Both the sheet's painting flag and an existing selection are needed; either one
			// alone gives false.
			if(spreadsheet.isPaintingSelection() && spreadsheet.hasSelection())
				return true;
			return false;
		}	

		@Override
		public JComponent getComponent() {
			return MatrixGridBodyComponent.this;
		}

		@Override
		public Rectangle getBounds(int row, int column) {
			// This delegates to the component's getBounds, which asks for bounds without lines,
			// unlike repaint above.
			return MatrixGridBodyComponent.this.getBounds(row, column);
		}

		@Override
		public int getColumn(int x) {
			return MatrixGridBodyComponent.this.getColumn(x);
		}

		@Override
		public int getRow(int y) {
			return MatrixGridBodyComponent.this.getRow(y);
		}
	}
	
	private static final int cPageBreakThickness = 2;
	private static final Color cPageBreakColor = Color.blue;
	/**
	 * Page breaks share one colour and thickness; automatic breaks are drawn dashed and manual
	 * breaks solid.
	 */
	private static final QSpreadsheetLineStyle cAutoPageBreakStyle = QSpreadsheetLineStyle.cFactory.create(cPageBreakColor, cPageBreakThickness, XLineStyle.LinePattern.cMediumDash, false, 0);
	private static final QSpreadsheetLineStyle cManualPageBreakStyle = QSpreadsheetLineStyle.cFactory.create(cPageBreakColor, cPageBreakThickness, XLineStyle.LinePattern.cSolid, false, 0);

	/**
	 * Fraction of the parent's extent scrolled per block step, used by
	 * getScrollableBlockIncrement.
	 */
	public static final float cBlockScrollPercentage = 0.8F;

	/**
	 * Return codes of overResizeArea: width means the pointer is on a cell's right edge, height on
	 * its bottom edge.
	 */
	private static final int sNoResize = 0;
	private static final int sResizeWidth = 1;
	private static final int sResizeHeight = 2;
	/**
	 * Set when a single press starts an edge drag and cleared again on mouse release.
	 */
	MatrixGridBodyComponent<T>.ResizeSession resizeSession;
	/**
	 * When on, an axis with no categories is stretched to fill the parent instead of using its own
	 * size.
	 */
	private boolean stretch = false;

	/**
	 * Matrix listener that collapses batched updates into one repaint and repaints single visible
	 * cells otherwise.
	 */
	protected QMatrix.CellListener cellListener =
			new QMatrix.CellListenerAdapter() {
		// Nesting depth of batch updates; while above zero, single-cell and range notifications
		// are ignored.
		int batch = 0;
		public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly) {
			batch--;
			// Only the outermost end repaints: with two begins and two ends, the first end leaves
			// batch at 1 and only the second repaints the visible rectangle.
			if(batch == 0) repaintCells();
		}
		public void batchUpdateWillBegin(QMatrix sender) {
			batch++;
		}
		public void cellChanged(QMatrix sender, XCoordinate location) {
			// Cells outside the visible area or on a page not shown are skipped, and a location
			// with no cell in the view gives a null RowColumn and no repaint.
			if(batch == 0 && isVisible(location)) {
				RowColumn rc = getView().getCellForLocation(location);
				if(rc != null)
					MatrixGridBodyComponent.this.cellChanged(rc.row, rc.column);
			}
		}
		// A range change repaints the whole visible rectangle instead of working out which cells
		// the ranges cover.
		public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> ranges) {
			if(batch == 0)
				repaintCells();
		}
	};
	

	/**
	 * Repaints the affected cells when the formatting or the layout
	 * of the projection changes.
	 */
	protected QFullProjection.Listener bodyViewListener =
			new QFullProjection.ListenerAdapter() {
		public void conditionalFormatChanged(
				QFullProjection sender, XRange range) {
			cellPropertyChanged(range);
		}
		public <V> void cellRangeFormatChanged(
				QFullProjection sender, XRange range,
				XProperty<? super QHasCellFormatProperties, V> property) {
			cellPropertyChanged(range);
		}
		public void numberFormatChanged(
				QFullProjection sender, XRange range) {
			cellPropertyChanged(range);
		}
		public void sheetLayoutChanged(QProjection sender) {
			repaintCells();
		}
		// Maps the changed range's corner coordinates to view cells and repaints the union of
		// their bounds, posted through a NotifyChange instead of being painted at once.
		private void cellPropertyChanged(XRange range) {
			// A component that is not displayable has nothing on screen, so the mapping work is
			// skipped.
			if(!isDisplayable()) return;   //Don't waste time.
			RowColumn rc1 = getView().getCellForLocation(
					range.getMinCoordinate(), new RowColumn(0, 0));
			if(rc1 != null) {
				RowColumn rc2;
				// A single-cell range reuses the first lookup; otherwise the max coordinate is
				// mapped separately, and a null from either lookup drops the repaint.
				if(range.isSingle())
					rc2 = rc1;
				else
					rc2 = getView().getCellForLocation(
							range.getMaxCoordinate(), new RowColumn(0, 0));
				if(rc2 != null && overlapsVisible(rc1, rc2)) {
					final Rectangle r1 =
							getCellBounds(rc1, false);
					final Rectangle r2 =
							getCellBounds(rc2, false);
					final Rectangle union = r1.union(r2);
					new NotifyChange() {
						public void change() { repaint(union); }
					}.post();
				}
			}
		}
	};
	
	/**
	 * The renderer must not be null, since it is dereferenced at once to receive the
	 * BodyRenderContext.
	 */
	public MatrixGridBodyComponent(MatrixGridComponent<?> grid, QMatrixGridComponent.Renderer<T> renderer) {
		super(grid);
		this.renderer = renderer;
		this.renderer.setContext( new BodyRenderContext());
	}
	
	public QMatrixGridComponent.Renderer<T> getRenderer() {
		return renderer;
	}

	
	/**
	 * Returns false when nothing is displayed; when visibleRectChanged has not yet stored both
	 * corner cells, overlap is assumed so a repaint is never lost.
	 */
	private boolean overlapsVisible(RowColumn from, RowColumn to) {
		if(!isDisplayable()) return false;
		if(visibleTo == null || visibleFrom == null) return true;
		if((from.row > visibleTo.row && to.row < visibleFrom.row) ||
		   (from.column > visibleTo.column && to.column < visibleFrom.column))
			return false;
		return true;
	}
	public boolean isStretchModeOn(){
		return this.stretch;
	}
	public void setStretchModeOn(boolean flag){
		this.stretch = flag;
		this.revalidate();
		this.repaint();
	}
	/**
	 * In stretch mode an axis with no categories takes the parent's extent, provided the parent is
	 * already laid out (non-zero); otherwise the axis total plus extraSize is used, e.g. columns
	 * totalling 640 with extraSize.width 20 give a width of 660.
	 */
	public Dimension getPreferredSize() {
		if(getView() != null) {
			int w;
			if (stretch && (getView().getColumnAxis().getCategories().size() == 0) && getParent().getWidth() > 0)
				w = getParent().getWidth();
			else
				w = getView().getColumnAxis().totalWidth() + extraSize.width;
			
			int h;
			if (stretch && (getView().getRowAxis().getCategories().size() == 0) && getParent().getHeight() > 0)
				h = getParent().getHeight();
			else
				h = getView().getRowAxis().totalHeight() + extraSize.height;
			return new Dimension(w, h);
		}
		else return new Dimension(0, 0);
	}
	public void pageChanged() {
		this.repaint();
	}
		
	/**
	 * This is the notification: cell has changed.
	 * Only repaint occurs, posted through a NotifyChange.
	 */
	public void cellChanged(int row, int column) {
		// The rectangle is computed now, but the repaint runs when the NotifyChange is posted.
		final Rectangle r = getCellBounds(new RowColumn(row, column), false);
		new NotifyChange() {
			protected void change() { 
				repaint(r);
			}
		}.post();
	}
	/**
	 * Repaints only the visible rectangle, through a posted NotifyChange, so off-screen cells wait
	 * until they are scrolled into view.
	 */
	protected void repaintCells() {
		new NotifyChange() {
			protected void change() { 
				Rectangle rect = getVisibleRect();
				repaint(rect); 
			}
		}.post();
	}

	/**
	 * Reused for every paint to avoid allocating spans; they are filled by the axis or set
	 * directly in selection-only mode.
	 */
	private final Span rowItemSpan = new Span();
	private final Span colItemSpan = new Span();
	
	/**
	 * Top-left and bottom-right cells of the visible rectangle, set in visibleRectChanged; null
	 * until the first call, which isVisible and overlapsVisible treat as fully visible.
	 */
	RowColumn visibleFrom;
	RowColumn visibleTo;
	
	/**
	 * Paint all the cells. 
	 * <p>
	 * Important concepts to realize:
	 * <ul>
	 * <li>A view may be sparse, so item locations may leave gaps between rows.</li>
	 * <li>The paint area may not start at the top left of the view 
	 * (i.e. another area may have been scrolled).</li>
	 * <li>This paints ONLY the rows and columns spanning the clip.</li>
	 * </ul>
	 * <p>
	 * Method Summary 
	 * <ul>
	 * <li>Find enclosing row span (first-last) from clip.y, clip.y + clip.height
	 * (or the whole axis when only the selection is shown).</li>
	 * <li>Find enclosing col span (first-last) from clip.x, clip.x + clip.width</li>
	 * <li>For each row, fill any gap before it with blank cells, then paint
	 * each of its cells with the right and bottom line styles.</li>
	 * <li>Finally draw the page breaks when not printing.</li>
	 * </ul>
	 */
	protected void paintOrPrint(Graphics2D g, boolean printing) {
		
		// Shifts applied only in selection-only mode: deltaX grows by the width of each skipped
		// unselected cell in a row, deltaY by the height of each row with no rendered cell, so
		// later cells close up.
		int deltaX = 0;
		int deltaY = 0;
		
		// Single RowColumn reused for every cell passed to paintCell, its row and column updated
		// in the loops.
		RowColumn offsets = new RowColumn(0, 0);
		Rectangle cell = new Rectangle();
		Rectangle clip = g.getClipBounds();
		
		// get visible row and columnn spans 
		//
		if(spreadsheet.isShowSelectionOnly()) {	

			// Selection-only mode spans every leaf item of both axes from position 0, since cells
			// are packed by deltaX and deltaY rather than placed where the clip says.
			rowItemSpan.startPosition = 0;
			rowItemSpan.startIndex = 0;
			rowItemSpan.endIndex = getView().getRowAxis().getLeafItemCount()-1;
			
			colItemSpan.startPosition = 0;
			colItemSpan.startIndex = 0;
			colItemSpan.endIndex = getView().getColumnAxis().getLeafItemCount()-1;
			
		}
		else {			
			
			// Printing passes the last pixel inside the clip as the end position, while screen
			// painting passes the first pixel past it.
			getView().getRowAxis().fillSpanContainingPositions(rowItemSpan, clip.y,
					printing ? clip.y + clip.height - 1 : clip.y + clip.height);
			getView().getColumnAxis().fillSpanContainingPositions(colItemSpan, clip.x,
					printing ? clip.x + clip.width - 1 : clip.x + clip.width);
		}
		
		// early bailout if empty painting
		//
		if (rowItemSpan.startIndex == -1 || colItemSpan.startIndex == -1) {
			// A start index of -1 means the span found no item under the clip, so nothing is
			// drawn, not even page breaks.
			return;
		}
		
		// set the starting position 
		cell.y = Math.min(clip.y, rowItemSpan.startPosition);
		
		// paint over the visible rows and columns
		//
		for (
			int rowIndex = rowItemSpan.startIndex;
			rowIndex <= rowItemSpan.endIndex
			&& cell.y < clip.getMaxY(); rowIndex++) {
						
			// The row's line style is read before the gap check, but it is used only for the row's
			// own cells and exterior rule.
			QSpreadsheetLineStyle bottomLine = getView().getRowAxis().itemLineStyleAt(rowIndex);

			// see if dormant blank row and if so draw the outline lines
			// - this logic just accounts for proportional row sizing
			//   so we advance cell position by the proportional amount
			int nextY = getView().getRowAxis().itemLocationAt(rowIndex);
			// cell.height starts at 0, so for the first row this compares with the start y; when
			// the row begins past the previous row's end, the gap is painted as blank cells, e.g.
			// a row ending at 40 followed by one starting at 60 gives a blank strip at y 40 with
			// height 20.
			if (nextY > (cell.y + cell.height)) {
				
				// we have dormant rows, so we need to output the row
				// part without the columns
				//
				cell.y += cell.height;
				cell.height = nextY - cell.y;
				deltaX = 0;
				cell.x = colItemSpan.startPosition;
				for (int columnIndex = colItemSpan.startIndex; 
						columnIndex <= colItemSpan.endIndex 
						&& cell.x < clip.getMaxX(); columnIndex++) {

					// Gap cells reuse the column's right rule but always get the interior rule at
					// the bottom.
					QSpreadsheetLineStyle rightLine = getView().getColumnAxis().itemLineStyleAt(columnIndex);
									
					// set the starting position
					cell.x = getView().getColumnAxis().itemLocationAt(columnIndex) - deltaX;
					cell.width = getView().getColumnAxis().itemSizeAt(columnIndex);
						
					// Columns of zero width draw no cell; only an exterior rule is kept, handled
					// in the else branch.
					if (cell.width > 0) {
						
						// A non-interior right rule is drawn inside the cell's width, so the width
						// is reduced by its thickness first.
						if(!ObjectUtilities.equals(rightLine,GridStyleConstants.cInteriorLineStyle))
							cell.width -= rightLine.totalThickness();

						// The blank fill is drawn only when the projection asks for default lines.
						if(((QProjection) spreadsheet.getProjection()).isDrawDefaultLines()) {
							g.setColor(GridStyleConstants.cBlankOutlineColor);
							g.fillRect(cell.x,cell.y,cell.width,cell.height);
						}
						
						if(!ObjectUtilities.equals(rightLine,GridStyleConstants.cInteriorLineStyle))
							paintLine(g, rightLine, cell.x + cell.width, cell.y, false, cell.height);

						paintLine(g, GridStyleConstants.cInteriorLineStyle, cell.x,
								cell.y + cell.height - GridStyleConstants.cInteriorLineStyle.totalThickness(), true, cell.width);
						
						// advance x for next column
						cell.x += cell.width;
						
					} else  {
						
						// check for exterior rule which is painted WITHOUT hiding any column besides it
						if (rightLine == getView().getColumnAxis().getExteriorLineStyle()) {
							// Compared by identity with the axis's exterior style; the rule is
							// drawn just left of the hidden column so no neighbouring column is
							// covered.
							paintLine(g, rightLine, cell.x - rightLine.totalThickness(), cell.y, false, cell.height);
						}							
					}
				}
			}
			
			// note the location based on the pos and not just the cell
			cell.y = getView().getRowAxis().itemLocationAt(rowIndex) - deltaY;
			
			//[stretch mode] when stretching, let's always use the parent 
			//dimension as cell height.
			if (stretch && (getView().getRowAxis().getCategories().size() == 0))
				cell.height = getParent().getHeight() + 1;
			else
				cell.height = getView().getRowAxis().itemSizeAt(rowIndex);

			// Row index is set once per row; the column index is set per painted cell below.
			offsets.row = rowIndex;
			
			// A row of zero height paints no cells, only its exterior rule when it has one.
			if(cell.height > 0) {
				
				deltaX = 0;
				// Starting as true outside selection-only mode, this flag keeps deltaY at zero, so
				// rows never shift up in normal painting.
				boolean cellRenderedInRow = !spreadsheet.isShowSelectionOnly();	
				cell.x = colItemSpan.startPosition;
				for (int columnIndex = colItemSpan.startIndex; 
						columnIndex <= colItemSpan.endIndex 
						&& cell.x < clip.getMaxX(); columnIndex++) {
										
					QSpreadsheetLineStyle rightLine = getView().getColumnAxis().itemLineStyleAt(columnIndex);

					// set the starting position
					cell.x = getView().getColumnAxis().itemLocationAt(columnIndex) - deltaX;
					
					//[stretch mode] when stretching, let's always use the parent 
					//dimension as cell width.
					if (stretch && (getView().getColumnAxis().getCategories().size() == 0))
						cell.width = getParent().getWidth() + 1;
					else
						cell.width = getView().getColumnAxis().itemSizeAt(columnIndex);
					
					// Zero-width columns draw only an exterior rule, as in the gap branch above.
					if (cell.width > 0) {
						
						offsets.column = columnIndex;

						// when only the selection is shown, unselected cells are skipped
						// and the following cells shift left
						if (spreadsheet.isShowSelectionOnly() &&
								!spreadsheet.getMatrixGridUISelection().getSelectedProjectionRange().
											contains(rowIndex, columnIndex)) {
							// The skipped cell's width is added to deltaX, so the next column's x,
							// its location minus deltaX, moves left into the gap.
							deltaX += cell.width;
						}
						else {
							// The cell is drawn with its column's right rule and its row's bottom
							// rule.
							paintCell(g, cell, 0, offsets, null, rightLine, bottomLine, printing);

							// advance x for next column
							cell.x += cell.width;
							// Marks the row as holding at least one visible cell so it keeps its
							// height in selection-only mode.
							cellRenderedInRow = true;
						}
					} else  {
						
						// check for exterior rule which is painted WITHOUT hiding any column besides it
						if (rightLine == getView().getColumnAxis().getExteriorLineStyle()) {
							// Same exterior-rule case as in the gap branch, placed just left of
							// the hidden column.
							paintLine(g, rightLine, cell.x - rightLine.totalThickness(), cell.y, false, cell.height);
						}							
					}
				}
				// A row with no selected cell is removed from the layout by adding its height to
				// deltaY, which moves later rows up.
				if(!cellRenderedInRow) {
					deltaY += cell.height;
				}				
			} else {
				
				// check for exterior rule which is painted WITHOUT hiding any row besides it
				if (bottomLine == getView().getRowAxis().getExteriorLineStyle()) {
					// The exterior rule of a hidden row spans the whole component width, just
					// above the row's location.
					paintLine(g, bottomLine, 0, cell.y - bottomLine.totalThickness(), true, getWidth());
				}		
			}
		}
		
		// Page breaks are drawn only on screen and only when the view shows them, after all cells
		// so they lie on top.
		if( !printing && getView().isShowingPageBreaks()){
			//########## Draw the new Page Breaks
			
			int[] horizontalPageBreaks = spreadsheet.getHorizontalPageBreaks();
			// Horizontal page break values are used as x positions and drawn as vertical lines the
			// height of the clip.
			for(int pageBreak : horizontalPageBreaks) {
				boolean isManual;
				// A negative value marks a manual break encoded as -(position+1); for example -11
				// decodes to a manual break at 10.
				if(isManual = pageBreak < 0) pageBreak = -pageBreak-1;
				// Breaks lying more than the line thickness left of the clip are skipped; the line
				// is drawn one pixel before the break position.
				if((pageBreak) > clip.x - cPageBreakThickness) {
					QSpreadsheetLineStyle line = isManual ? cManualPageBreakStyle : cAutoPageBreakStyle;
					line.paintLine(g,pageBreak-1,clip.y,false,clip.height);
				}
			}
			
			// Vertical page break values are used as y positions, with the same manual encoding,
			// and drawn as horizontal lines across the clip width.
			int[] verticalPageBreaks = spreadsheet.getVerticalPageBreaks();
			for(int pageBreak : verticalPageBreaks) {
				boolean isManual;
				if(isManual = pageBreak < 0) pageBreak = -pageBreak-1;	
				if(pageBreak > clip.y - cPageBreakThickness) {
					QSpreadsheetLineStyle line = isManual ? cManualPageBreakStyle : cAutoPageBreakStyle;
					line.paintLine(g,clip.x,pageBreak-1,true,clip.width);
				}
			}
		}		
	}

	@Override
	protected boolean shouldPaintCell(RowColumn contents) {
		// Collapsed cells are not painted.
		return !getView().isCellCollapsed(contents.row,contents.column);
	}

	@Override
	protected void paintCellContents(Graphics2D graphics, RowColumn contents,
			Rectangle constrainedRect, QFormat.Single format, boolean printing) 
	{
		// The renderer draws into the rectangle it is given; the format argument is not passed on.
		renderer.renderCell(graphics, constrainedRect, contents.row, contents.column, printing, false);
	}

	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	/**
	 * One step scrolls the default column width or row height plus one pixel, presumably the width
	 * of the cell rule.
	 */
	public int getScrollableUnitIncrement(
		Rectangle visibleRect, int orientation, int direction)
	{
		if(orientation == SwingConstants.HORIZONTAL)
			return QNodeFormatMutable.cDefaultPrimaryWidth+1;
		else
			return QNodeFormatMutable.cDefaultPrimaryHeight+1;
	}

	/**
	 * A block step is 80 percent of the parent's extent, e.g. a 500 pixel wide parent gives 400.
	 */
	public int getScrollableBlockIncrement(
		Rectangle visibleRect, int orientation, int direction){
		if(orientation == SwingConstants.HORIZONTAL)
			return (int)(getParent().getWidth() *cBlockScrollPercentage);
		else
			return (int)(getParent().getHeight() *cBlockScrollPercentage);
	}

	/**
	 * Both return false, so the viewport keeps this component at its preferred size and scrolls
	 * it.
	 */
	public boolean getScrollableTracksViewportWidth()	{ return false; }
	public boolean getScrollableTracksViewportHeight()	{ return false; }
	
	
	public void scrollRectToVisible(Rectangle contentRect, boolean constrain) {
		// The rectangle is converted into the viewport's coordinates before the viewport is asked
		// to scroll.
		Rectangle viewportRect = SwingUtilities.convertRectangle(this, contentRect, viewport());
		viewport().scrollRectToVisible(viewportRect);
	}
	
	/**
	 * Returns the selection only when it is a cell range; node selections and other kinds give
	 * null.
	 */
	private QInternalProjectionCellRange cellSelection() {
		QInternalProjectionRange range = spreadsheet.getSpreadsheetSelection();
		if(range instanceof QInternalProjectionCellRange)
			return (QInternalProjectionCellRange) range;
		return null;
	}
	/**
	 * The target cell is the start cell of a cell selection, or null when there is no cell
	 * selection.
	 */
	private RowColumn targetCellRowColumn() {
		QInternalProjectionCellRange sel = cellSelection();
		if(sel != null) {
			return sel.getStartCell();
		}
		return null;
	}
	public RowColumn getTargetCell() {
		return targetCellRowColumn();
	}
	public RowColumn getCellAt(Point p) {
		return getView().getCellAt(p);
	}
	/**
	 * The cell's bounds are computed before the collapsed check, so the caller gets a rectangle to
	 * repaint even when the selection is not changed.
	 */
	public Rectangle selectCell(Point p, boolean add, int modifiers) {
		RowColumn rowColumn = getView().getCellAt(p);
		final Rectangle cellRect = getCellBounds(rowColumn, false);
		if(getView().isCellCollapsed(rowColumn.row, rowColumn.column)) {
			return cellRect;  //Can't select collapsed cell.
		}
		spreadsheet.selectCell(rowColumn, add);
		return cellRect;
	}
	/**
	 * Returns null for a null target; otherwise the view's bounds, with an axis that has no
	 * categories widened to the parent in stretch mode.
	 */
	public Rectangle getCellBounds(RowColumn target, boolean withoutLines) {
		if(target == null)
			return null;
		
		Rectangle cellBounds = getView().getCellBounds(target.row, target.column);
		
		//[stretch mode] when stretching, let's always use the parent 
		//dimension as cell dimension.
		if (this.stretch){
			if (getView().getColumnAxis().getCategories().size() == 0)
				cellBounds.width = getParent().getWidth();
			if (getView().getRowAxis().getCategories().size() == 0)
				cellBounds.height = getParent().getHeight();
		}
		// Without lines, the right and bottom rule thickness of that column and row is taken off,
		// giving the area left for contents.
		if(withoutLines) {
			cellBounds.width
				-= getView().getColumnAxis().itemLineStyleAt(target.column).totalThickness();
			cellBounds.height
	            -= getView().getRowAxis().itemLineStyleAt(target.row).totalThickness();
		}
		return cellBounds;
	}
	/**
	 * A cell selection repaints the union of its corner cells' bounds; a node selection repaints
	 * the whole component; any other selection repaints nothing.
	 */
	public void repaintSelection() {
		if (cellSelection() != null) {
			RowColumn upperLeft = cellSelection().getUpperLeft();
			RowColumn lowerRight = cellSelection().getLowerRight();
			Rectangle upperLeftBounds = getCellBounds(upperLeft, false);
			Rectangle lowerRightBounds = getCellBounds(lowerRight, false);
			Rectangle selectionBounds = upperLeftBounds.union(lowerRightBounds);
			repaint(selectionBounds);
		}
		else if (spreadsheet.getSpreadsheetSelection() instanceof QInternalProjectionNodeRange)
			repaint();
	}
	/**
	 * True only when the selection is a cell range and the sheet reports a selection.
	 */
	public boolean hasSelection() {
		if(cellSelection() != null && spreadsheet.hasSelection())
			return true;
		else 
			return false;
	}
	protected boolean isTargetCell(RowColumn contents) {
		if(!hasSelection()) return false;
		return spreadsheet.getSpreadsheetSelection().isTargetCell(contents.row, contents.column);
	}
	/**
	 * Null or collapsed cells are never selected, and a selection owned by another component does
	 * not count here.
	 */
	protected boolean isSelectedCell(RowColumn contents) {
		if(contents == null || 
		   getView().isCellCollapsed(contents.row, contents.column)) return false;
		if(!spreadsheet.hasSelection()) return false;
		// Compared by identity: only a UI selection belonging to this sheet marks cells as
		// selected.
		if(spreadsheet.getMatrixGridUISelection().getComponent() != spreadsheet) return false;
		return spreadsheet.getSpreadsheetSelection().contains(contents.row, contents.column);
	}
	/**
	 * Highlighting covers what isSelectedCell excludes: cells referenced by a nodes-only
	 * selection, or cells in a selection owned by another component.
	 */
	public boolean isHighlitCell(RowColumn contents) {
		if(getView().isCellCollapsed(contents.row, contents.column)) return false;
		QInternalProjectionRange range  = spreadsheet.getSpreadsheetSelection();
		if(spreadsheet.hasSelection()) {
			// A nodes-only node range decides by the nodes it references, whichever component owns
			// it.
			if(range instanceof QInternalProjectionNodeRange && 
			   ((QInternalProjectionNodeRange) range).isNodesOnly()) 
			{
				QInternalProjectionNodeRange spreadsheetSelection = (QInternalProjectionNodeRange) range;
				return spreadsheetSelection.referencesCell(contents.row, contents.column);
			}
			if(spreadsheet.getMatrixGridUISelection().getComponent() != spreadsheet)
				return range.contains(contents.row, contents.column);
		}
		return false;
	}
	/**
	 * Removes both listeners added in wireToViewLayer, before the view is detached.
	 */
	public void unwireFromViewLayer() {
		super.unwireFromViewLayer();
		if(getView() != null) {
			getView().getMatrix().removeCellListener(cellListener);
			getView().removeListener(bodyViewListener);
		}
	}
	/**
	 * The view parameter is not read; listeners are added to whatever getView returns after the
	 * superclass wiring and sheetChanged have run.
	 */
	public void wireToViewLayer(QProjection view) {
		super.wireToViewLayer();
		sheetChanged();
		if(getView() != null) {
			getView().addListener(bodyViewListener);
			getView().getMatrix().addCellListener(cellListener);
		}	
	}
	
	/**
	 * Resizing is offered only outside stretch mode and only for axes with no categories, and
	 * never when the pointer is off the cells (a negative row or column).
	 */
	protected int overResizeArea(Point p) {
		  if (!stretch && (getView().getColumnAxis().getCategories().size() == 0 || getView().getRowAxis().getCategories().size() == 0)){
	      RowColumn rowColumn = getView().getCellAt(p);
	      if(rowColumn.row < 0 || rowColumn.column < 0) return sNoResize;
	      Rectangle cellRect =
	            getView().getCellBounds(rowColumn.row, rowColumn.column);
	      // A pointer within 2 pixels of the cell's right edge resizes width, e.g. a cell at x 0
	      // and 64 wide with the pointer at x 62 gives 2; width is checked before height.
	      if(getView().getColumnAxis().getCategories().size() == 0
	         && cellRect.x + cellRect.width - p.x <= 2)
	         return sResizeWidth;
	      if(getView().getRowAxis().getCategories().size() == 0
	         && cellRect.y + cellRect.height - p.y <= 2)
	         return sResizeHeight;
	  }
      return sNoResize;
	}
	/**
	 * Edge presses start a resize; other presses go to selection handling and then to the renderer
	 * and superclass.
	 */
	public void mousePressed(MouseEvent e) {
	      int resizeFlag = overResizeArea(e.getPoint());
	      if(resizeFlag != sNoResize) {
	         // A double click auto-sizes the empty axis; a single press starts a drag session,
	         // which registers its own listeners.
	         if(e.getClickCount() > 1) 
	            setEmptyAutoSize(resizeFlag == sResizeWidth);
	         else
	            resizeSession =   new ResizeSession(
	                  updateCursor(e), e, resizeFlag == sResizeWidth);
	      }
	      else {
			  // With the menu shortcut key held over a node selection that references the clicked
			  // cell, the sheet switches to cells-only and the press goes nowhere else.
			  if((e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())!=0 
					&& (spreadsheet.getSpreadsheetSelection() instanceof QInternalProjectionNodeRange)){
				  QInternalProjectionRange spreadsheetSelection = spreadsheet.getSpreadsheetSelection();  
				  Point p = SubxSwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), this);  
				  RowColumn rc = getCellAt( p);
				  if (((QInternalProjectionNodeRange) spreadsheetSelection).referencesCell(rc.row, rc.column))
					  spreadsheet.setCellsOnly(true);
			  }else{
				  // The renderer sees the press first; the superclass handles it only if the
				  // renderer did not consume it.
				  renderer.mousePressed(e, this);
				  if(!e.isConsumed())
					 super.mousePressed(e);
			  }
	      }
	}
	/**
	 * The cursor changes only while no button is held, so a drag keeps the cursor it started with.
	 */
	public void mouseMoved(MouseEvent e) {
		if(!UIUtilities.isMousePressed(e))
			updateCursor(e);
	}
    /**
     * Only the field is cleared here; the session removes its own listeners and bar in its
     * mouseReleased.
     */
    public void mouseReleased(MouseEvent e) {
       resizeSession = null;
       super.mouseReleased(e);
    }
	public Type getType() {
		return Type.BODY;
	}

	/**
	 * Over a resize edge the current cursor is left alone, and when the mouse is outside the
	 * component nothing changes.
	 */
	@Override
	public void updateCursor() {
		Point p = getMousePosition();
		if (p != null && overResizeArea(p) == sNoResize)
			setCursor(MatrixCursorRegistry.getCursor(this, p));
	}

	/**
	 * Picks the north or west resize cursor over an edge, otherwise the registry's cursor for the
	 * point, then sets it and returns it for the resize bar.
	 */
	private Cursor updateCursor(MouseEvent e) {
		Cursor newCursor;
	
	   int resizeFlag = overResizeArea(e.getPoint());
	   newCursor = getCursor();
	   if (resizeFlag != sNoResize){
	      if(resizeFlag == sResizeHeight)
	         newCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	      else
	         newCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
	   }
	   else
	      newCursor = MatrixCursorRegistry.getCursor(this, e.getPoint());
	   setCursor(newCursor);
	
	   return newCursor;
	}
	/**
	 * One edge drag: a one-pixel bar on the layered pane's drag layer follows the pointer across
	 * the viewport, and on release the new size is applied as an undoable operation.
	 */
	private class ResizeSession implements MouseMotionListener, MouseListener {
	   JPanel barPanel;
	   boolean isColumnDrag;
	   JLayeredPane layeredPane;
	   JViewport viewport;
	   Rectangle viewportBounds;
	   Point initialPoint;
	
	   /**
	    * Needs this component's grandparent to be a JScrollPane, since the cast to JScrollPane
	    * fails otherwise.
	    */
	   ResizeSession(Cursor cursor, MouseEvent startEvent, boolean columnDrag) {
	      isColumnDrag = columnDrag;
	      initialPoint = startEvent.getPoint();
	      barPanel = new JPanel();
	      barPanel.setBackground(MatrixGridHeaderComponent.cResizeBarColor);
	      viewport = ((JScrollPane)getParent().getParent()).getViewport();
	      viewportBounds = new Rectangle(0, 0, viewport.getWidth(), viewport.getHeight());
	      barPanel.setCursor(cursor);
	      // The layered pane is found before the bar is placed, because constrainRectangle
	      // converts into its coordinates.
	      layeredPane = findLayeredPane();
	      layeredPane.add(barPanel, JLayeredPane.DRAG_LAYER);
	      // The bar starts at the press point, with the same clamping as later drags.
	      Rectangle initialLocation = constrainRectangle(startEvent.getPoint());
	      barPanel.setBounds(
	      initialLocation.x,initialLocation.y,initialLocation.width,initialLocation.height);
	      addMouseMotionListener(this);
	      addMouseListener(this);
	   }
	   /**
	    * Clamps both coordinates to at least 10, so a dragged row or column can never be made
	    * smaller than 10 pixels.
	    */
	   Point constrainPoint(Point pt) {
	      Point constrained = new Point(pt.x, pt.y);
	      if(10 > constrained.x) constrained.x = 10;
	      if(10 > pt.y) constrained.y = 10;
	      return constrained;
	   }
	   /**
	    * Builds the bar from the viewport's bounds in layered-pane coordinates, then narrows it to
	    * one pixel wide or high, one pixel left of or above the pointer.
	    */
	   Rectangle constrainRectangle(Point pt) {
	      pt = constrainPoint(pt);
	      Point desktopPoint =
	         SubxSwingUtilities.convertPoint(MatrixGridBodyComponent.this, pt.x, pt.y, layeredPane);
	      Rectangle desktopBounds =
	      new Rectangle(
	         SubxSwingUtilities.convertPoint(
	            viewport,viewportBounds.x,viewportBounds.y, layeredPane),
				viewportBounds.getSize());
			if(isColumnDrag) {
				desktopBounds.x = desktopPoint.x - 1;
				desktopBounds.width = 1;
			} else {
				desktopBounds.y = desktopPoint.y - 1;
				desktopBounds.height = 1;
			}
	      return desktopBounds;
	   }
	   /**
	    * While dragging, only the bar moves; the axis is left unchanged until release.
	    */
	   public void mouseDragged(MouseEvent e) {
	      Rectangle location = constrainRectangle(e.getPoint());
	      barPanel.setBounds(location.x, location.y, location.width, location.height);
	   }
	   public void mouseMoved(MouseEvent e) { }
	   public void mouseClicked(MouseEvent e)  { }
	   public void mouseEntered(MouseEvent e)  { }
	   public void mouseExited(MouseEvent e)  { }
	   public void mousePressed(MouseEvent e) { }
	   /**
	    * Listeners and bar are removed first; a release at the press point only repaints the
	    * parent, otherwise the constrained coordinate becomes the new empty size, e.g. a column
	    * edge released at x 120 sets 120.
	    */
	   public void mouseReleased(MouseEvent e) {
		  MatrixGridBodyComponent.this.removeMouseMotionListener(this);
	      final Point pt = constrainPoint(e.getPoint());
	      MatrixGridBodyComponent.this.removeMouseListener(this);
	      layeredPane.remove(barPanel);
	      if(pt.x == initialPoint.x && pt.y == initialPoint.y) 
	         getParent().repaint();
	      else {
	         spreadsheet.perform(
	         Messages.getString(
	         "SheetBodyComponent_ResizeUndoName"), new VoidOperation() {
	            public void execute() {
				if(isColumnDrag) {
					getView().getColumnAxis().setEmptySize(pt.x);
				} else {
					getView().getRowAxis().setEmptySize(pt.y);
				}
	            } });
	      }    
	   }
	}
	/**
	 * A double click on a column edge sizes the empty column by scanning every row, and a row edge
	 * by scanning every column.
	 */
	private void setEmptyAutoSize(boolean isEmptyColumn) {
		QInternalProjectionRowColumnAxis viewAxis = isEmptyColumn ? getView().getColumnAxis() : getView().getRowAxis();
		int count = isEmptyColumn ? getView().getRowAxis().getLeafItemCount() : getView().getColumnAxis().getLeafItemCount();
		int size = computeMinSize(count,isEmptyColumn);
		viewAxis.setEmptySize(size);
	}
	
	/**
	 * Takes the largest preferred size the renderer reports for the first column (or row), adds 4
	 * for rules and clamps to between 10 and the header's maximum, e.g. a widest value of 50 gives
	 * 54.
	 */
	private int computeMinSize(int count, boolean isEmptyColumn) {
		int otherSize = 10;
		int size = 10;
		// Each cell's preferred size is measured against the other axis's size at that index, its
		// row height or column width.
		for(int ct=0; ct < count; ct++) { // scan the row/col for max length label
			int row = isEmptyColumn ? ct : 0;
			int col = isEmptyColumn ? 0 : ct;
			// get the other size needed to compute the cell width
			otherSize = isEmptyColumn ? getView().getRowAxis().itemSizeAt(row) : getView().getColumnAxis().itemSizeAt(col);
			// compute the width of the formatted string
			int newSize = isEmptyColumn ? 
					renderer.getCellPreferredWidth(null, row, col, otherSize) : 
						renderer.getCellPreferredHeight(null, row, col, otherSize);
			// nice fit logic
			if (newSize > size)
				size = newSize;
		}
		// put in padding for rules
		size += 4;
		// make sure the cell is visible
		return Math.min(Math.max(size, 10), MatrixGridHeaderComponent.cMaximumCellSize);
	}
	
	/**
	 * Converts the visible rectangle into this component's coordinates and stores its top-left and
	 * bottom-right cells for later visibility checks.
	 */
	@Override
	public void visibleRectChanged(Rectangle visible) {
		super.visibleRectChanged(visible);
		if(visible == null || getView() == null) return;
		int x = visible.x-getX();
		int y = visible.y-getY();
		visibleFrom = getView().getCellAt(new Point(x,y));
		visibleTo   = getView().getCellAt(new Point(x+visible.width,y+visible.height));
	}
	
	
	/**
	 * A location on a page that is not shown is never visible; with no stored corners every other
	 * location counts as visible.
	 */
	public boolean isVisible(XCoordinate location) {
		if(!getView().isPageShowing(location)) return false;
		if(visibleFrom == null || visibleTo == null) return true;
		
		int count = getView().getRowAxis().getLeafItemCount();
		if(count == 0) return false;
		// Stored corners past the end of an axis are clamped to its last index, which changes
		// visibleFrom and visibleTo themselves; an empty axis makes nothing visible.
		if(visibleFrom.row >= count) visibleFrom.row = count-1;
		if(visibleTo.row >= count) visibleTo.row = count-1;
		count = getView().getColumnAxis().getLeafItemCount();
		if(count == 0) return false;
		if(visibleFrom.column >= count) visibleFrom.column = count-1;
		if(visibleTo.column >= count) visibleTo.column = count-1;
		
		// The location must lie within the stored row range and column range together.
		if(getView().getRowAxis().isBetween(location, visibleFrom.row, visibleTo.row) &&
		   getView().getColumnAxis().isBetween(location, visibleFrom.column, visibleTo.column))
			return true;
		else
			return false;
	}

	
	static int sPreferredEmptyWidth=8;
	static int sPreferredEmptyHeight=4;
	static int cCellBorder=2;
	
	/**
	 * The renderer is asked for the preferred height with no graphics context.
	 */
	public int getPreferredHeight(
			int row,
			int col,
			int width) {
		return renderer.getCellPreferredHeight(null, row, col, width);
	}
	public int getPreferredWidth(
			int row,
			int col,
			int height) {
		return renderer.getCellPreferredWidth(null, row, col, height);
	}

	@Override
	public int getHeaderAxis() {

		return 0;
	}

	/**
	 * The renderer gets the cell under the pointer and the pointer itself, so tooltips can vary
	 * within a cell.
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		Point p = e.getPoint();
		RowColumn rc = getView().getCellAt(p);
		return renderer.getToolTipText(rc.row, rc.column, p);
	}

	@Override
	protected IEditor getEditor(InputEvent event, RowColumn target) {
		return renderer.getEditor(target.row, target.column, event, this);
	}

	@Override
	protected String getCellName(RowColumn target) {
		return renderer.getName(target.row, target.column);
	}

	@Override
	protected void setCellValue(RowColumn target, Object value) {
		renderer.setValue(target.row, target.column, value);
	}

	@Override
	protected Object getCellValue(RowColumn target) {
		return renderer.getValue(target.row,target.column);
	}

	@Override
	protected <V> void setProperty(RowColumn target, XAnonymousProperty<V> key, V value) {
		renderer.setProperty(target.row, target.column,key,value);
	}

	/**
	 * Bounds here exclude the cell's right and bottom rules, which is what the renderer context's
	 * getBounds passes on.
	 */
	@Override
	public Rectangle getBounds(int row, int column) {
		return getCellBounds(new RowColumn(row, column),true);
	}

	/**
	 * Probes at y 1 so any column can be found from x alone; -1 when no cell lies there.
	 */
	@Override
	public int getColumn(int x) {
		RowColumn rc = getView().getCellAt(new Point(x,1));
		if(rc!=null) return rc.column;
		else return -1;
	}

	/**
	 * Probes at x 1 so any row can be found from y alone; -1 when no cell lies there.
	 */
	@Override
	public int getRow(int y) {
		RowColumn rc = getView().getCellAt(new Point(1,y));
		if(rc!=null) return rc.row;
		else return -1;	}

	@Override
	public MatrixGridBodyComponent<T> getComponent() {
		return this;
	}

}
