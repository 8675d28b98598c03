package com.sytalin.engine.internal.strategy.old;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;

/** Visit state kept for a dependant range while walking the dependency graph.
 */
public class RangeDependencyNode
{
    /**
     * visitingTable and visitingLocation are non-null only while this range is being walked;
     * finding them set in a dirty pass means a cycle runs through the range.
     */
    QInternalMatrix					visitingTable;
    boolean							needsRecalc;
    int								dirtyCount;
    XCoordinate						visitingLocation;
    int								serialNumber;
    boolean							cycled;
    
    RangeDependencyNode(int serialNumber)
    {
    	this.serialNumber = serialNumber;
    }
}
