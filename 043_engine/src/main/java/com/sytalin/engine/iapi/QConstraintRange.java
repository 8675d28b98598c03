/*
 * Exposes an XRange together with an input cell constraint list.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.dornelix.general.core.api.region.XRange;

public interface QConstraintRange {

    XRange getRange();

    QInputCellConstraintList getConstraints();

}
