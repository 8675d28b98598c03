package com.dornelix.canvas.core.internal.snaps;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.iapi.snaps.SnapTo;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.util.List;

/**
 * A snap calculator that snaps to nothing. This can be used for
 * classes that do not wish to use snapping.
 */
public class NullSnapCalculator implements ISnapCalculator {

    /**
     * Always returns a result, never null, with the delta left at SubxPoint.MAX and both SnapTo
     * flags set to true.
     */
    @Override
    public SnapTo getDelta(List<? extends SnapFrom> snapsFrom, List<? extends XCanvasObject> movers, XCanvasParent parent, List<XAlignmentMarker> alignments, boolean resize) {
        return new SnapTo(SubxPoint.MAX, true, true);
    }

    /**
     * The largest possible double, well above the 100 that PointSnapCalculator reports.
     */
    @Override
    public double getPriority() {
        return Double.MAX_VALUE;
    }
}
