package com.dornelix.general.core.api.print;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

/**
 * How pages are printed: their size and margins, header and footer, and the scale or the number
 * of pages to fit on. Sizes are in points, and take the orientation into account.
 */
public interface XPageFormat extends XPrintMarginSettings
{
	/** How the content is sized on the pages */
	enum PrintMode
	{
		/** at the scale percentage */
		PrintToScale,
		/** on the desired number of pages across and down */
		PrintToFit
	}

	/**
	 * @return The java.awt form of the format, for printing
	 */
	PageFormat getPageFormat();

	PrintMode getPrintMode();

	void setPrintMode( PrintMode inMode );

	/**
	 * @return The scale as a fraction: 1 is full size
	 */
	double getScalePercentage();

	/**
	 * @return The scale as a percentage: 100 is full size
	 */
	double getScale();

	void setScale( double inPercentage );

	int getDesiredPagesAcross();

	int getDesiredPagesDown();

	void setDesiredPagesAcross( int inPages );

	void setDesiredPagesDown( int inPages );

	/**
	 * @return Pixels (of the screen, 72 to the inch) to points, for the content's scale
	 */
	double getPixelsToPointsConversionFactor();

	XPrintHeaderFooter getHeader();

	XPrintHeaderFooter getFooter();

	boolean isShowHeader();

	boolean isShowFooter();

	/**
	 * @return The part of the page the content is printed in: inside the margins
	 */
	Rectangle getBodyBounds();

	double getBodyWidth();

	double getBodyHeight();

	Dimension getBodySize();

	/**
	 * @return The band from the header margin down to the top margin
	 */
	Rectangle getHeaderBounds();

	/**
	 * @return The band from the bottom margin down to the footer margin
	 */
	Rectangle getFooterBounds();

	XPageFormat clone();
}
