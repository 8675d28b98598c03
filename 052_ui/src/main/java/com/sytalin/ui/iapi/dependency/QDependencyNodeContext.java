/*
 * Cell context for a dependency view node, giving its range, name, formatted value, cell,
 * projection and whether it is an input cell.
 */
package com.sytalin.ui.iapi.dependency;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.render.api.grid.QCellContext;

public interface QDependencyNodeContext extends QCellContext {
public String getRangeName();
public String getFormattedCellValue();
public QInternalCell getCell();
public boolean isInputCell();
public QNodeRange getRange();
public QInternalFullProjection getProjection();
}
