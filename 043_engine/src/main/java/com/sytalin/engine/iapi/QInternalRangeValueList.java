package com.sytalin.engine.iapi;

import com.sytalin.engine.api.formula.QRangeValueList;

/**
 * A range value list inside the engine, whose cells all belong to one matrix.
 */
public interface QInternalRangeValueList extends QRangeValueList {

    /**
     * The matrix that the list's cells belong to.
     */
    public QInternalMatrix getMatrix();
    
    
}
