/*
 * Describes a thermometer gadget: a numerical gadget with sub-ranges and a line setting, plus the
 * mercury paint, whether range colors are used and whether the value shows in the bulb.
 */
package com.sytalin.canvas.core.iapi.gadgets;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Interface for thermometer gadgets.
 *
 */
public interface QThermometer extends QNumericalGadget, IHasSubRanges, IHasLine.SingleMutable
{
  public XProperty<QThermometer, SubxPaint> mercuryColor =
    XProperty.cFactory.create(QThermometer.class, "mercuryColor", SubxPaint.class);
  SubxPaint getMercuryColor();
  void setMercuryColor(SubxPaint color);
  boolean canSetMercuryColor();

  /**
   * A Boolean switch kept apart from the use flags of the individual bands in IHasSubRanges.
   */
  public XProperty<QThermometer, Boolean> useRangeColors =
    XProperty.cFactory.create(QThermometer.class, "useRangeColors", Boolean.class);
  boolean isUseRangeColors();
  void setUseRangeColors(boolean useRangeColors);
  boolean canSetUseRangeColors();
  
  public XProperty<QThermometer, Boolean> showValueInBulb =
    XProperty.cFactory.create(QThermometer.class, "showValueInBulb", Boolean.class);
  boolean isShowValueInBulb();
  void setShowValueInBulb(boolean showValueInBulb);
  boolean canSetShowValueInBulb();

}
