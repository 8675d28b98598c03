/*
 * Resolves deprecated tags met while reading a legacy Chart by asking each reader delegate held in
 * OldChartReadAssistantRegistry, with the chart's definition passed along. findDeprecatedTag
 * stores the delegate that recognised the name, and resolveNameForTag forwards to that stored
 * delegate, so for a given tag the find call must come first. The static block registers the
 * legend delegate when the class is initialised.
 */
package com.sytalin.chartgrid.core.legacy;

import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.iapi.OldChartReadAssistantRegistry;
import com.sytalin.chart.core.iapi.OldChartReadAssistantRegistry.IChartReaderDelegate;
import com.sytalin.chartgrid.core.legacy.xml.ChartLegendAdapter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

/**
 * This helper resolves deprecated tags of legacy charts
 * through the registered reader delegates.
 */
public class ChartReaderAssistent implements IHasDeprecatedTags
{
  static
  {
    OldChartReadAssistantRegistry.cInstance.registerDelegate(new ChartLegendReaderDelegate());
  }
  
  private Chart chart;
  /**
   * Set only by findDeprecatedTag and read only by resolveNameForTag.
   */
  private IChartReaderDelegate currentDelegate;
  
  public ChartReaderAssistent(Chart chart)
  {
    this.chart = chart;
  }

  public XMLTag findDeprecatedTag(String name)
  {
    for (IChartReaderDelegate delegate: OldChartReadAssistantRegistry.cInstance.getDelegates())
    {
      XMLTag tag = delegate.findDeprecatedTag(name, chart.getChartDefinition());
      if (tag != null)
      {
        currentDelegate = delegate;
        return tag;
      }
    } 
    // A miss clears the stored delegate, so a following resolveNameForTag returns null rather than
    // reaching a delegate from an earlier tag.
    currentDelegate = null;
    return null;
  }

  public String resolveNameForTag(XMLTag deprecatedTag, Object value)
  {
    if (currentDelegate != null)
    {
      return currentDelegate.resolveNameForTag(deprecatedTag, value, chart.getChartDefinition());
    }
    return null;
  }
  
  
  public static class ChartLegendReaderDelegate implements IChartReaderDelegate
  {
    /**
     * The old "chart-legend" element is read as a ChartLegendAdapter and marked deprecated.
     */
    private static final XMLTag sChartLegendTag = XMLObjectTag.createGlobalObjectTag("chart-legend", ChartLegendAdapter.class).deprecate();

    public XMLTag findDeprecatedTag(final String name, final QChartState chart)
    {
      // Only an exact name match returns the tag; other names yield null so the next delegate is
      // asked.
      if (name.equals(sChartLegendTag.getName()))
        return sChartLegendTag;
      return null;
    }

    public String resolveNameForTag(XMLTag deprecatedTag, final Object value, final QChartState chart)
    {
      // The adapter's layout, font and font colour are copied onto the chart state's legend; the
      // method returns null in every case.
      if (deprecatedTag == sChartLegendTag)
      {
        ChartLegendAdapter adapter = (ChartLegendAdapter)value;
        QChartLegend chartLegend = chart.getChartLegend();
        
        chartLegend.setLegendLayout(adapter.getLegendLayout());
        chartLegend.setLegendFont(adapter.getChartLegendFont());
        chartLegend.setForegroundColor(adapter.getLegendFontColor());
      }
      return null;
    }
  }
}
