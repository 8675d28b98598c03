/*
 * Category axis of a chart grid that links back to its grid and reports whether an offset is
 * collapsed.
 */
package com.sytalin.chartgrid.core.api;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.dornelix.general.core.api.xml.IXMLable;

public interface QChartGridAxis extends QCategoryAxis, IXMLable {

  QChartGrid getChartGrid();

  boolean isOffsetCollapsed(int inOffset);

}
