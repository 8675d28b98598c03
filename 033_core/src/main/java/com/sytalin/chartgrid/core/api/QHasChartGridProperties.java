/*
 * Three chart grid properties, each with a typed property descriptor, a getter, a can-set check
 * and a setter: axis scaling mode and whether empty series or empty points are hidden. The getters
 * are declared to throw MultipleValueException. The scaling modes are an enum whose toString gives
 * a localized label.
 */
package com.sytalin.chartgrid.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasChartGridProperties extends IPropertyObject.Mutable {

  //-------------------------------------------------------------------------
  // Properties
  //-------------------------------------------------------------------------

  public static final XProperty<QHasChartGridProperties, AxisScalingMode> axisScalingMode = XProperty.cFactory.create(QHasChartGridProperties.class, "axisScalingMode", AxisScalingMode.class);  //$NON-NLS-1$
  /**
   * Each descriptor is created once when the interface loads, keyed by its owner interface, a
   * property name string and a value type. The name strings must stay unique within
   * QHasChartGridProperties.
   */
  public static final XProperty<QHasChartGridProperties, Boolean> hideEmptySeries = XProperty.cFactory.create(QHasChartGridProperties.class, "hideEmptySeries", Boolean.class);  //$NON-NLS-1$
  public static final XProperty<QHasChartGridProperties, Boolean> hideEmptyPoints = XProperty.cFactory.create(QHasChartGridProperties.class, "hideEmptyPoints", Boolean.class);  //$NON-NLS-1$

  /**
   * The getter may throw MultipleValueException, and callers typed against this interface must
   * handle it.
   */
  AxisScalingMode getAxisScalingMode() throws MultipleValueException;

  /**
   * Each setter comes with a can-set query that callers check before calling it.
   */
  boolean canSetAxisScalingMode();

  void setAxisScalingMode(AxisScalingMode inAxisScalingMode);

  boolean isHideEmptySeries() throws MultipleValueException;

  boolean canSetHideEmptySeries();

  void setHideEmptySeries(boolean inHideEmptySeries);

  boolean isHideEmptyPoints() throws MultipleValueException;

  boolean canSetHideEmptyPoints();

  void setHideEmptyPoints(boolean inHideEmptyPoints);


  //-------------------------------------------------------------------------
  // Enums
  //-------------------------------------------------------------------------

  public static enum AxisScalingMode {
    /**
     * Each label is looked up through Messages when the enum class initializes. toString returns
     * that label, so lists built from these constants show localized text while name() stays the
     * constant identifier.
     */
    DataItems(Messages.getString("QChartGrid_DataItemsAxisScalingModeLabel")), //$NON-NLS-1$
    IndividualChart(Messages.getString("QChartGrid_IndividualChartAxisScalingModeLabel")), //$NON-NLS-1$
    Row(Messages.getString("QChartGrid_RowAxisScalingModeLabel")), //$NON-NLS-1$
    Column(Messages.getString("QChartGrid_ColumnAxisScalingModeLabel")), //$NON-NLS-1$
    All(Messages.getString("QChartGrid_AllChartsScalingModeLabel")); //$NON-NLS-1$

    AxisScalingMode(String inLabel) {
      label = inLabel;
    }

    @Override public String toString() {
      return label;
    }

    /**
     * The label is final and package-private, so it is read only inside this package and is set
     * once per constant.
     */
    final String label;

  }

}
