/*
 * Lets an object report the points it can snap from, computed against given bounds and an affine
 * point; the method both receives and returns a list of SnapFrom.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.util.List;

public interface IHasSnapPoints
{

    public List<SnapFrom> getSnapPoints(SubxRectangle aBounds,
                                        SubxPoint aAffinePoint,
                                        List<SnapFrom> aSnapPoints
                                        );

}
