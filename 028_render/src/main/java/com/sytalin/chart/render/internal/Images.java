/*
 * Singleton image source whose resources are looked up under the images path.
 */
package com.sytalin.chart.render.internal;

import com.dornelix.general.ui.iapi.AbstractImages;

public class Images extends AbstractImages
{
	static final Images instance = new Images();

	public static Images instance()
	{
		return instance;
	}

	private Images()
	{
		super();
	}

	@Override
	public String getImagePath()
	{
		return "images";
	}
}
