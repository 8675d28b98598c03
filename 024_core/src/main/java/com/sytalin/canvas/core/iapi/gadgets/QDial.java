/*
 * Adds the dial-specific look to a numerical gadget that also has sub-ranges: the dial shape, the
 * frame and background paint, the needle style with its fill and outline paint, and whether minor
 * ticks show. Each setting follows the same descriptor, getter, setter and canSet pattern as
 * IHasSubRanges, and the two nested enums give the choices for shape and needle.
 */
package com.sytalin.canvas.core.iapi.gadgets;

import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Property for a gadget containing a dial
 *
 */
public interface QDial extends QNumericalGadget, IHasSubRanges
{
  public XProperty<QDial, DialType> dialType =
    XProperty.cFactory.create(QDial.class, "dialType", DialType.class);
  DialType getDialType();
  void setDialType(DialType dialType);
  boolean canSetDialType();

  public XProperty<QDial, SubxPaint> dialFrameColor =
    XProperty.cFactory.create(QDial.class, "dialFrameColor", SubxPaint.class);
  SubxPaint getDialFrameColor();
  void setDialFrameColor(SubxPaint color);
  boolean canSetDialFrameColor();

  public XProperty<QDial, SubxPaint> dialBackgroundColor =
    XProperty.cFactory.create(QDial.class, "dialBackgroundColor", SubxPaint.class);
  SubxPaint getDialBackgroundColor();
  void setDialBackgroundColor(SubxPaint color);
  boolean canSetDialBackgroundColor();

  public XProperty<QDial, NeedleStyle> needleStyle =
    XProperty.cFactory.create(QDial.class, "needleStyle", NeedleStyle.class);
  NeedleStyle getNeedleStyle();
  void setNeedleStyle(NeedleStyle needleStyle);
  boolean canSetNeedleStyle();

  public XProperty<QDial, SubxPaint> needleFillColor =
    XProperty.cFactory.create(QDial.class, "needleFillColor", SubxPaint.class);
  SubxPaint getNeedleFillColor();
  void setNeedleFillColor(SubxPaint color);
  boolean canSetNeedleFillColor();

  public XProperty<QDial, SubxPaint> needleOutlineColor =
    XProperty.cFactory.create(QDial.class, "needleOutlineColor", SubxPaint.class);
  SubxPaint getNeedleOutlineColor();
  void setNeedleOutlineColor(SubxPaint color);
  boolean canSetNeedleOutlineColor();

  public XProperty<QDial, Boolean> showMinorTicks =
    XProperty.cFactory.create(QDial.class, "showMinorTicks", Boolean.class);
  boolean canSetShowMinorTicks();
  boolean isShowMinorTicks();
  void setShowMinorTicks(boolean showMinorTicks);

  /**
   * Plugin registers this enum with XXMLTagRegistry as
   * "com.sytalin.canvas.core.iapi.gadgets.QDial$DialType". Moving or renaming it requires
   * updating that string.
   */
  public static enum DialType
  {
    /**
     * Each label is read through Messages when the enum class is initialized, so the text is fixed
     * for the life of the loaded class.
     */
    Circular (Messages.getString("QDial_CircularType")),
    SemiCircular (Messages.getString("QDial_SemiCircularType")),
    HMeter (Messages.getString("QDial_HMeterType")),
    VMeter(Messages.getString("QDial_VMeterType"));

    private String label;
    private DialType(String label) { this.label = label; }
    /**
     * toString returns the localized label, not the constant name, so code that needs a stable
     * identifier must use name() instead.
     */
    public String toString() { return label; }
  }

  /**
   * Plugin registers this enum under the literal string
   * com.sytalin.canvas.core.iapi.gadgets.QDial$NeedleStyle, so moving or renaming it also needs
   * that string changed.
   */
  public static enum NeedleStyle
  {
    Standard (Messages.getString("QDial_Standard")),
    Pin (Messages.getString("QDial_Pin"));

    private String label;
    private NeedleStyle(String label) { this.label = label; }
    public String toString() { return label; }
  }

}
