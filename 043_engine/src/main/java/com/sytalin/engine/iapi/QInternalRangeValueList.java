package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.QRangeValueList;

/**
 * A range value list inside the engine, whose cells all belong to one matrix.
 */
public interface QInternalRangeValueList extends QRangeValueList {


    /**
     * Returns the value at the given step for the given cell.
     *
     * @param step  the step
     * @param ofCel the cell
     * @return the value
     */
    @Override
    public QValue getValue(int step, QCell ofCel);
    
    /**
     * The matrix that the list's cells belong to.
     */
    public QInternalMatrix getMatrix();
    
    
}
