/*
 * Extends XYPlot so that item labels fit inside the plot, zooming is turned off, change events can
 * be batched, and the axes are painted after the data. Before the axis space is worked out, each
 * axis's margins are raised from the widest or tallest visible item label, measured with the
 * renderer's item label font. While a batch update is on, dataset, renderer, axis and marker
 * events are dropped. Ending the batch reconfigures the axes and sends one PlotChangeEvent. During
 * draw, the superclass's axis pass paints into a NullGraphics, and the real axes are painted last
 * over the recorded data area.
 */
package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart2d.ui.internal.BatchedUpdatePlot;
import com.dornelix.general.ui.iapi.swing.NullGraphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.MarkerChangeEvent;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.xy.XYDataset;

public class SytalinXYPlot extends XYPlot implements BatchedUpdatePlot
{
	/**
	 * Shared by the four event handlers and setInBatchUpdate; it starts false, so events pass
	 * through until a batch is started.
	 */
	private boolean 	inBatchUpdate =false;

	//Constructors
	//--------------------------------------------------------------------------------------
	public SytalinXYPlot()
	{
		super();
	}
	
	//--------------------------------------------------------------------------------------
	public SytalinXYPlot( XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis,
            			  XYItemRenderer renderer)
    {
		super(dataset, domainAxis, rangeAxis, renderer);
    }
    
	//--------------------------------------------------------------------------------------
    protected AxisSpace calculateAxisSpace(Graphics2D g2, Rectangle2D plotArea) 
    {
    	// Delegates unchanged; XYPlot's version calls the domain and range space methods below,
    	// which adjust the margins.
    	return super.calculateAxisSpace(g2, plotArea);
    }
    
	//--------------------------------------------------------------------------------------
    /**
     * Calculates the space required for the domain axes.
     *
     * @param g2  the graphics device.
     * @param plotArea  the plot area (in Java2D space).
     * @param space  a carrier for the result (<code>null</code> permitted).
     *
     * @return The required space.
     */
    protected AxisSpace calculateDomainAxisSpace(Graphics2D g2, Rectangle2D plotArea,
                                                 AxisSpace space) {
       if (getOrientation() == PlotOrientation.VERTICAL)
       {
          float maxItemWidth = 0f;
          // The data area is taken as the plot width less the axis space already reserved,
          // counting at least 20 pixels for it.
          double dataAreaWidth = plotArea.getWidth() - Math.max(space.getLeft()+space.getRight(), 20);
          ValueAxis domainAxis = getDomainAxis();
          XYDataset data = getDataset();
          // Labels stick out past the lower end only when the axis reaches below zero, so the
          // lower margin is raised only then.
          boolean crossesZero = domainAxis.getRange().getLowerBound() < 0.0D;
          XYItemRenderer renderer = getRenderer();
          ((AbstractRenderer)renderer).setDataBoundsIncludesVisibleSeriesOnly(false);
          Font font = renderer.getBaseItemLabelFont();
          if (font == null)
          {
             font = g2.getFont();
          }
          FontMetrics fm = g2.getFontMetrics(font);
          for (int row = 0; row < data.getSeriesCount(); row++)
          {
             for (int col = 0; col < data.getItemCount(row); col++)
             {
                if (renderer.isItemLabelVisible(row, col) && renderer.getItemLabelGenerator(row, col) != null)
                {
                   String strLabel = renderer.getItemLabelGenerator(row, col).generateLabel(data, row, col);

                   // 6 is a fudge factor
                   maxItemWidth = Math.max(maxItemWidth, fm.stringWidth(strLabel) + 6);
                }
             }
          }

          // Half the widest label becomes the margin, as a fraction of the data area. Example: a
          // 94 px label plus 6 gives 100, halved to 50, over a 500 px data area gives 0.1.
          // Math.max means margins are only ever raised, never lowered.
          maxItemWidth /= 2.0D;
          domainAxis.setUpperMargin(Math.max(domainAxis.getUpperMargin(), (double) maxItemWidth / dataAreaWidth));
          if (crossesZero) {
             domainAxis.setLowerMargin(Math.max(domainAxis.getLowerMargin(), (double) maxItemWidth / dataAreaWidth));
          }

       }
       else
       {
          float maxItemHeight = 0;
          // In horizontal orientation, labels stick out along the height, so only one label's
          // height matters and the scan stops at the first visible label.
          double dataAreaHeight = plotArea.getHeight() - Math.max(space.getBottom()+space.getTop(), 20);
          ValueAxis domainAxis = getDomainAxis();
          XYDataset data = getDataset();
          boolean crossesZero = domainAxis.getRange().getLowerBound() < 0.0D;
          XYItemRenderer renderer = getRenderer();
          ((AbstractRenderer)renderer).setDataBoundsIncludesVisibleSeriesOnly(false);
          Font font = renderer.getBaseItemLabelFont();
          if (font == null)
          {
             font = g2.getFont();
          }
          FontMetrics fm = g2.getFontMetrics(font);
outer:
          for (int row = 0; row < data.getSeriesCount(); row++)
          {
             for (int col = 0; col < data.getItemCount(row); col++)
             {
                if (maxItemHeight == 0 && renderer.isItemLabelVisible(row, col) && renderer.getItemLabelGenerator(row, col) != null)
                {
                   // Example: a font height of 14 gives 20 px; over a 400 px data area this sets a
                   // margin of at least 0.05. With no visible label, the height stays 0 and the
                   // margins are left as they are.
                   maxItemHeight = fm.getHeight() + 6;
                   break outer;
                }
             }
          }
          domainAxis.setUpperMargin(Math.max(domainAxis.getUpperMargin(), maxItemHeight / dataAreaHeight));
          if (crossesZero) {
             domainAxis.setLowerMargin(Math.max(domainAxis.getLowerMargin(), maxItemHeight/dataAreaHeight));
          }
       }

       return super.calculateDomainAxisSpace(g2, plotArea, space);
    }
    
