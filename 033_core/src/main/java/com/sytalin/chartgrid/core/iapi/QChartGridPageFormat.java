/*
 * Page format contract for chart grid printing. It adds a legend placement option and a switch
 * that forces unscaled printing to the matrix grid page format. Its clone returns the same type.
 * The shared factory is the ChartGridPageFormat instance.
 */
package com.sytalin.chartgrid.core.iapi;

import com.sytalin.chartgrid.core.api.Messages;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.dornelix.general.core.api.factory.IFactory;

public interface QChartGridPageFormat extends QMatrixGridPageFormat {

  //-------------------------------------------------------------------------
  // Factory
  //-------------------------------------------------------------------------

  public interface Factory extends IFactory<QChartGridPageFormat> {

    QChartGridPageFormat create();

    QChartGridPageFormat create(IPageFormatSource options);

  }
  /**
   * Routes creation through ChartGridPageFormat's static factory, so every format made this way is
   * that class.
   */
  public static final Factory cFactory = ChartGridPageFormat.cFactory;


  //-------------------------------------------------------------------------
  // Legend Option
  //-------------------------------------------------------------------------

  public static enum LegendOption {
    /**
     * The labels are localized when the enum class first loads, and toString returns them.
     */
    None(Messages.getString("LegendOption_0")), //$NON-NLS-1$
    OnOnePage(Messages.getString("LegendOption_1")), //$NON-NLS-1$
    OnEveryPage(Messages.getString("LegendOption_2")); //$NON-NLS-1$

    private String label;

    LegendOption(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * The options are None, OnOnePage and OnEveryPage.
   */
  public abstract LegendOption getLegendOption();

  public abstract void setLegendOption(LegendOption inLegendOption);


  //-------------------------------------------------------------------------
  // Print Scaling
  //-------------------------------------------------------------------------

  public abstract void forceNoScale(boolean inForceNoScale);


  //-------------------------------------------------------------------------
  // Implementation
  //-------------------------------------------------------------------------

  public abstract QChartGridPageFormat clone();

}
