/*
 * Extends the category render context with a setter for the matrices treated as linked table
 * exceptions.
 */
package com.sytalin.ui.iapi.spreadsheet.render;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.QCategoryContext;

import java.util.List;

public interface QInternalCategoryContext extends QCategoryContext
{
  public void setLinkedTableExceptions(List<? extends QMatrix> pExceptions);
}
