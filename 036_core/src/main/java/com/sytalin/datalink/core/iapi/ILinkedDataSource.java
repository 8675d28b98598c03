package com.sytalin.datalink.core.iapi;

import com.sytalin.engine.iapi.QInternalMatrix;

import java.util.Map;

/**
 * Implemented by ITwoDimensionalDataSources that get their data from
 * data tables within Sytalin.
 */
public interface ILinkedDataSource 
{
    /**
     * @param dataLinkMap
     * @return Get the "depth" of a linked data source.  It needs to know the current
     * depth of the corresponding data table, and in depth terms a data table's depth
     * is always zero.
     */
    public int getDepth(Map<QInternalMatrix,DataLink> dataLinkMap);
}
