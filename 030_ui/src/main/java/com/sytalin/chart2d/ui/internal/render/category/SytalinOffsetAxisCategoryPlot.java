package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart2d.ui.internal.AxisFactory;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * A SytalinCategoryPlot that draws the domain axis line at the origin of the
 * range axis.
 */
public class SytalinOffsetAxisCategoryPlot extends SytalinCategoryPlot{

    public SytalinOffsetAxisCategoryPlot(){
        super();
    }

    public SytalinOffsetAxisCategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryItemRenderer renderer) {
        super(dataset, domainAxis, rangeAxis, renderer);
    }

    private boolean drawAxisOverDataItems = false;

    /**
     * Sets whether the plot is drawn before the offset axis line, so that the
     * line appears over the data items, or after it.
     * @param value
     */
    public void setDrawAxisOverDataItems(boolean value){
        drawAxisOverDataItems = value;
    }

    public boolean isRangeZoomable() {
        return false;
    }

    public boolean isDomainZoomable() {
        return false;
    }

    /**
     * Draws the plot together with a domain axis line positioned at the range
     * axis origin. The axis line is not drawn when the area is 10 pixels or less in
     * either direction.
     */
    public void draw(
            Graphics2D g2,
            Rectangle2D area,
            Point2D anchor,
            PlotState parentState,
            PlotRenderingInfo state) {

        // Insets are trimmed from this copy, leaving the caller's area unchanged.
        Rectangle2D workingArea = (Rectangle2D) area.clone();

        // When true, the plot is drawn first and the axis line is painted over it.
        if(drawAxisOverDataItems){
            super.draw(g2,area,anchor,parentState,state);
        }

        //need more room in order to draw
        boolean needToDrawAxis = (area.getWidth()>10) && (area.getHeight()>10);
        // When drawAxisOverDataItems is false, the plot is drawn here before returning.
        if(!needToDrawAxis){
            if(!drawAxisOverDataItems){
                super.draw(g2,area,anchor,parentState,state);
            }
            return;
        }

        //the origin of the range axis
        double axisLowerBound = AxisFactory.spacing(getRangeAxis()).getOrigin();

        // The line is drawn when the origin is fixed or lies below zero.
        boolean drawAxis = !AxisFactory.spacing(getRangeAxis()).isAutoOrigin() || axisLowerBound<0 ? true: false;

        // A negative origin is clamped so the line sits at zero.
        if(axisLowerBound < 0){
            axisLowerBound = 0;
        }

        if(drawAxis){
            AxisFactory.HashableCategoryAxis domainAxisT = (AxisFactory.HashableCategoryAxis) getDomainAxis();
            ValueAxis rangeAxis = getRangeAxis();

            RectangleInsets insets = getInsets();
            insets.trim(workingArea);

            // Recalculating the axis space also resets and widens the range axis margins.
            AxisSpace space = calculateAxisSpace(g2, workingArea);
            Rectangle2D axisWorkingArea = space.shrink(workingArea, null);
            getAxisOffset().trim(axisWorkingArea);

            Graphics2D nullGraphics2D = (Graphics2D)g2.create();
            try {
                nullGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

                if(getOrientation()==PlotOrientation.VERTICAL){

                    // The pixel y of the origin; the frame below starts there, so the line is
                    // drawn at that position.
                    double zeroPixelLocation = rangeAxis.valueToJava2D(axisLowerBound,axisWorkingArea,RectangleEdge.LEFT);
                    double y = zeroPixelLocation;
                    double height = axisWorkingArea.getHeight() - zeroPixelLocation;
                    axisWorkingArea.setFrame(axisWorkingArea.getX(),y,axisWorkingArea.getWidth(),height);
                    domainAxisT.drawAxisLine(nullGraphics2D,y,axisWorkingArea,RectangleEdge.BOTTOM);

                } else {

                    // The pixel x of the origin for horizontal plots.
                    double zeroPixelLocation = rangeAxis.valueToJava2D(axisLowerBound,axisWorkingArea,RectangleEdge.TOP);
                    double x = zeroPixelLocation;
                    double width = axisWorkingArea.getWidth() - zeroPixelLocation;
                    axisWorkingArea.setFrame(x,axisWorkingArea.getY(),width,axisWorkingArea.getHeight());
                    domainAxisT.drawAxisLine(nullGraphics2D,x,axisWorkingArea,RectangleEdge.LEFT);

                }
            } finally {
                nullGraphics2D.dispose();
            }

        }

        // Drawn after the line, so the data items cover it.
        if(! drawAxisOverDataItems){
            super.draw(g2,area,anchor,parentState,state);
        }

    }
}
