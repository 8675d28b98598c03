/*
 * Prints a matrix grid projection page by page by turning the interactive grid component into a
 * fixed print surface with no scroll bars. beginPrintJob saves the projection scale, sets it to
 * 1.0 and creates a CategoryPager over the page-axis slicer. For each page, prepareToPrintPage
 * maps the page number to a page-axis slice, a page across and a page down, moves the viewport to
 * that page's region and shows or hides the headers. printChildren then paints the scroll pane
 * into a scaled, clipped copy of the Graphics, and endPrintJob restores the saved scale. The page
 * calculator in pageBreaks and the pageClip rectangle are the state these calls share, so they
 * must run in that order.
 */
package com.sytalin.ui.iapi.print;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.iapi.print.CategoryPager;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QMatrixGridPrintComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.print.SpreadsheetPageCalculator;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.print.XPageFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * A Projection component that works with the printing framework.
 */

public class MatrixGridPrintComponent<T extends QProjection> extends MatrixGridComponent<T> implements QMatrixGridPrintComponent<T> {

	/**
	 * Unscaled grid region for the current page: prepareToPrintPage fills it and widens it for
	 * headers and scroll pane insets, and printChildren sizes the scroll pane to it and clips to
	 * it.
	 */
	protected Rectangle pageClip = new Rectangle(0, 0, 0, 0);
	/**
	 * Replaced in every beginPrintJob and null before the first one, so prepareToPrintPage,
	 * endPrintJob and getSlice need a job to have begun.
	 */
	protected CategoryPager categoryPager;
	
	/**
	 * Projection scale saved by beginPrintJob and put back by endPrintJob.
	 */
	double oldScale;

	public MatrixGridPrintComponent(QMatrixGridComponent.Renderer<T> renderer) {
		super(renderer);
		
		// The layout sizes the scroll pane to this component's size divided by the print scale, so
		// the scaled painting fills the component.
		setLayout(new ScaledPrintLayout());
		
		// Scroll bars would take space and appear on paper, and the viewport is only moved in
		// code.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		
		scrollPane.setOpaque(true);
		// Simple scroll mode repaints the whole view after each setViewPosition instead of copying
		// pixels from the previous position.
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		setOpaque(true);
		
		// The page calculator is bound to this component and replaces whatever pageBreaks held
		// before.
		pageBreaks = new SpreadsheetPageCalculator(this);
		setEnabled(false);
	}

	/*
	* Page methods
	*/

	public int getNumberOfPages(XPageFormat pf) {
		return pageBreaks.getTotalPages((QMatrixGridPageFormat)pf);
	}

	/**
	 * Returns null when at least one unit of grid fits across and down the page body, otherwise a
	 * localized message. For example, a body width of 500 at scale 0.5 becomes 1000 grid units; a
	 * repeated 200-unit row header leaves 800; insets of 2 plus 2, scaled to 2, leave 798, so
	 * width passes.
	 */
	public String canPrint(XPageFormat pf) {
		Insets borderInsets = getScrollPane().getInsets();
		
		boolean repeatRowHeaders = ((QMatrixGridPageFormat)pf).isRepeatRowHeaders();
		int rowHeaderWidth = projection().getRowAxis().totalWidth();
		
		int spaceLostToScrollPaneInsets = borderInsets.left + borderInsets.right;
		
		int bodyWidth = (int)pf.getBodyWidth(); 
		
		double xScaleForPrinting = 1.0;
		double yScaleForPrinting = 1.0;
				
		// The scale only applies in PrintToScale mode; in other modes the grid is measured at 1.0.
		if((pf).getPrintMode() == XPageFormat.PrintMode.PrintToScale) xScaleForPrinting = pf.getScalePercentage();
		
		spaceLostToScrollPaneInsets = (int)(spaceLostToScrollPaneInsets * xScaleForPrinting);
		
		// Dividing by the scale turns the printed body width into grid units.
		bodyWidth = (int)(bodyWidth / xScaleForPrinting);
		if (repeatRowHeaders) bodyWidth -= rowHeaderWidth;
		bodyWidth -= spaceLostToScrollPaneInsets;
		
		if (bodyWidth <= 0) return Messages.getString("PrintSpreadsheetComponent0"); //$NON-NLS-1$
		
		
		
		boolean repeatColumnHeaders = ((QMatrixGridPageFormat)pf).isRepeatColumnHeaders();
		int colHeaderHeight = projection().getColumnAxis().totalHeight();
		
		if((pf).getPrintMode() == XPageFormat.PrintMode.PrintToScale) yScaleForPrinting = pf.getScalePercentage();
		
		spaceLostToScrollPaneInsets = (int)(spaceLostToScrollPaneInsets * yScaleForPrinting);
		
		// For height, the column header is subtracted before the division by the scale rather than
		// after.
		int bodyHeight = (int)pf.getBodyHeight();
		if (repeatColumnHeaders) bodyHeight -= colHeaderHeight;
		bodyHeight = (int)(bodyHeight / yScaleForPrinting);
		bodyHeight -= spaceLostToScrollPaneInsets;
		
		if (bodyHeight <= 0) return Messages.getString("PrintSpreadsheetComponent5"); //$NON-NLS-1$
		
		return null;
	}

