/*
 * Lays out pages from a component's own page-break offsets instead of a uniform grid. ensureCache
 * finds a scale and the vertical and horizontal break arrays for a page format. It recomputes them
 * only when the format differs from the last one seen. The scale, page counts and per-page
 * rectangles are all read from that cache. prepareToPrintPage then turns a page number into the
 * rectangle between two adjacent breaks and moves the view there.
 */
package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.print.PrintUtilities;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A scaled pageable viewport that knows how to use the SubxPaginatedComponent
 * interface to set its scale if desired pages 
 * across and/or down are specified.
 */
public class SubxPaginatedPageableViewport extends SubxPageableViewport {
	double cachedScale;
	int[] verticalPageBreaks;
	int[] horizontalPageBreaks;
	XPageFormat cacheFormat;


	public SubxPaginatedPageableViewport(SubxPaginatedComponent contents) {
		super((Component) contents);
	}

	protected SubxPaginatedComponent getPaginatedComponent() {
		return (SubxPaginatedComponent)getContents();
	}

	/**
	 * The cache is keyed on a clone of the format, so later changes to the caller's format object
	 * are still detected by equals.
	 */
	protected void ensureCache(final XPageFormat format) {
		if (cacheFormat == null || !(cacheFormat.equals(format))) {
			final SubxPaginatedComponent contents = getPaginatedComponent();
			if (format.getPrintMode() == XPageFormat.PrintMode.PrintToFit) {
				cachedScale = 1.0;
				// For PrintToFit, findScale searches for a scale whose break count meets the
				// desired pages down, and separately across. The smaller scale is kept, so both
				// limits hold.
				double verticalScale = PrintUtilities.findScale(new PrintUtilities.PageCalculator() {
					public int calculatePages(double x) {
						return contents.getVerticalPageBreaks(format, x).length;
					}
				}, format.getDesiredPagesDown());
				double horizontalScale = PrintUtilities.findScale(new PrintUtilities.PageCalculator() {
					public int calculatePages(double x) {
						return contents.getHorizontalPageBreaks(format, x).length;
					}
				}, format.getDesiredPagesAcross());
				if (horizontalScale < verticalScale)
					cachedScale = horizontalScale;
				else
					cachedScale = verticalScale;
				verticalPageBreaks = contents.getVerticalPageBreaks(format, cachedScale);
				horizontalPageBreaks = contents.getHorizontalPageBreaks(format, cachedScale);
			} else {
				// In other modes the format's scale percentage is used as the scale as it stands.
				cachedScale = format.getScalePercentage();
				verticalPageBreaks = contents.getVerticalPageBreaks(format, cachedScale);
				horizontalPageBreaks = contents.getHorizontalPageBreaks(format, cachedScale);
			}
			cacheFormat = format.clone();
		}
	}

	protected double calculateScale(XPageFormat format) {
		ensureCache(format);
		return cachedScale;
	}

	protected int getPagesAcross(XPageFormat pf) {
		ensureCache(pf);
		return horizontalPageBreaks.length;
	}

	protected int getPagesDown(XPageFormat pf) {
		ensureCache(pf);
		return verticalPageBreaks.length;
	}
	
	public Dimension prepareToPrintPage(int pageNum, XPageFormat pf) {	
		ensureCache(pf);
		// The last entry of each break array is used as the full extent of the contents, so the
		// held component is sized to the whole scaled document.
		if (containsPageable) {
			setSize(horizontalPageBreaks[horizontalPageBreaks.length - 1], verticalPageBreaks[verticalPageBreaks.length - 1]);
		}
		
		int pagesAcross = getPagesAcross(pf);
		// Pages are numbered row by row. With 3 pages across, page 4 gives pageAcross 1 and
		// pageDown 1, so x is horizontalPageBreaks[0] and the width is horizontalPageBreaks[1]
		// minus that.
		int pageAcross = pageNum % pagesAcross;
		int pageDown = pageNum / pagesAcross;
		page.x = pageAcross == 0 ? 0 : horizontalPageBreaks[pageAcross - 1];
		page.y = pageDown == 0 ? 0 : verticalPageBreaks[pageDown - 1];
		page.width = horizontalPageBreaks[pageAcross] - page.x;
		page.height = verticalPageBreaks[pageDown] - page.y;
		setViewPosition(page.getLocation());
		// The size returned is the page rectangle multiplied by the inherited scale field.
		return new Dimension((int) (scale * page.width), (int) (scale * page.height));
	}
}
