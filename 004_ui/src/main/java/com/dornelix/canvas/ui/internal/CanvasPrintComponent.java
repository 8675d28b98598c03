/*
 * Prints a canvas through a separate CanvasComponent wired to the original canvas, so the
 * on-screen view is left alone. The expected order is: construct, which prepares printing; then
 * beginPrintJob, which computes page rectangles; then, for each page, prepareToPrintPage and
 * print; and finally done, which ends printing and unwires the view. In PrintToFit mode paging
 * comes from the superclass; otherwise the pages list drives the page count and each page's
 * position.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.ui.iapi.print.AbstractSubxPageableViewport;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

public class CanvasPrintComponent extends AbstractSubxPageableViewport {
	/**
	 * Page rectangles in view coordinates, filled by beginPrintJob; getNumberOfPages and
	 * calculatePage read it outside PrintToFit mode.
	 */
	protected List<Rectangle> pages;

	public CanvasPrintComponent(CanvasComponent original) {
		setView(new CanvasComponent());
		getView().wireToView(original.getCanvas());
		//TODO a clean way to include background, etc. ???
		getView().getCanvasUI().prepareToPrint();
	}
	
	
	@Override
    public CanvasComponent getView() {
        return (CanvasComponent) super.getView();
    }


	public void done() {
		getView().getCanvasUI().donePrinting();
		getView().unwire();
	}

	public void beginPrintJob(XPageFormat pf) {
		// Page rectangles are derived from the body size and the scale percentage of this page
		// format.
		pages = getView().getCanvas().getPages(pf.getBodySize(),pf.getScalePercentage());
	}

	public String canPrint(XPageFormat pf) {
		// A body with no printable width or height yields a localized message; null means printing
		// may proceed.
		if (pf.getBodyWidth() < 1 || pf.getBodyHeight() < 1) {
			return Messages.getString("CanvasPrintComponent_PageSizeMessage"); //$NON-NLS-1$
		}
		return null;
	}

	public void endPrintJob(XPageFormat pf) {
	}

	@Override
    public void print(Graphics g) {
		// The drawing uses a copy of the graphics so the scale and clip do not leak to the caller;
		// the finally block disposes it even if painting throws.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(scale, scale);
		// The clip uses the current page's size as set by calculatePage, in coordinates already
		// scaled.
		g2.clipRect(0, 0, page.width, page.height);
		try {
			super.print(g2);
		} finally {
			g2.dispose();
		}
	}

	@Override
    public int getNumberOfPages(XPageFormat pf) {
		if (pf.getPrintMode() == XPageFormat.PrintMode.PrintToFit) {
			return super.getNumberOfPages(pf);
		}
		return pages.size();
	}
	
    public Dimension prepareToPrintPage(int pageNum,XPageFormat pf) {
		calculatePage(pageNum,pf);
		if (pf.getPrintMode() == XPageFormat.PrintMode.PrintToFit) {
			setViewPosition(page.getLocation());
			// Returns the body size in view units; for example, a body 500 wide at scale 0.5 gives
			// 1000.
			return new Dimension((int)(pf.getBodyWidth() / scale),(int)(pf.getBodyHeight() / scale));
		}
		setViewPosition(page.getLocation());
		Dimension size = page.getSize();
		// The page size is multiplied by the scale percentage and truncated; for example, a page
		// of 400x300 at 1.5 gives 600x450.
		size.height = (int)(size.height * pf.getScalePercentage());
		size.width = (int)(size.width * pf.getScalePercentage());
		
		return size;
	}
	
	@Override
    public void calculatePage(int pageNum,XPageFormat pf){
	
		
			if (pf.getPrintMode() == XPageFormat.PrintMode.PrintToFit) {
				super.calculatePage(pageNum,pf);
			} else {
				scale = calculateScale(pf);
				// The stored rectangle is adjusted in place by the print bounds' origin.
				page = pages.get(pageNum);
				page.x += getPrintBounds().x;
				page.y += getPrintBounds().y;
				// The page is clamped to what remains of the print bounds past its origin; for
				// example, bounds at x=10 with width 1000 and page.x=900 allow at most 110.
				int maxWidth = getPrintBounds().x + getPrintBounds().width - page.x;
				int maxHeight = getPrintBounds().y + getPrintBounds().height - page.y;
				if (page.width > maxWidth) {
					page.width = maxWidth;
				}
				if (page.height > maxHeight) {
					page.height = maxHeight;
				}
			}

			
			
		
	}

}
