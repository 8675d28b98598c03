/*
 * Receives reports on whether the number at a matrix coordinate is formatted as a date.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;

public interface QModelDateConverter {
    public void reportNumberFormattedAsDate(QInternalMatrix matrix, XCoordinate coord, boolean formattedAsDate);
}