	public Dimension prepareToPrintPage(int pageNum, XPageFormat pf) {
		QMatrixGridPageFormat spreadsheetPageFormat = (QMatrixGridPageFormat) pf;

		// Finds which page-axis slice holds pageNum. With filter tray counts {4, 6} and pageNum 5,
		// the first slice ends at 4 and 4 + 6 > 5, so the loop stops with zAxisIndex 1 and
		// zAxisPageOffset 4.
		int zAxisPageOffset = 0;
		int[] filterTrayPageCounts = pageBreaks.getFilterTrayPageCounts(spreadsheetPageFormat);
		int zAxisIndex = 0;
		for (; 
			zAxisIndex < filterTrayPageCounts.length && zAxisPageOffset + filterTrayPageCounts[zAxisIndex] <= pageNum; 
			zAxisPageOffset += filterTrayPageCounts[zAxisIndex], zAxisIndex++);
		
		// When all pages are printed and the pager's nextPrintPage returns true for this slice
		// index, its items become the projection's z-axis items, and the page cache is cleared.
		if (spreadsheetPageFormat.isPrintAllPages() && categoryPager.nextPrintPage(zAxisIndex))
			selectCategoryItems(categoryPager);
			
		int pageWithinCurrentZAxis = pageNum - zAxisPageOffset;
		
		// Calculate the current clip
		
		int across = pageBreaks.getNumberOfPagesAcross(spreadsheetPageFormat);
		// Pages run across first and then down within a slice. Continuing the example, page 1 of
		// the slice with 2 pages across gives pageAcross 1 and pageDown 0.
		int pageAcross = pageWithinCurrentZAxis % across;
		int pageDown = pageWithinCurrentZAxis / across;
		
		// Fills pageClip in place with the page's body region.
		pageBreaks.getPageClip(pageAcross, pageDown, pageClip);
		
		// Deal with the row header
		
		if (projection().isRowHeaderVisible() && (pageAcross == 0 || spreadsheetPageFormat.isRepeatRowHeaders())) {
			// The row header is kept on the leftmost page of each row of pages, or on every page
			// when headers repeat, and the clip widens by its full width.
			restoreRowHeader();
			pageClip.width += projection().getRowAxis().totalWidth();
		}
		else {
			removeRowHeader();
		}
		
		// And then the column header
		
		if (projection().isColumnHeaderVisible() && (pageDown == 0 || spreadsheetPageFormat.isRepeatColumnHeaders())) {
			// The column header follows the same rule for the top row of pages, and the clip grows
			// by its height.
			restoreColumnHeader();
			pageClip.height += projection().getColumnAxis().totalHeight();
		}
		else {
			removeColumnHeader();
		}
		
		Insets borderInsets = getScrollPane().getInsets();
		
		// Adding the insets lets the scroll pane border fit inside the printed area.
		pageClip.width += borderInsets.left + borderInsets.right;
		pageClip.height += borderInsets.top + borderInsets.bottom;
		
		JViewport viewport = getScrollPane().getViewport();
		// The viewport shows the page's top-left corner in grid coordinates.
		Point pt = new Point(pageClip.x, pageClip.y);
		viewport.setViewPosition(pt);
		viewport.setViewPosition(pt);
		
		// Returns the printed page size: the clip multiplied by the scale. At scale 0.5, a 804 by
		// 604 clip gives 402 by 302.
		return new Dimension(
			(int) Math.round(pageBreaks.getScale(pf) * pageClip.width),
			(int) Math.round(pageBreaks.getScale(pf) * pageClip.height)
			);
	}
	
	/**
	 * Selects the current category items to draw in the next page.
	 */
	public void selectCategoryItems(CategoryPager categoryPager) {
		setSelectedItemsFromItemList(categoryPager.getCurrentItems());
		// Page counts depend on the selected slice, so the cached breaks must be recomputed.
		pageBreaks.clearCache();
	}

	/*
	* Painting methods
	*/