	//--------------------------------------------------------------------------------------
    /**
     * Calculates the space required for the range axes.
     *
     * @param g2  the graphics device.
     * @param plotArea  the plot area (in Java2D space).
     * @param space  a carrier for the result (<code>null</code> permitted).
     *
     * @return The required space.
     */
    protected AxisSpace calculateRangeAxisSpace(Graphics2D g2, Rectangle2D plotArea,
                                                AxisSpace space) {
        if (getOrientation() == PlotOrientation.HORIZONTAL)
        {
           // Each range axis is paired with the dataset and renderer at the same index, and all
           // three must exist for every index below the range axis count.
           for (int pass = 0; pass < getRangeAxisCount(); pass++)
           {
              float maxItemWidth = 0;
              double dataAreaWidth = plotArea.getWidth() - Math.max(space.getLeft()+space.getRight(), 20);
              ValueAxis domainAxis = getRangeAxis(pass);
              XYDataset data = getDataset(pass);
              boolean crossesZero = domainAxis.getRange().getLowerBound() < 0.0D;
              XYItemRenderer renderer = getRenderer(pass);
              Font font = renderer.getBaseItemLabelFont();
              if (font == null)
              {
                 font = g2.getFont();
              }
              FontMetrics fm = g2.getFontMetrics(font);
              for (int row = 0; row < data.getSeriesCount(); row++)
              {
                 for (int col = 0; col < data.getItemCount(row); col++)
                 {
                    if (renderer.isItemLabelVisible(row, col) && renderer.getItemLabelGenerator(row, col) != null)
                    {
                       String strLabel = renderer.getItemLabelGenerator(row, col).generateLabel(data, row, col);

                       // 6 is a fudge factor
                       maxItemWidth = Math.max(maxItemWidth, fm.stringWidth(strLabel) + 6);
                    }
                 }
              }
              // Halved in the same way as the domain width. Example: a widest label of 60 px
              // including the 6 gives 30 px, and over 300 px that is a margin of 0.1.
              maxItemWidth = maxItemWidth/2;
              domainAxis.setUpperMargin(Math.max(domainAxis.getUpperMargin(), maxItemWidth / dataAreaWidth));
              if (crossesZero) {
                 domainAxis.setLowerMargin(Math.max(domainAxis.getLowerMargin(), maxItemWidth / dataAreaWidth));
              }

           }
        }
        else
        {
           for (int pass = 0; pass < getRangeAxisCount(); pass++)
           {
              float maxItemHeight = 0;
              // This branch covers vertical orientation, where labels stick out along the range
              // axis's height.
              double dataAreaHeight = plotArea.getHeight() - Math.max(space.getBottom()+space.getTop(), 20);
              ValueAxis domainAxis = getRangeAxis(pass);
              XYDataset data = getDataset(pass);
              boolean crossesZero = domainAxis.getRange().getLowerBound() < 0.0D;
              XYItemRenderer renderer = getRenderer(pass);
              Font font = renderer.getBaseItemLabelFont();
              if (font == null)
              {
                 font = g2.getFont();
              }
              FontMetrics fm = g2.getFontMetrics(font);
outer:
              for (int row = 0; row < data.getSeriesCount(); row++)
              {
                 for (int col = 0; col < data.getItemCount(row); col++)
                 {
                    XYItemLabelGenerator labelGen;
                    if (maxItemHeight == 0 && renderer.isItemLabelVisible(row, col) && (labelGen = renderer.getItemLabelGenerator(row, col)) != null)
                    {
                       // if the label has line break(s) in it, add more space.
                       int numLines = 1;
                       String strLabel = labelGen.generateLabel(data,row,col);
                       // The number of lines is one more than the number of newline characters.
                       // Example: "a\nb" gives 2 lines, so with a font height of 14 the label
                       // needs (14 + 6) * 2 = 40 px.
                       for (int ct = 0; ct < strLabel.length(); ct++)
                       {
                          if (strLabel.charAt(ct) == '\n')
                          {
                             numLines++;
                          }
                       }
                       // 6 is a fudge factor
                       maxItemHeight = (fm.getHeight() + 6) * numLines;
                       // Only the first visible label on this axis is measured; later labels with
                       // more lines are not considered.
                       break outer;
                    }
                 }
              }
              domainAxis.setUpperMargin(Math.max(domainAxis.getUpperMargin(), maxItemHeight / dataAreaHeight));
              if (crossesZero) {
                 domainAxis.setLowerMargin(Math.max(domainAxis.getLowerMargin(), maxItemHeight/dataAreaHeight));
              }
           }
        }

        return super.calculateRangeAxisSpace(g2, plotArea, space);

    }
    
