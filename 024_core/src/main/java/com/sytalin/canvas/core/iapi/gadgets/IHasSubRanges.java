/*
 * Declares the display properties a meter or dial exposes for three value bands, normal, warning
 * and critical, each described by an on/off flag, a minimum, a maximum and a color. For every
 * setting the interface pairs a shared XProperty descriptor with a getter, a setter and a canSet
 * query, so generic property code can reach the value through the descriptor while typed code
 * calls the accessors. QDial and QThermometer both take these bands by extending this interface.
 */
package com.sytalin.canvas.core.iapi.gadgets;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Color;

/**
 * Interface to control display property of Meters/Dials.
 */
public interface IHasSubRanges extends IPropertyObject.Mutable
{
  /**
   * Interface fields are implicitly public static final, so each descriptor is created once when
   * the interface is initialized and is shared by every implementer. The descriptor carries the
   * owning interface, the property name and the boxed value type Boolean, while the accessors use
   * the primitive boolean.
   */
  public XProperty<IHasSubRanges, Boolean> useNormalRange =
    XProperty.cFactory.create(IHasSubRanges.class, "useNormalRange", Boolean.class);
  public boolean canSetUseNormalRange();
  public boolean isUseNormalRange();
  public void setUseNormalRange(boolean useNormalRange);

  /**
   * The minimum and maximum are separate properties with no ordering declared between them, so
   * nothing at this level stops a minimum above its maximum or bands that overlap.
   */
  public XProperty<IHasSubRanges, Double> normalRangeMinimum =
    XProperty.cFactory.create(IHasSubRanges.class, "normalRangeMinimum", Double.class);
  public double getNormalRangeMinimum();
  public void setNormalRangeMinimum(double min);
  public boolean canSetNormalRangeMinimum();

  public XProperty<IHasSubRanges, Double> normalRangeMaximum =
    XProperty.cFactory.create(IHasSubRanges.class, "normalRangeMaximum", Double.class);
  public double getNormalRangeMaximum();
  public void setNormalRangeMaximum(double max);
  public boolean canSetNormalRangeMaximum();

  /**
   * Band colors are plain java.awt.Color, unlike the SubxPaint that QDial and QThermometer use for
   * their own fills.
   */
  public XProperty<IHasSubRanges, Color> normalRangeColor =
    XProperty.cFactory.create(IHasSubRanges.class, "normalRangeColor", Color.class);
  public Color getNormalRangeColor();
  public void setNormalRangeColor(Color color);
  public boolean canSetNormalRangeColor();

  public XProperty<IHasSubRanges, Boolean> useWarningRange =
    XProperty.cFactory.create(IHasSubRanges.class, "useWarningRange", Boolean.class);
  public boolean canSetUseWarningRange();
  public boolean isUseWarningRange();
  public void setUseWarningRange(boolean useWarningRange);

  public XProperty<IHasSubRanges, Double> warningRangeMinimum =
    XProperty.cFactory.create(IHasSubRanges.class, "warningRangeMinimum", Double.class);
  public double getWarningRangeMinimum();
  public void setWarningRangeMinimum(double min);
  public boolean canSetWarningRangeMinimum();

  public XProperty<IHasSubRanges, Double> warningRangeMaximum =
    XProperty.cFactory.create(IHasSubRanges.class, "warningRangeMaximum", Double.class);
  public double getWarningRangeMaximum();
  public void setWarningRangeMaximum(double max);
  public boolean canSetWarningRangeMaximum();

  public XProperty<IHasSubRanges, Color> warningRangeColor =
    XProperty.cFactory.create(IHasSubRanges.class, "warningRangeColor", Color.class);
  public Color getWarningRangeColor();
  public void setWarningRangeColor(Color color);
  public boolean canSetWarningRangeColor();

  public XProperty<IHasSubRanges, Boolean> useCriticalRange =
    XProperty.cFactory.create(IHasSubRanges.class, "useCriticalRange", Boolean.class);
  public boolean canSetUseCriticalRange();
  public boolean isUseCriticalRange();
  public void setUseCriticalRange(boolean useCriticalRange);

  public XProperty<IHasSubRanges, Double> criticalRangeMinimum =
    XProperty.cFactory.create(IHasSubRanges.class, "criticalRangeMinimum", Double.class);
  public double getCriticalRangeMinimum();
  public void setCriticalRangeMinimum(double min);
  public boolean canSetCriticalRangeMinimum();

  public XProperty<IHasSubRanges, Double> criticalRangeMaximum =
    XProperty.cFactory.create(IHasSubRanges.class, "criticalRangeMaximum", Double.class);
  public double getCriticalRangeMaximum();
  public void setCriticalRangeMaximum(double max);
  public boolean canSetCriticalRangeMaximum();

  public XProperty<IHasSubRanges, Color> criticalRangeColor =
    XProperty.cFactory.create(IHasSubRanges.class, "criticalRangeColor", Color.class);
  public Color getCriticalRangeColor();
  public void setCriticalRangeColor(Color color);
  public boolean canSetCriticalRangeColor();
}