	protected void printChildren(Graphics g) {
		// Scale the clip
		
		double scale = pageBreaks.getScale();

		// The scroll pane is sized to the unscaled clip and then revalidated, so the headers and
		// viewport lay out for this page before painting.
		getScrollPane().setSize(new Dimension(pageClip.width, pageClip.height));

		invalidate();
		validate();

		// Scaling and clipping a copy keeps the caller's Graphics unchanged, and the copy is
		// disposed after use.
		Graphics scaledGraphics = g.create();
		((Graphics2D)scaledGraphics).scale(scale, scale);
		// The clip is given in unscaled grid units because it is applied after the scale.
		scaledGraphics.clipRect(0, 0, pageClip.width, pageClip.height);
		
		super.printChildren(scaledGraphics);
		
		scaledGraphics.dispose();
	}

	/*
	* Print job methods.
	*/

	public void beginPrintJob(XPageFormat pf) {
		// Measures the grid at its natural size, so pageBreaks alone applies the print scale.
		oldScale = getProjection().getScale();
		((QInternalProjection)getProjection()).setScale(1.0);
		
		pageBreaks.clearCache();
		categoryPager = new CategoryPager(getSlicer());
		
		// Only perform auto-pagination if its requested.
		if (!((QPageFormat)pf).isPrintAllPages())
			categoryPager.reset();
		
		// Selects the pager's current items before the first page is laid out, which also clears
		// the page cache.
		selectCategoryItems(categoryPager);
	}
	
	/**
	 * Sets the slicing items in the Projection.
	 */
	protected void setSelectedItemsFromItemList(List<QInternalItem> itemList) {
		projection().setZAxisItems(itemList);
	}

	/**
	 * Undoes beginPrintJob: restores the scale, drops cached breaks, marks the layout invalid and
	 * resets the pager.
	 */
	public void endPrintJob(XPageFormat pf) {
		((QInternalProjection)getProjection()).setScale(oldScale);
		
		pageBreaks.clearCache();
		invalidate();
		categoryPager.reset();
	}

	/**
	 * Returns whether the projection has categories on its page axis.
	 */
	public boolean hasPageAxis() {
		QProjectionPageAxis pageAxis = getProjection().getPageAxis();
		
		// False for a missing page axis or one with no categories.
		if (pageAxis == null || pageAxis.getCategories().size() <= 0)
			return false;
		else
			return true;
	}

	public List<QInternalCategory> getCategories() {
		// Expects a page axis to exist; hasPageAxis reports whether it does.
		return ObjectUtilities.cast(getProjection().getPageAxis().getCategories());
	}

	public List<QInternalItem> getCategoryItems() {
		return projection().getZAxisItems();
	}

	public void wire(T projection) {
		super.wire(projection);
		
		// The page calculator must see the newly wired projection before any page counts are
		// taken.
		pageBreaks.setView(getProjection());
		
		// The outline is painted unless the grid has exactly one non-collapsed row and one
		// non-collapsed column.
		boolean singleRow = projection.getRowAxis().nonCollapsedItemCount() == 1;
		boolean singleColumn = projection.getColumnAxis().nonCollapsedItemCount() == 1;
		
		scrollPane.setShowBorder(Direction.cRight, true);
		scrollPane.setShowBorder(Direction.cDown, true);
		scrollPane.setPaintOutline(!singleRow || !singleColumn);
	}
	
	/**
	 * Lays out the scroll pane at the unscaled size of the component.
	 */
	private class ScaledPrintLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {}
		public Dimension minimumLayoutSize(Container parent) {return null;}
		public void removeLayoutComponent(Component comp) {}
		public Dimension preferredLayoutSize(Container parent) {return null;}
		/**
		 * With component bounds of 400 by 300 and scale 0.5, the scroll pane gets 800 by 600 at
		 * the origin. Compound division on the int fields truncates any fraction.
		 */
		public void layoutContainer(Container parent) {
			// Scale the clip
			
			Rectangle bounds = parent.getBounds();
			double scale = pageBreaks.getScale();
			
			bounds.x = 0;
			bounds.y = 0;
			bounds.width /= scale;
			bounds.height /= scale;
			
			getScrollPane().setBounds(bounds);
		}
	}

	/*
	 * No-op methods
	 */
	public void actionContextChanged() {}

	public <I> I getInterface(Class<I> clazz) {
		return null;
	}
	
	/**
	 * Returns the QInternalCategorySlicer
	 */
	public QInternalCategorySlicer getSlicer() {
		// Throws ClassCastException if the page axis slicer is not a QInternalCategorySlicer.
		return (QInternalCategorySlicer) getProjection().getPageAxis().getCategorySlicer();
	}

	public QInternalMatrix getMatrix() {
		return projection().getMatrix();
	}

	public Environment getEnvironment() {
		return projection().getEnvironment();
	}
	
	/**
	 * Returns the slice for the current page.
	 */
	public List<QInternalItem> getSlice() {
		// The current page-axis items of the running print job.
		return categoryPager.getCurrentItems();
	}
}
