package com.dornelix.general.core.iapi.print;

import java.util.List;

/**
 * An interface representing a list of {@link QPageBreak}s
 */
public interface QPageBreaks 
{
	/**
	 * Gets the {@link QPageBreak}s with the given page span
	 * 
	 * @param inPageSize
	 *            The size of the page in the direction
	 * @return The page breaks
	 */
	public List<QPageBreak> getPageBreaks( double inPageSize );

	/**
	 * Adds a page break at the given location if one doesn't already exist
	 * 
	 * @param inLocation
	 *            The location
	 */
	public void addPageBreak( double inLocation );

	/**
	 * Removes a page break at the given location if one exists
	 * 
	 * @param inLocation
	 *            The location
	 * @return Whether it existed or not
	 */
	public boolean removePageBreak( double inLocation );

	/**
	 * Moves the page break in the list
	 * 
	 * @param inSource
	 *            the original location
	 * @param inDest
	 *            The destination
	 * @return Whether the source existed or not
	 */
	public boolean movePageBreak( double inSource, double inDest );
}
