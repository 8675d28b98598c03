package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.print.SubxPageable;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Abstract implementation of the SubxPageable interface.
 * In order to use this package, extend this class and assign it
 * as the ViewportView of the scrollpane to be printed.
 */
public abstract class AbstractSubxPageableViewport extends JViewport
   implements SubxPageable {

    protected double scale;

    protected Rectangle page = new Rectangle();

    protected Rectangle printBounds;

    public AbstractSubxPageableViewport() {
        //The layout should be a little different from a normal JViewport
        setLayout(new PrintViewportLayout());
    }

    /**
     * Lazily compute and cache the bounds of the view to be printed.
     */
    protected Rectangle getPrintBounds() {
        // The bounds rectangle is created on first use. Only its size is refreshed from the view on
        // every call, so a resized view is picked up; the location stays, because printing a page
        // moves the view (setViewPosition).
        if (printBounds == null) {
            printBounds = getView().getBounds();
        } else {
            printBounds.setSize(getView().getSize());
        }
        return printBounds;
    }

    /**
     * Compute the scale for a single dimension.
     */
    protected double calculateScale(double pages,
				    double bodySize, 
				    double contentsSize) {
	//We floor the scale so that there is little chance of size
        //ambiguities with the last column of pixels or so
	return 
	    Math.floor(Math.min(bodySize * pages / contentsSize, 1.0) * 1000) 
	    / 1000;
    }
    
    /**
     * Compute the scale for this print job.  If we are scaling to fit
     * it performs a simple calculation based on the contents of the
     * entire panel to instantiate the that view scaled at 100% in each
     * direction into the available space.
     */
    protected double calculateScale(XPageFormat format) {
	if(format.getPrintMode() == XPageFormat.PrintMode.PrintToFit) {
	    // Each axis fits the content into the requested page count, never above 100%. Example: a
	    // 540-point body, 2 pages across and 1440-pixel content gives 540*2/1440 = 0.75.
	    double xScale = calculateScale(format.getDesiredPagesAcross(), 
					   format.getBodyWidth(),
					   getPrintBounds().width);
	    double yScale = calculateScale(format.getDesiredPagesDown(),
					   format.getBodyHeight(),
					   getPrintBounds().height);
	    // The smaller scale wins so that both the across and down page counts are met.
	    return Math.min(xScale,yScale);
	} else {
	    return format.getScalePercentage();
	}
    }

    protected int getPagesAcross(XPageFormat pf) {
	// Content pixels per page are body size divided by scale. Example: body 500, scale 0.5 gives
	// 1000 pixels per page, so 2500 pixels of content need 3 pages.
	return (int)Math.ceil(getPrintBounds().width /(pf.getBodyWidth() / scale));
    }
    protected int getPagesDown(XPageFormat pf) {
	return (int)Math.ceil(getPrintBounds().height /(pf.getBodyHeight() / scale));
    }

    @Override
    public int getNumberOfPages(XPageFormat pf) {
        //Calculate the scale 
        scale = calculateScale(pf);

        return getPagesAcross(pf) * getPagesDown(pf);
    }

    public void calculatePage(int pageNum, XPageFormat pf) {
	// The scale is recomputed here, so the result does not depend on getNumberOfPages having been
	// called first.
	scale = calculateScale(pf);

	int pagesAcross = getPagesAcross(pf);
	// Pages are numbered row by row. With 3 pages across, page 4 is column 1 of row 1.
	int pageAcross = pageNum % pagesAcross;
	int pageDown = pageNum / pagesAcross;

	page.x = (int) Math.floor(getPrintBounds().x + pageAcross * (pf.getBodyWidth() / scale));
	page.y = (int) Math.floor(getPrintBounds().y + pageDown * (pf.getBodyHeight() / scale));
	// The last column and row are clipped to the remaining content so the page never extends past
	// the print bounds.
	page.width = (int) Math.min(getPrintBounds().x + getPrintBounds().width - page.x,
				    pf.getBodyWidth() / scale);
	page.height = (int) Math.min(getPrintBounds().y + getPrintBounds().height - page.y,
				     pf.getBodyHeight() / scale);
    }

    /**
     * Layout that leaves the view where it is.
     */
    public static class PrintViewportLayout extends ViewportLayout {
        /**
         * The view keeps the position and size set for printing instead of being moved by the
         * viewport.
         */
        @Override
        public void layoutContainer(Container parent) {
            //do nothing
        }
    }
}
