/*
 * Combines the public column axis with the internal row/column projection axis contract, adding no
 * members of its own.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QColumnAxis;

public interface QInternalColumnAxis  extends QColumnAxis, QInternalProjectionRowColumnAxis{
}
