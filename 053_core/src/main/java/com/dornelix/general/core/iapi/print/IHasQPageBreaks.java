package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.ICanShowPageBreaks;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

/**
 * Interface of objects that can show page breaks
 * 
 */
public interface IHasQPageBreaks extends ICanShowPageBreaks.Single
{
	/**
	 * Gets a list of the horizontal {@link QPageBreak}s
	 * 
	 * @param pageHeight page height
	 * @return a list of the horizontal {@link QPageBreak}s
	 */
	List<QPageBreak> getHorizontalPageBreaks(double pageHeight);

	/**
	 * Gets a list of the vertical {@link QPageBreak}s
	 * 
	 * @param pageWidth page width
	 * @return a list of the vertical {@link QPageBreak}s
	 */
	List<QPageBreak> getVerticalPageBreaks(double pageWidth);

	/**
	 * Adds a {@link QPageBreak} at the given location and of the given type
	 * 
	 * @param inLocation the location
	 * @param inType the type
	 */
	void addPageBreak( double inLocation, QPageBreak.Type inType );

	/**
	 * Removes a {@link QPageBreak}
	 * 
	 * @param inLocation Where it is
	 * @param inType The type
	 * 
	 * @return Whether there was a page break of that type at that location
	 */
	boolean removePageBreak( double inLocation, QPageBreak.Type inType );

	/**
	 * Repositions a {@link QPageBreak}
	 * 
	 * @param inSource the original location
	 * @param inDest the new location
	 * @param inType The type
	 * 
	 * @return Whether there was a page break of that type at the original
	 *         location
	 */
	boolean movePageBreak( double inSource, double inDest, QPageBreak.Type inType );
	
	/**
	 * @param inPageSize the size of the page
	 * @param overhang the overhang of the page
	 * @return A {@link List} of {@link Rectangle}s corresponding to the pages needed to cover this {@link IHasQPageBreaks}
	 */
	List<Rectangle> getPages( Dimension inPageSize, double overhang );
}
