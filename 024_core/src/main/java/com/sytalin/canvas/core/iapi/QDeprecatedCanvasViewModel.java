/*
 * Canvas view model that also takes part in deprecated XML tag handling and reports whether chart
 * and canvas changes are allowed.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;

public interface QDeprecatedCanvasViewModel extends QCanvasViewModel, IHasDeprecatedTags {

    public final static String cReadOldChartsKey = "com.sytalin.canvas.core.Readv2ChartsAsCanvas";

    public boolean isAllowChartChanges();
    
    public boolean isAllowCanvasChanges();
    
}
