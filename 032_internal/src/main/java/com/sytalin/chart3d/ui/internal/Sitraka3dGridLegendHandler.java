/*
 * Builds the legend items for a 3D chart. Ribbon charts and 3D bar charts that are not zoned get
 * one entry per series; every other type, including zoned bars, uses the inherited legend logic.
 * updateLegendLabels captures the series labels from a data source, and getLegendItems uses them
 * later with the font metrics. Each data view that is drawn gets a title item and then one item
 * for each visible series, with its symbol and fill taken from that series' format.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCChart3dLegendManager;
import com.klg.jclass.chart3d.JCData3dContourIndex;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.JCFillStyle;
import com.klg.jclass.chart3d.LegendEntry;
import com.klg.jclass.util.legend.JCLegend;
import com.klg.jclass.util.legend.JCLegendItem;
import com.klg.jclass.util.swing.TextRenderer;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart3d.core.iapi.Sitraka3DType;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Sitraka3dGridLegendHandler extends JCChart3dLegendManager
{
    /**
     * Resolved once in the constructor; the instanceof tests in getLegendItems check this value.
     */
    protected I3dChartType chartType;
    protected QChartContext subxChart;
    /**
     * Null until updateLegendLabels runs; a list index is a chart series index, the same number
     * passed to getSeriesFormat.
     */
    protected List<String> legendLabels;

    public Sitraka3dGridLegendHandler(QChartContext chart, JCChart3d chart3d, JCLegend legend)
    {
        super(chart3d, legend);
        subxChart = chart;
        chartType = chart.getChartType().getInterface(I3dChartType.class);
    }

    public void updateLegendLabels(QChartDataSource data)
    {
        // A fresh list is built on each call, so labels from an earlier data source never carry
        // over.
        legendLabels = CollectionUtilities.createArrayList(data.getSeriesCount());

        for (int ct = 0; ct < data.getSeriesCount(); ct++)
        {
            legendLabels.add(data.getSeriesLabel(ct));
        }
    }

    /**
     * For example, a Bar3dChartType whose isZoned() is true skips both branches and reaches the
     * inherited call.
     */
    public List getLegendItems(FontMetrics fm)
    {
        if (chartType instanceof Sitraka3DType.RibbonChartType)
        {
            return getSeriesLegendItems(fm);
        }
        else if (chartType instanceof Sitraka3DType.Bar3dChartType)
        {
            Sitraka3DType.Bar3dChartType barType = (Sitraka3DType.Bar3dChartType) chartType;

            if (!barType.isZoned())
            {
                return getSeriesLegendItems(fm);
            }
        }

        return super.getLegendItems(fm);
    }

    private List getSeriesLegendItems(FontMetrics fm)
    {
        // The result is a list of inner lists, one per data view, at the same index as the view;
        // it is empty when no labels have been captured yet.
        List legendItems = new ArrayList();
        if (legendLabels == null)
        {
            return legendItems;
        }

        // create a list for each data view and fill them
        int numViews = chart3d.getDataView().size();
        // Every inner list is created before any is filled, so a skipped view still holds its slot
        // and the positions line up with the view indices.
        for (int i = 0; i < numViews; i++)
        {
            legendItems.add(new Vector());
        }

        JCLegend legend = chart3d.getLegend();
        for (int i = 0; i < numViews; i++)
        {
            List viewItems = (List) legendItems.get(i);
            Chart3dDataView dt = chart3d.getDataView().get(i);
            int series_len = legendLabels.size();

            // A view that is not drawn, or a run with no series, keeps an empty inner list and
            // gets no title item.
            if (series_len == 0 || (!dt.isDataDrawn()))
            {
                continue;
            }

            String dataLabel = dt.getName();

            JCLegendItem titleItem = new JCLegendItem();
            // HTML labels are measured by the legend's text renderer and plain labels by the font
            // metrics; a null or empty name gets a zero size and no contents.
            if (TextRenderer.isHTML(dataLabel))
            {
                titleItem.textDim = legend.getTextRenderer().calcHTMLTextSize(dataLabel);
                titleItem.contents = dataLabel;
            }
            else if (dataLabel != null && dataLabel.length() > 0)
            {
                titleItem.textDim = new Dimension(fm.stringWidth(dataLabel), fm.getHeight());
                titleItem.contents = dataLabel;
            }
            else
            {
                titleItem.textDim = new Dimension(0, 0);
                titleItem.contents = null;
            }

            // title item of the data view
            JCData3dContourIndex itemInfo = new JCData3dContourIndex(dt, -1, -1.0, -1.0);
            // The title uses series index -1 and a zero symbol size, so no swatch is drawn next to
            // it.
            populate3dLegendItem(titleItem, fm, dataLabel, 0,
                                 new Dimension(0, 0),
                                 new LegendEntry(itemInfo, null, null), 1);
            viewItems.add(titleItem);

            for (int series = 0; series < series_len; series++)
            {
                JCLegendItem newItem = new JCLegendItem();

                // The index carries the series number, which links this item to the matching data
                // series in the view.
                itemInfo = new JCData3dContourIndex(dt, series, -1.0, -1.0);

                String s = null;
                int sHeight = 0;
                int sWidth = 0;
                s = legendLabels.get(series);

                if (TextRenderer.isHTML(s))
                {
                    Dimension newDim = legend.getTextRenderer().calcHTMLTextSize(s);
                    newItem.contents = s;
                    sWidth = newDim.width;
                    sHeight = newDim.height;
                }
                else
                {
                    sWidth = fm.stringWidth(s);
                    sHeight = fm.getHeight();
                    newItem.contents = s;
                }

                // only visible series get a legend item
                if (subxChart.getSeriesFormat(series)
                        .getInterface(QGeneralSeriesFormat.class).isVisible())
                {
                    // A hidden series is still measured above, but its item is dropped, so only
                    // visible series take space in the legend.
                    newItem.textDim = new Dimension(sWidth, sHeight);
                    // The symbol is a square with the legend's symbol size on each side;
                    // getLegendEntry also sets newItem.symbol before the item is populated.
                    populate3dLegendItem(newItem, fm, s, 1,
                                         new Dimension(legend.getSymbolSize(),
                                                       legend.getSymbolSize()),
                                         getLegendEntry(newItem, legend, itemInfo, series), 1
                                        );
                    viewItems.add(newItem);
                }
            }
        }
        return legendItems;
    }

    /**
     * Wraps the series format in a fill style adapter, passes it as both style arguments of the
     * LegendEntry, and renders its image into the item's symbol as a side effect.
     */
    protected LegendEntry getLegendEntry(JCLegendItem item, JCLegend legend,
                                         JCData3dIndex itemInfo, int series)
    {
        QGeneralSeriesFormat style = subxChart.getSeriesFormat(series)
                .getInterface(QGeneralSeriesFormat.class);
        JCFillStyle fillStyle = new SitrakaFillStyleGlue(style);
        item.symbol = fillStyle.makeBufferedImage();

        return new LegendEntry(itemInfo, fillStyle, fillStyle);
    }
}
