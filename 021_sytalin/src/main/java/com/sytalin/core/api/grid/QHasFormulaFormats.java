/*
 * Describes a notifier that maps the formulas of a matrix to display formats, with a default
 * format, and tells listeners whose formula's format changed.
 */
package com.sytalin.core.api.grid;

import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

public interface QHasFormulaFormats extends INotifier
{

  QFormulaFormat getFormulaFormatFor(QFormula formula);

  void setFormulaFormat(QFormula formula, QFormulaFormat format);

  QFormulaFormat getDefaultFormulaFormat();

  /**
   * Unlike the getter in QHasProjectionProperties, this one declares no MultipleValueException.
   */
  boolean isShowingNotes();

  QMatrix getMatrix();

  interface Listener extends IListener
  {

    void formulaFormatChanged(QHasFormulaFormats source, QFormula formula);
  }
  /**
   * Empty implementation, so a listener subclass overrides only what it uses.
   */
  class ListenerAdapter implements Listener
  {

    @Override public void formulaFormatChanged(QHasFormulaFormats source, QFormula formula)
    {
    }
  }
}
