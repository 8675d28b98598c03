package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;

/**
 * If a paginated viewport encounters PrintToFit with desired pages across or 
 * down, it must scale the paginated components down so that it fits
 * within the desired pages across or down.
 * In order to caluculate a correct scale and desired positions of the page breaks
 * the viewport needs information about the locations of possible breaks.
 * This interface gives accesses to that information.
 */
public interface SubxPaginatedComponent {
	/**
	 * Return an array of integers of the total height of the component if it is 
	 * printed with a given scale. 
	 * If the document is larger than the printed surface the array will have 
	 * a length > 1 indicating that the document was broken into more than one
	 * page. The precise definition of an acceptable break is the responsibility
	 * of the SubxPaginatedComponent implementation.
	 *   
	 * @param pf The pageformat being used.
	 * @param scale The scale being used to print the appropriate
	 * documents.
	 * @return Array of integer offsets for each acceptable page break 
	 * when the document is printed.
	 */
	int[] getVerticalPageBreaks(XPageFormat pf, double scale);

	/**
	 * Return an array of integers of the total width of the component if it is 
	 * printed with a given scale. 
	 * If the document is larger than the printed surface, the array will have 
	 * a length > 1, indicating that the document was broken into more than one
	 * page. The precise definition of an acceptable break is the responsibility
	 * of the SubxPaginatedComponent implementation.
	 *   
	 * @param pf The pageformat being used.
	 * @param scale The scale being used to print the appropriate
	 * documents.
	 * @return Array of integer offsets for each acceptable page break 
	 * when the document is printed.
	 */
	int[] getHorizontalPageBreaks(XPageFormat pf, double scale);
	
}
