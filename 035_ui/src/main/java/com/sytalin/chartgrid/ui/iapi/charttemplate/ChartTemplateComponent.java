/*
 * Paints a chart template's preview by rendering its chart definition against mock data sized to
 * the component. paintComponent draws the template's icon, or renders a new image when there is no
 * icon or caching is off. In thumbnail mode the image is rendered at 1.5 times the inner size,
 * smoothly scaled down, and stored as the template's icon. With no template, nothing is painted.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.QChartDataMapRegistry;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.ChartTemplate;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chart.render.internal.ChartRenderer;
import com.sytalin.chartgrid.ui.internal.charttemplate.ChartMockDataFactory;
import com.sytalin.core.api.expression.QExpressionString;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;

/**
 * Use to display a chart template thumbnail image.
 * 
 * 
 */
public class ChartTemplateComponent extends JComponent
{
    private ChartTemplate template;
    /**
     * When true, every paint re-renders instead of reusing the template's icon.
     */
    private boolean noCache;
    /**
     * Both constructors set this true.
     */
    private boolean isThumbnailMode;

    public ChartTemplateComponent()
    {
        // The cast selects the template constructor, so the template stays null until setTemplate
        // is called.
        this((ChartTemplate) null);
    }

    public ChartTemplateComponent(ChartTemplate template)
    {
        setTemplate(template);
        isThumbnailMode = true;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (template != null)
        {
            Image thumbImage = template.getIcon();
            // In non-thumbnail mode the icon is never stored, so a null icon leads to a re-render
            // on each paint.
            if (thumbImage == null || noCache)
                thumbImage = createAndSetImage();
            g.drawImage(thumbImage, 0, 0, null);
        }
    }

    private Image createAndSetImage()
    {
        // Only the left and top insets are subtracted. Example: width 200 with left inset 10 gives
        // 190, which is rendered at 285 in thumbnail mode and scaled back to 190.
        int adjustedWidth = getWidth() - getInsets().left;
        int adjustedHeight = getHeight() - getInsets().top;
        int width = (isThumbnailMode) ? (int) (adjustedWidth * 1.5) : getWidth();
        int height = (isThumbnailMode) ? (int) (adjustedHeight * 1.5) : getHeight();
        BufferedImage image = getGraphicsConfiguration().createCompatibleImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2 = image.createGraphics();

        IChartData data = ChartMockDataFactory.create(template.getDefinition().getChartType());
        // The series-state and title changes below go to this clone, not to the template's
        // definition.
        QInternalChartDefinition definition = (QInternalChartDefinition) template.getDefinition().clone();

        List<? extends QSeriesState> formats = definition.getSeriesList().copyActiveSeriesStates();
        definition.getSeriesList().setDefaultSeriesStates(formats, false);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        IChartDataMap dataMap = QChartDataMapRegistry.cInstance.getIdentityMap();
        // Both filters accept every series and point index of the mock data, so the renderer sees
        // all of it.
        QFilteredChartDataMap seriesDataMap = QFilteredChartDataMap.cFactory.create(dataMap, new IChartOffsetFilter.AcceptAllFilter(data.getSeriesIndexCount()));

        QFilteredChartDataMap pointDataMap = QFilteredChartDataMap.cFactory.create(dataMap, new IChartOffsetFilter.AcceptAllFilter(data.getPointIndexCount()));

        definition.getTitle().setTitleExpression(QExpressionString.cFactory.create(""));
        QChartRenderer renderer = QChartRenderer.cFactory.create(definition, seriesDataMap, pointDataMap);
        ((ChartRenderer) renderer).setThumbnailMode(isThumbnailMode);
        Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight());
        // The one-argument Color constructor ignores alpha, so the image is cleared to an opaque
        // background.
        Color backGround = new Color(getBackground().getRGB());

        g2.setBackground(backGround);
        g2.clearRect(0, 0, image.getWidth(), image.getHeight());

        renderer.render(g2, rect, data, null);
        g2.dispose();

        // Only thumbnail mode scales the image back to the inner size and caches it. Otherwise the
        // full-size image is returned and nothing is cached.
        Image scaled = (isThumbnailMode) ? image.getScaledInstance(adjustedWidth, adjustedHeight, Image.SCALE_SMOOTH) : image;
        if (isThumbnailMode)
            template.setIcon(scaled);
        return scaled;
    }

    public void setTemplate(ChartTemplate template)
    {
        this.template = template;
    }

    public void setNoCache(boolean noCache)
    {
        this.noCache = noCache;
    }

    /**
     * Sets thumbnail mode despite the parameter name. It only takes effect on the next render,
     * which does not happen while an icon exists and noCache is false.
     */
    public void setIsThumbnailMode(boolean displayAxis)
    {
        isThumbnailMode = displayAxis;
    }
}
