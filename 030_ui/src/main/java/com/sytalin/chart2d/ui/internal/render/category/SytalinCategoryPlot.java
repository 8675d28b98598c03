/*
 * Extends JFreeChart's CategoryPlot so that, before the range axis space is computed, each range
 * axis gets margins wide enough for the item labels of the datasets mapped to it. A batch flag
 * suppresses dataset, renderer, axis and marker change events. It is set around the margin updates
 * so they do not cause further updates, and clearing it through setInBatchUpdate reconfigures the
 * range axes and sends one plot change event. Drawing first sends the axes into a NullGraphics,
 * then paints them again without antialiasing. The plot also records which datasets map to each
 * range axis and merges category keys across in-use SytalinCategoryDatasets.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart2d.ui.internal.BatchedUpdatePlot;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.swing.NullGraphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.MarkerChangeEvent;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.ui.RectangleInsets;

/**
 * Sytalin performs some extra work in order to make sure that as many labels
 * as possible fit on the screen.  The space allocated for the labels on the
 * range axis at configuration time is usually insufficient.  Sytalin
 * overrides the calculateRangeAxisSpace method in order to
 * calculate a more accurate allocation and set the axis margins accordingly.
 *
 */
public class SytalinCategoryPlot extends CategoryPlot implements BatchedUpdatePlot {

    /**
     * Axis index to the indexes of datasets mapped to it, filled by mapDatasetToRangeAxis; null
     * until the first mapping.
     */
    protected Map<Integer,List<Integer>> datasetsByAxis;

    public SytalinCategoryPlot() {
        super();
        // Starts with no range markers.
        clearRangeMarkers();
    }

