/*
 * Declares the formula actions a view can offer: inserting a function, opening the function
 * dialog, toggling the formula toolbar and creating a formula, with can queries gating several of
 * them.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.engine.api.formula.IFunction;

public interface QHasFormulae
{
  public boolean canInsertFunction();
  
  public void showFunctionDialog();
  
  public void doInsertFunctionIntoFormula(IFunction function);
  
  public boolean isShowingFormulaToolbar();
  
  public void setShowingFormulaToolbar(boolean showHide);
  
  public boolean canSetShowingFormulaToolbar();
  
  public boolean canCreateFormula();
  
  public void doCreateFormula(); 
}
