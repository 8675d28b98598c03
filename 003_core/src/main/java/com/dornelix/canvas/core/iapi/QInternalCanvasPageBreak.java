/*
 * Extends a page break with the list of SnapFrom entries it contributes as snap points.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.general.core.iapi.print.QPageBreak;

import java.util.List;

public interface QInternalCanvasPageBreak extends QPageBreak {

	public List<SnapFrom> getSnapPoints();

}
