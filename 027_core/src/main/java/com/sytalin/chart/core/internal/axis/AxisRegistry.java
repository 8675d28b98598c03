/*
 * Maps four string ids to factories that build axis format objects, so a caller can look up a 2D
 * or 3D, number or category axis format by id. Every registered class is reported as an
 * IAxisFormat through getProducedType.
 */
package com.sytalin.chart.core.internal.axis;

import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class AxisRegistry extends AbstractFactoryRegistry<IAxisFormat>
{
  public static final String cNumberAxisId = "com.sytalin.chart.core.QNumberAxis";

  public static final String c3DNumberAxisId = "com.sytalin.chart.core.Q3DNumberAxis";

  public static final String cCategoryAxisId = "com.sytalin.chart.core.QCategoryAxis";

  public static final String c3DCategoryAxisId = "com.sytalin.chart.core.Q3DCategoryAxis";

  /**
   * Each id is passed both as the registration key and to its factory, so the lookup key and the
   * factory's own id stay identical.
   */
  public AxisRegistry()
  {
    register(cNumberAxisId, GenericFactory.create(
      cNumberAxisId, NumberAxisFormat.class));
    register(c3DNumberAxisId, GenericFactory.create(
      c3DNumberAxisId, Number3DAxisFormat.class));
    register(cCategoryAxisId, GenericFactory.create(
      cCategoryAxisId, CategoryAxisFormat.class));
    register(c3DCategoryAxisId, GenericFactory.create(
      c3DCategoryAxisId, Category3DAxisFormat.class));
  }

  @Override
  public Class<IAxisFormat> getProducedType()
  {
    return IAxisFormat.class;
  }
}
