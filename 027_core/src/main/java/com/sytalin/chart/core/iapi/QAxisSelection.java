/*
 * An axis chart selection that can be iterated over its axis identifiers. It answers whether an
 * axis is included and whether the axis title is selected.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;

import java.util.Iterator;

public interface QAxisSelection extends QChartSelection, Iterable<AxisIdentifier>
	{
    public boolean isSelectAxisTitle();
    public boolean containsAxis(AxisIdentifier axis);
    public Iterator<AxisIdentifier> getIterator();
	}