    public SytalinCategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryItemRenderer renderer) {
        super(dataset, domainAxis, rangeAxis, renderer);
        clearRangeMarkers();
    }

    /**
     * Margins every range axis is reset to at the start of each range space calculation, before
     * label-driven widening; both default to 0.05.
     */
    private double baseUpperMargin = 0.05;
    private double baseLowerMargin = 0.05;


    public void setBaseUpperMargin(double baseUpperMargin) {
        this.baseUpperMargin = baseUpperMargin;
    }

    public void setBaseLowerMargin(double baseLowerMargin) {
        this.baseLowerMargin = baseLowerMargin;
    }

    /**
     * this is used when drawing to calculate the axis space
     * allocated for both the domain and range axis
     */
    protected AxisSpace calculateAxisSpace(Graphics2D g2, Rectangle2D plotArea) {
        AxisSpace space = new AxisSpace();
        // Domain space is computed first so the range pass can subtract it from the plot area when
        // measuring the room left for labels.
        space = calculateDomainAxisSpace(g2, plotArea, space);
        space = calculateRangeAxisSpace(g2, plotArea, space);
        return space;
    }


    /**
     * Widens the range axis margins so that the item labels fit, then lets the
     * superclass calculate the range axis space.
     */
    protected AxisSpace calculateRangeAxisSpace(Graphics2D g2, Rectangle2D plotArea, AxisSpace space) {

        // The flag makes axisChanged drop the events from the margin setters below; the previous
        // value is restored in finally, so an outer batch stays in effect.
        boolean wasInBatchUpdate = inBatchUpdate;
        inBatchUpdate = true;
        try {
        //pre-allocate room for range labels here too
        if (getOrientation() == PlotOrientation.HORIZONTAL) {
            // Horizontal orientation: the range axis runs across, so label width sets the margins.
            for(int axisIndex= 0, numRangeAxes = getRangeAxisCount(); axisIndex< numRangeAxes;axisIndex++){
                float fixed = 0.0f;
                RectangleInsets in = getInsets();
                // Width left after the axis space already reserved on the left and right and the
                // plot insets.
                double remainingWidth = plotArea.getWidth() - space.getLeft() - space.getRight()
                        - in.getLeft() - in.getRight();
                ValueAxis rangeAxis = getRangeAxis(axisIndex);
                // Read before the margins change; a negative lower bound means items extend toward
                // the lower end too, so that margin is widened as well.
                boolean containsNegatives = rangeAxis.getRange().getLowerBound() < 0.0;
                // Resetting to the base values first stops margins from growing from one layout to
                // the next, since the widening below only ever takes a maximum.
                rangeAxis.setUpperMargin(baseUpperMargin);
                rangeAxis.setLowerMargin(baseLowerMargin);
                for(Integer integer:getDataSetsForRangeAxis(axisIndex)){
                    int datasetIndex = integer.intValue();
                    CategoryDataset dataset = getDataset(datasetIndex);
                    CategoryItemRenderer renderer = getRenderer(datasetIndex);
                    AbstractRenderer abstractRenderer = (AbstractRenderer) renderer;
                    // Data bounds then cover every series, hidden ones included.
                    abstractRenderer.setDataBoundsIncludesVisibleSeriesOnly(false);
                    Font f = renderer.getBaseItemLabelFont();
                    // Falls back to the graphics font when the renderer has no item label font.
                    if (f == null) {
                        f = g2.getFont();
                    }
                    FontMetrics fm = g2.getFontMetrics(f);
                    for (int row = 0; row < dataset.getRowCount(); row++) {
                        for (int col = 0 ; col < dataset.getColumnCount(); col++) {
                            if (renderer.isItemLabelVisible(row, col)) {
                                if (renderer.getItemLabelGenerator(row,col) != null) {
                                    String label = renderer.getItemLabelGenerator(row,col).generateLabel(dataset, row, col);
                                    // Six pixels of padding per label; fixed keeps the widest
                                    // label over all datasets on this axis, since it is not reset
                                    // between datasets.
                                    float currentWidth = (float) fm.getStringBounds(label, g2).getWidth()+ 6;
                                    fixed = Math.max(fixed,currentWidth);
                                }
                            }
                        }
                    }
                    // Margin as a fraction of the remaining width: a 60 pixel label in 600 pixels
                    // gives 0.10. The change event this sends is dropped while inBatchUpdate is set.
                    rangeAxis.setUpperMargin(Math.max(rangeAxis.getUpperMargin(),fixed/remainingWidth));
                    if (containsNegatives) {
                        rangeAxis.setLowerMargin(Math.max(rangeAxis.getLowerMargin(),fixed/remainingWidth));
                    }
                }
            }
        } else {
            // Vertical orientation: the range axis runs up and down, so label height sets the
            // margins.
            for(int axisIndex= 0, numRangeAxes = getRangeAxisCount(); axisIndex< numRangeAxes;axisIndex++){
               float fixed = 0.0f;
               RectangleInsets in = getInsets();
               double remainingHeight = plotArea.getHeight() - space.getBottom() - space.getTop()
                       - in.getTop() - in.getBottom();
               ValueAxis rangeAxis = getRangeAxis(axisIndex);
               boolean containsNegatives = rangeAxis.getRange().getLowerBound() < 0.0;
               rangeAxis.setUpperMargin(baseUpperMargin);
               rangeAxis.setLowerMargin(baseLowerMargin);
               for(Integer integer:getDataSetsForRangeAxis(axisIndex)){
                   int datasetIndex = integer.intValue();
                   CategoryDataset dataset = getDataset(datasetIndex);
                   CategoryItemRenderer renderer = getRenderer(datasetIndex);
                   AbstractRenderer abstractRenderer = (AbstractRenderer) renderer;
                   abstractRenderer.setDataBoundsIncludesVisibleSeriesOnly(false);
                   Font f = renderer.getBaseItemLabelFont();
                   if (f == null) {
                       f = g2.getFont();
                   }
                   FontMetrics fm = g2.getFontMetrics(f);
                   // the first visible label determines the height
                   for (int row = 0; row < dataset.getRowCount() && fixed == 0.0f; row++) {
                       for (int col = 0 ; col < dataset.getColumnCount() && fixed == 0.0f; col++) {
                           if (renderer.isItemLabelVisible(row, col)) {
                               CategoryItemLabelGenerator labelGenerator = renderer.getItemLabelGenerator(row,col);
                               if (labelGenerator != null) {
                                   // Lines are counted from newline characters and each gets the
                                   // measured height plus six pixels: a label with one newline and
                                   // bounds 12 high gives (12 + 6) * 2 = 36.
                                   int numLines = 1;
                                   String label = labelGenerator.generateLabel(dataset, row, col);
                                   for (int i = 0; i < label.length(); i++) {
                                       if (label.charAt(i) == '\n') {
                                           numLines++;
                                       }
                                   }
                                   fixed = ((float) fm.getStringBounds(label, g2).getHeight() + 6)*numLines;
                               }
                           }
                       }
                   }
                   // With that 36 pixel label and 360 pixels remaining, the upper margin becomes
                   // at least 0.10.
                   rangeAxis.setUpperMargin(Math.max(rangeAxis.getUpperMargin(),fixed/remainingHeight));
                   if (containsNegatives) {
                       rangeAxis.setLowerMargin(Math.max(rangeAxis.getLowerMargin(),fixed/remainingHeight));
                   }
                }
           }

        }
        } finally {
            inBatchUpdate = wasInBatchUpdate;
        }
        // Runs after the flag is restored, with the widened margins already on the axes.
        return super.calculateRangeAxisSpace(g2, plotArea, space);
    }


    /**
     * Zooming is disabled on both axes.
     */
    public boolean isDomainZoomable() {
        return false;
    }

    public boolean isRangeZoomable() {
        return false;
    }

    /**
     * True while change events are suppressed; set by setInBatchUpdate or briefly by
     * calculateRangeAxisSpace.
     */
    private boolean inBatchUpdate = false;

    public boolean isInBatchUpdate() {
        return inBatchUpdate;
    }

    public void setInBatchUpdate(boolean inBatchUpdate) {
        this.inBatchUpdate = inBatchUpdate;
        if (!inBatchUpdate) {
            // Ending a batch reconfigures the range axes and sends a single PlotChangeEvent in
            // place of the events dropped meanwhile; starting a batch does nothing else.
            configureRangeAxes();
            PlotChangeEvent evt = new PlotChangeEvent(this);
            this.notifyListeners(evt);
        }
    }

    public void datasetChanged(DatasetChangeEvent event) {
        // Dropped events are not queued, so setInBatchUpdate(false) is what brings the plot up to
        // date afterwards.
        if (!inBatchUpdate) {
            super.datasetChanged(event);
        }
    }

    public void rendererChanged(RendererChangeEvent event) {
        if (!inBatchUpdate) {
            super.rendererChanged(event);
        }
    }

    public void axisChanged(AxisChangeEvent event) {
        if (!inBatchUpdate) {
            super.axisChanged(event);
        }
    }

    public void markerChanged(MarkerChangeEvent event) {
        if (!inBatchUpdate) {
            super.markerChanged(event);
        }
    }

    public void draw(
            Graphics2D g2,
            Rectangle2D area,
            Point2D anchor,
            PlotState parentState,
            PlotRenderingInfo state) {

        // A rendering info is created when the caller passes none, because its data area is needed
        // below to place the axes.
        if (state == null) {
            state = new PlotRenderingInfo(null);
        }
        super.draw(g2,area,anchor,parentState,state);

        // draw the axes without antialiasing
        Graphics2D nonAAGraphics = (Graphics2D)g2.create();
        try {
            nonAAGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
            // Calls the superclass drawAxes directly, bypassing this class's override that would
            // send the output to a NullGraphics, so the axes are painted once, unantialiased, over
            // the plot.
            super.drawAxes(nonAAGraphics,area,state.getDataArea(),state);
        } finally {
            // Disposing the copy keeps the hint change from reaching g2.
            nonAAGraphics.dispose();
        }
    }


    /**
     * Axes are drawn into a NullGraphics here; draw() paints them afterwards
     * without antialiasing.
     */
    protected Map drawAxes(
            Graphics2D g2,
            java.awt.geom.Rectangle2D area,
            java.awt.geom.Rectangle2D dataArea, PlotRenderingInfo plotState) {
        // The superclass result is still returned, so the axis layout it computes stays available
        // to super.draw.
        return super.drawAxes(new NullGraphics(), area, dataArea, plotState);
    }

    public void mapDatasetToRangeAxis(int index, int axisIndex) {
        if(datasetsByAxis == null){
            datasetsByAxis = CollectionUtilities.createHashMap();
        }
        // A dataset is listed only under the axis it was last mapped to.
        for (List<Integer> datasets : datasetsByAxis.values()) {
            datasets.remove(Integer.valueOf(index));
        }
        // An axis's list is created on first use.
        List<Integer> axisDatasets = datasetsByAxis.get(axisIndex);
        if (axisDatasets == null) {
            axisDatasets = CollectionUtilities.createArrayList();
            datasetsByAxis.put(axisIndex,axisDatasets);
        }
        axisDatasets.add(index);
        // The superclass keeps its own dataset-to-axis mapping in step with datasetsByAxis.
        super.mapDatasetToRangeAxis(index,axisIndex);
    }

    public List<Integer> getDataSetsForRangeAxis(int axisIndex) {
        List<Integer> result = null;
        if(datasetsByAxis != null){
            // Returns the stored list itself, so a caller's changes alter the mapping; an axis
            // with no datasets gets an immutable empty list.
            result = datasetsByAxis.get(axisIndex);
        }
        if(result == null){
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * This method ORs the categories over all of the inUse SytalinCategoryDatasets.
     * Unlike JFreeChart's default implementation which uses the categories from the particular axis's renderer.
     * @param axis theaxis that the categories are being gathered for
     * @return List of Comparable items (category names)
     */
    public List getCategoriesForAxis(CategoryAxis axis) {
        // The axis argument is not used and every dataset is considered, each of which must be a
        // SytalinCategoryDataset for the cast to succeed. Categories keep first-seen order:
        // datasets with columns x, y and then y, z give x, y, z.
        List<Comparable<?>> result = new ArrayList<Comparable<?>>();
        for (int ct = 0; ct < getDatasetCount(); ct++) {
            SytalinCategoryDataset dataset = (SytalinCategoryDataset)this.getDataset(ct);
            // Empty dataset slots and datasets not in use add no categories.
            if (dataset != null && dataset.inUse) {
                for (int i = 0; i < dataset.getColumnCount(); i++) {
                    Comparable<?> category = dataset.getColumnKey(i);
                    if (!result.contains(category)) {
                        result.add(category);
                    }
                }
            }
        }
        return result;
    }

}
