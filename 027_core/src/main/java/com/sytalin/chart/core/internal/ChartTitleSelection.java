/*
 * Represents the chart's title as a whole as a selection: it lists no selected objects yet always
 * reports itself as non-empty and deletable. Interface queries go to the title first and fall back
 * to the base selection.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.iapi.QChartSelection;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChartTitleSelection extends ChartSelection {

  public ChartTitleSelection(ChartDefinition chart) {

    super(chart);
  }

  @Override
  public boolean canSetFormat() {
    if (chart != null && chart.canFormatChart()) {
      return true;
    }
    return false;
  }

  @Override
  public Iterator<?> getIterator() {
    return null;
  }

  @Override
  public <T> List<T> getSelectedObjects() {
    return Collections.emptyList();
  }

  @Override
  public QChartSelection.SelectionType getType() {
    return QChartSelection.SelectionType.cChartTitleSelection;
  }

  @Override
  public Set<Class<?>> getAllInterfaces() {
    Set<Class<?>> set = super.getAllInterfaces();
    // Adds the title's interfaces to the set the base selection returned, so the result offers
    // both.
    set.addAll(chart.getTitle().getAllInterfaces());
    return set;
  }

  @Override
  public <T> T getInterface(Class<T> clazz) {
    // The title's answer wins; the base selection is asked only when the title returns null.
    T value = chart.getTitle().getInterface(clazz);
    if (value == null) {
      value = super.getInterface(clazz);
    }
    return value;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public boolean canDelete() {
    return true;
  }

}
