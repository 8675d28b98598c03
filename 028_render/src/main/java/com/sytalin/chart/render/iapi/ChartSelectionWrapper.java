package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.internal.NullChartReporter;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A selection linked to a particular chart.
 */
public class ChartSelectionWrapper  extends SubxAdaptableObject 
											   implements ISelection {
  /**
   * May be null; getInterface, getAllInterfaces, isEmpty and paint check for that.
   */
  protected QChartSelection target = null;
  
  /* Description from super class.
   * @see SubxAdaptableObject#getInterface(Class) 
   */
  @SuppressWarnings("unchecked")
@Override
public <T> T getInterface(Class<T> clazz) {
    // The wrapper's own interfaces take precedence. The target is asked only when the superclass
    // has none.
    T value = super.getInterface(clazz);
    if (value == null && target != null)
      value = target.getInterface(clazz);
    return value;
  }
  
  public Set<Class<?>> getAllInterfaces() {
    Set<Class<?>> set = super.getAllInterfaces();
    if (target != null) set.addAll(target.getAllInterfaces());
    return set;
  }
  
  /** The provider that provides ChartSelectionWrappers */
  protected IChartSelectionOwner owner = null;
  
  /**
   * Create a {@link ChartSelectionWrapper}.
   * @param selection The something that is selected.
   * @param owner Who owns this selection.
   */
  public ChartSelectionWrapper(QChartSelection selection, IChartSelectionOwner owner){
    this.owner = owner;
    this.target = selection;
  }
  
  /** 
   * Returns the target of this selection.
   */
  public QChartSelection getTarget() {
    return target;
  }

  
  public boolean isEmpty() {
    // A null target selects nothing.
    return target == null || target.isEmpty();
  }
  
  /**
   * This selection becomes the current selection.
   */
  public void makeCurrent(){
    owner.setChartUISelection(this);
  }
  /**
   * Whether series selections can be turned into a request to
   * change series properties.
   */
  public boolean canSetChartSeriesProperties(){
    // Goes through getInterface, so an interface the target adapts to also counts.
    return 
      (getInterface(QSeriesSelection.class) != null);
  }
  /**
   * Whether axis selections can be turned into a request to
   * change axis properties.
   */
  public boolean canSetAxisProperties(){
    return getInterface(IAxisFormat.class) != null;
  }

  public void paint(Graphics2D gc) {
    final QChartReporter chartComponentReporter = owner.getChartReporter();
    // Nothing is painted without a target, without a reporter, or with the shared null reporter.
    if (target != null && chartComponentReporter != null && //
        chartComponentReporter != NullChartReporter.cInstance)
      ChartUIUtilities.paintSelection(gc, chartComponentReporter, target);
  }

  /**
   * Get a description of this selection to put in the selection box.
   * The description will be:
   * <ul><li>The series label, or the list of series labels, if this selection is a series.
   * <li>An empty string if the selection is a data point or not a series selection.</ul>
   * @return The name of this selection.
   */
  public String getDescription() {
    if (target instanceof QSeriesSelection){
      QSeriesSelection selection = (QSeriesSelection)target;
      int point = selection.getSelectedPoint();
      List<Integer> selectedSeries = selection.getSelectedObjects();
      QChartReporter chartReporter = owner.getChartReporter();
      QChartContext chartContext = chartReporter.getChartContext();
      // Selected objects are data offsets and are mapped to chart indices before the labels are
      // looked up.
      List<String> labels = 
        selectedSeries.stream()
          .mapToInt(chartContext::mapDataOffsetToChartIndex)
          .mapToObj(chartReporter.getData()::getSeriesLabel)
          .map(Object::toString)
          .collect(Collectors.toList());
      // Only whole-series selections (point -1) get a description. One series gives its bare
      // label; several give the list's bracketed, comma-separated form.
      if (point == -1)
        if (labels.size()==1)
          return labels.get(0);
        else
          return labels.toString();
      else
        return "";
    }
    return "";
  }
}