	//--------------------------------------------------------------------------------------
    public boolean isDomainZoomable(){
          // Turns off domain zooming whatever the chart panel requests.
          return false;
    }
      
	//--------------------------------------------------------------------------------------
    public boolean isRangeZoomable(){
          // Turns off range zooming as well.
          return false;
    }

    /**
     * While in a batch update, change events are suppressed; ending the batch
     * reconfigures the axes and notifies listeners once.
     */
  	public boolean isInBatchUpdate() {
		return inBatchUpdate;
	}

	public void setInBatchUpdate(boolean inBatchUpdate) {
		// Starting a batch only sets the flag. Ending one, even when no batch was on, runs the
		// axis refresh and the notify that the dropped events would have caused.
		this.inBatchUpdate = inBatchUpdate;
		if (!this.inBatchUpdate)
		{
			// The axes are reconfigured before listeners are notified, so a redraw sees the new
			// ranges.
			configureDomainAxes();
			configureRangeAxes();
			notifyListeners(new PlotChangeEvent(this));
		}
	}  
	
    public void datasetChanged(DatasetChangeEvent event) 
    {
		if (!inBatchUpdate)
		{
			// XYPlot's handler reconfigures the axes and notifies listeners; while batching, both
			// are left until setInBatchUpdate(false).
			super.datasetChanged(event);
		}
    } 
      
    public void rendererChanged(RendererChangeEvent event) 
    {
		if (!inBatchUpdate)
		{
			// Renderer changes are dropped while batching in the same way.
			super.rendererChanged(event);
		}
    } 
      
    public void axisChanged(AxisChangeEvent event) 
    {
		if (!inBatchUpdate)
		{
			// Axis changes are dropped while batching, including those raised by the margin
			// changes made above.
			super.axisChanged(event);
		}
    } 
    
    public void markerChanged(MarkerChangeEvent event) 
    {
		if (!inBatchUpdate)
		{
			// Marker changes are dropped while batching.
			super.markerChanged(event);
		}
    } 
    
	//--------------------------------------------------------------------------------------
	public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor,
			         PlotState parentState, PlotRenderingInfo state)
	{
		// super.draw paints the axes into a NullGraphics through the drawAxes override. They are
		// painted here, last, with the real graphics and the data area that draw recorded. A
		// local rendering info is used when none is supplied.
		if (state == null)
		{
			// The local rendering info exists so that state.getDataArea() has a recorded area to
			// paint the axes into.
			state = new PlotRenderingInfo(new ChartRenderingInfo(null));
		}
		super.draw(g2, area, anchor, parentState, state);
		// Calls the superclass's drawAxes directly, which skips the NullGraphics override, so the
		// axes are painted over the data with the real graphics.
		super.drawAxes(g2, area, state.getDataArea(), state);
	}

    //--------------------------------------------------------------------------------------
    protected Map drawAxes(Graphics2D g2, Rectangle2D plotArea, Rectangle2D dataArea,
    		               PlotRenderingInfo plotState) {
      // draw into a null graphics so the axes appear empty here; draw() paints them afterwards
      return super.drawAxes(new NullGraphics(), plotArea, dataArea, plotState);
    }


}
