/*
 * Holds the formatting state of a category axis in a 3D chart: a secondary-grid flag and an axis
 * scale, both stored as properties and editable when the axis state's canSetAxisFormat allows. It
 * reports itself non-numeric, forbids label rotation and adds the secondary-grid flag to the
 * inherited bindable properties; Number3DAxisFormat builds on it.
 */
package com.sytalin.chart.core.internal.axis;

import com.sytalin.chart.core.api.axis.Q3DAxisFormat;
import com.sytalin.chart.core.api.axis.Q3DCategoryAxisFormat;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.iapi.axis.AbstractAxisFormat;
import com.dornelix.general.core.api.property.XProperty;

import java.util.Set;

/**
 * 3D category axis state
 */
public class Category3DAxisFormat extends AbstractAxisFormat
  implements Q3DCategoryAxisFormat
{
  /**
   * Create a 3D axis with no model
   */
  public Category3DAxisFormat()
  {
  }
  
  /**
   * Create a 3D axis associated with the given model
   * @param aScaleModel a 3D scale model
   */
  public Category3DAxisFormat(QAxisState aScaleModel)
  {
    super(aScaleModel);
  }

  public boolean isShowSecondaryGrid()
  {
    return get(Q3DCategoryAxisFormat.showSecondaryGrid, false);
  }

  public void setShowSecondaryGrid(boolean aValue)
  {
    set(Q3DCategoryAxisFormat.showSecondaryGrid, aValue);
  }

  public double getAxisScale()
  {
    // 1.0 is the default passed to get when no scale has been stored, just as false is the default
    // for the secondary grid above.
    return get(Q3DCategoryAxisFormat.axisScale, 1.0);
  }

  public void setAxisScale(double aValue)
  {
    set(Q3DCategoryAxisFormat.axisScale, aValue);
  }

  public boolean isNumeric()
  {
    return false;
  }
  
  public boolean canSetAxisScale()
  {
    return format.canSetAxisFormat();
  }

  public boolean canSetShowSecondaryGrid()
  {
    return format.canSetAxisFormat();
  }

  @Override
  public boolean canSetLabelRotation()
  {
    return false;
  }

  @Override
  public Set<XProperty<?, ?>> getBindableProperties()
  {
    // Adds to the set from the superclass rather than replacing it, so the base bindable
    // properties stay bindable.
    Set<XProperty<?,?>> set = super.getBindableProperties();
    set.add(Q3DAxisFormat.showSecondaryGrid);
    return set;
  }
}
