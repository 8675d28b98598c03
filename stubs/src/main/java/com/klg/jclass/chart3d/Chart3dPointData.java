// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.util.ArrayList;
import java.util.List;

/** A data view's series, each with its style, and the screen points of its last drawing. */
public class Chart3dPointData
{
	private final List<Chart3dPointSeries> series = new ArrayList<>();

	/** The series at index, made on first use. */
	public Chart3dPointSeries getSeries( final int index )
	{
		while ( series.size() <= index )
			series.add( new Chart3dPointSeries() );
		return series.get( index );
	}

	/** Screen points by series and point; none, as this stand-in draws no data. */
	public ScreenPoint[][] getScreenPoints()
	{
		return new ScreenPoint[0][];
	}
}
