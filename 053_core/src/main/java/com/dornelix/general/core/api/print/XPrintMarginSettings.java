package com.dornelix.general.core.api.print;

/**
 * The margins of a page, in points, with its size and centering.
 */
public interface XPrintMarginSettings
{
	double getLeftMargin();

	double getRightMargin();

	double getTopMargin();

	double getBottomMargin();

	/**
	 * @return The distance from the top of the page to the header
	 */
	double getHeaderMargin();

	/**
	 * @return The distance from the bottom of the page to the footer
	 */
	double getFooterMargin();

	void setLeftMargin( double inMargin );

	void setRightMargin( double inMargin );

	void setTopMargin( double inMargin );

	void setBottomMargin( double inMargin );

	void setHeaderMargin( double inMargin );

	void setFooterMargin( double inMargin );

	/**
	 * @return The page's width, in points
	 */
	double getWidth();

	double getHeight();

	boolean isCenterHorizontally();

	boolean isCenterVertically();
}
