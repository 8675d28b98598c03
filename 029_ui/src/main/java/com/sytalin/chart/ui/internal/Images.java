package com.sytalin.chart.ui.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

import javax.swing.ImageIcon;

/**
 * Class holding images used in the chart UI plug-in.
 */
public class Images extends AbstractImages
{
	/**
	 * Must stay above cChartIcon. Static fields initialise in order, and cChartIcon calls
	 * instance.getIcon.
	 */
	final static Images instance = new Images();

	public static Images instance() {
	    return instance;
	}
	
	/**
	 * Chart Icon
	 */
	public static ImageIcon cChartIcon = instance.getIcon("Chart.png");
	
	private Images() {
	    
	}
	
	/**
	 * @see com.dornelix.general.ui.iapi.AbstractImages#getImagePath()
	 */
	@Override
	public String getImagePath() {
		return "images";
	}

}
