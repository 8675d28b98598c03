/*
 * Draws each category item as a 3D bar with a front face, a slanted right face and a slanted top
 * face, plus error bars above and below the value, and draws item labels afterwards. Rendering
 * takes two passes over every item: pass 0 draws the faces, outlines, error bars and hit-test
 * entity, and pass 1 draws labels so no bar covers them. Fill, outline and error-bar paints all
 * come from a GeneralItemFormatProvider, which must be set before drawing. The 3D depth comes from
 * the inherited x and y offsets, which both shrink the usable data area and shift the back face of
 * each bar.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.ChartLabelEntity;
import com.sytalin.chart2d.ui.internal.Face;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Extension of {@link BarRenderer3D} that draws 3D bars with error bars and item labels.
 */
public class SytalinBarRenderer extends BarRenderer3D implements AbstractStatisticalCategoryPlotRenderer.StatisticalRenderer, QItemLabelRenderer
{
  /**
   * When true, each error bar end gets a short crossbar 10 pixels long, centred on the stem.
   */
  private boolean crossErrorBars = true;
  
  /**
   * Stroke, paint and background handed to RendererUtilities.drawLabel for each item label; the
   * stroke starts unset.
   */
  private Stroke itemLabelLineStroke;
  private Paint itemLabelLinePaint = Color.black;
  private Paint itemLabelBackground = Color.white;
  
  /**
   * Supplies per-item fill, outline and error-bar paints; drawItem throws until one is set.
   */
  private GeneralItemFormatProvider formatProvider;
  
  /**
   * Creates a new renderer.
   */
  public SytalinBarRenderer() {
    // Zero offsets give flat bars with no side faces, and drawBackground then draws no 3D walls.
    this (0, 0);

  }
  
  public SytalinBarRenderer(double xOffset, double yOffset)
  {
    super(xOffset, yOffset);
    
    // A zero item margin makes bars in the same category touch each other.
    setItemMargin(0.0);    
    setDrawBarOutline(true);
  }
  
  public void setFormatProvider(GeneralItemFormatProvider provider) 
  {
    // Null is rejected here, but the field still starts null after construction, so drawItem
    // checks it again.
    if (provider == null) throw new IllegalArgumentException("Format provider cannot be null.");
    formatProvider = provider; 
  }
  
  public void setShowCrossErrorBars(boolean value) {
    crossErrorBars = value;
    // Each setter fires a RendererChangeEvent so listeners can redraw with the new setting.
    notifyListeners(new RendererChangeEvent(this));
  }
    
  public boolean isShowCrossErrorBars()
  {
    return crossErrorBars;
  }
  
  public Paint getItemLabelLinePaint() {
    return itemLabelLinePaint;
  }

  public void setItemLabelLinePaint(Paint itemLabelLinePaint) {
    this.itemLabelLinePaint = itemLabelLinePaint;
    notifyListeners(new RendererChangeEvent(this));
  }

  public void setItemLabelLineStroke(Stroke itemLabelLineStyle) {
    this.itemLabelLineStroke = itemLabelLineStyle;
    notifyListeners(new RendererChangeEvent(this));
  }

  public Stroke getItemLabelLineStroke() {
    return itemLabelLineStroke;
  }
  
  @Override
  public Paint getItemLabelBackground() {
    return itemLabelBackground;
  }
  

  @Override
  public void setItemLabelBackground(Paint itemLabelBackground) {
    this.itemLabelBackground = itemLabelBackground;
    notifyListeners(new RendererChangeEvent(this));
  }

  /**
   * Draws the visual representation of a single data item.
   *
   * @param g2  the graphics device.
   * @param state  the renderer state.
   * @param dataArea  the area within which the data is being drawn.
   * @param plot  the plot (can be used to obtain standard color information
   *              etc).
   * @param domainAxis  the domain axis.
   * @param rangeAxis  the range axis.
   * @param dataset  the dataset.
   * @param row  the row index (zero-based).
   * @param column  the column index (zero-based).
   * @param pass  the pass index.
   */
  public void drawItem(Graphics2D g2,
                       CategoryItemRendererState state,
                       Rectangle2D dataArea,
                       CategoryPlot plot,
                       CategoryAxis domainAxis,
                       ValueAxis rangeAxis,
                       CategoryDataset dataset,
                       int row,
                       int column,
                       int pass) {
   
    
    // Checked on every pass because every item's paints come from the provider.
    if ((formatProvider == null)) {
      throw new IllegalStateException("Cannot render with a null format provider."); 
    }
    
    // get the value of the item - if null, don't draw anything...
    Number dataValue = dataset.getValue(row, column);
    
    // A missing value skips the item in both passes, so it gets no bar, error bars or label.
    if (dataValue == null) {
      return;
    }

    double value = dataValue.doubleValue();
    // The area shrinks by the offsets so the shifted back faces stay inside it; for example, an
    // area at 0,0 sized 400 by 300 with offsets 10 and 8 becomes 0,8 sized 390 by 292.
    Rectangle2D dataArea3d =
            new Rectangle2D.Double(dataArea.getX(),
                                   dataArea.getY() + getYOffset(),
                                   dataArea.getWidth() - getXOffset(),
                                   dataArea.getHeight() - getYOffset());

    PlotOrientation orientation = plot.getOrientation();

    double barW0 = calculateBarW0(plot, orientation, dataArea3d, domainAxis,
                                  state, row, column);
    // The inherited calculateBarL0L1 returns the base and value ends in data units, or null when
    // the bar lies outside the axis range.
    double[] barL0L1 = calculateBarL0L1(value);
    if (barL0L1 == null) {
      return;  // the bar is not visible
    }

    RectangleEdge edge = plot.getRangeAxisEdge();
    double transL0 = rangeAxis.valueToJava2D(barL0L1[0], dataArea3d, edge);
    double transL1 = rangeAxis.valueToJava2D(barL0L1[1], dataArea3d, edge);

    // Java2D coordinates increase top to bottom, jfreechart coordinates increase bottom to top...
    double barL0 = Math.min(transL0, transL1);
    // The smaller coordinate is the bar's start, so positive and negative bars both get a
    // non-negative length.
    double barLength = Math.abs(transL1 - transL0);
    
    // draw the bar...
    if (!isSeriesVisible(row)) return; 
    
    Rectangle2D bar = null;
    // In horizontal plots the length runs along x and the bar width along y.
    if (orientation == PlotOrientation.HORIZONTAL) {
      bar = new Rectangle2D.Double(barL0, barW0, barLength, state.getBarWidth());
    } else {
      bar = new Rectangle2D.Double(barW0, barL0, state.getBarWidth(), barLength);
    }
    
    // this is where we do the work...
    if (pass == 0) {
        
        // The front face spans x1..x2 and y1..y2; its back copy is shifted right by xOffset and up
        // by yOffset. With x1=100, y1=50 and offsets 10 and 8, the back top-left corner is 110,42.
        double x1 = bar.getMinX() ;
        double y1 = bar.getMinY() ;
        double bx1 = x1 + getXOffset() ;
        double by1 = y1 - getYOffset() ;
        double x2 = bar.getMaxX() ;
        double y2 = bar.getMaxY() ;   
        double bx2 = x2 + getXOffset() ;
        double by2 = y2 - getYOffset() ;    
        
        
        GeneralPath bar3dRightSide = null;
        GeneralPath bar3dTopSide = null;
    
        SubxPaint itemPaint = formatProvider.getPaint(row, column);
        Paint rightPaint = itemPaint;
        Paint topPaint = itemPaint;
    
        // A zero-length bar gets no right or top face; only the front fill below is drawn for it.
        if (barLength > 0.0) {
            bar3dRightSide = new GeneralPath();
            bar3dRightSide.moveTo((float) x2, (float) y2);
            bar3dRightSide.lineTo((float) x2, (float) y1);
            bar3dRightSide.lineTo((float) bx2, (float) by1);
            bar3dRightSide.lineTo((float) bx2, (float) by2);
            bar3dRightSide.closePath();
      
            // A right face no wider than one pixel is not worth a rear edge.
            boolean draw3DRightSide = bar3dRightSide.getBounds().width > 1;
        
            if (draw3DRightSide) {
            
                // The rear left edge is drawn before the side, top and front fills, so later fills
                // paint over it and it shows only where they are translucent.
                Line2D leftRearEdge = new Line2D.Double(bx1, by1, bx1, by2);
                Paint leftLinePaint = null;
                Stroke lineStroke = null;
                
                // paint the Rear left edge of the bar...
                if (formatProvider.isOutlineVisible(row, column)) {
                  // An explicit outline is used as is; otherwise a default outline colour is
                  // derived from the item paint over the back-face rectangle, but only when that
                  // paint is not fully transparent.
                  leftLinePaint = formatProvider.getOutlinePaint(row, column);
                  lineStroke = formatProvider.getOutlineStroke(row, column);
                } else if (PaintUtilities.getAlpha(itemPaint) > 0) {
                  Paint background = itemPaint.getPaint(new Rectangle2D.Double(bx1, by1, bx2 - bx1, by2 - by1));
                  leftLinePaint = RendererUtilities.getDefault3DOutlinePaint(background, Face.Front);
                  lineStroke = RendererUtilities.getDefault3DOutlineStroke();
                }
                
                if (leftLinePaint != null) {
                  // opaque, then faded so the rear edge looks further away
                  leftLinePaint = PaintUtilities.setAlpha(leftLinePaint, 255);
                  leftLinePaint = PaintUtilities.fade(leftLinePaint, 0.4);
                  g2.setStroke(lineStroke);
                  g2.setPaint(leftLinePaint);
                  g2.draw(leftRearEdge);
                }
            }

            // Gradients are fitted to the slanted right face with a shear of yOffset/xOffset; with
            // offsets 10 and 8 that is 0.8. Flipping y before and after the shear makes the face
            // rise 8 pixels over its 10-pixel width, ending at by2.
            if (rightPaint instanceof Gradient) {
              AffineTransform skew = AffineTransform.getTranslateInstance(x2, y2);
              skew.scale(1, -1);
              // With a zero y or x offset the face is not slanted, so no shear is added.
              if (y2 != by2 && bx2 != x2) skew.shear(0, (y2 - by2) / (bx2 - x2));
              skew.scale(1, -1);
              skew.translate(-x2, -y2);
              rightPaint = PaintUtilities.getEdgePaint(rightPaint, bar, Direction.cRight, new AffineTransform[] { skew });
            }
            
            // The right face's paint is adjusted through RendererUtilities so it differs from the
            // front face.
            rightPaint = RendererUtilities.get3DBarRightPaint(rightPaint);      
      
            // SubxPaint fills the shape itself; any other Paint is set on the Graphics2D and
            // filled in the usual way.
            if (rightPaint instanceof SubxPaint) {
              ((SubxPaint)rightPaint).fill(g2, bar3dRightSide);
            } else {
              g2.setPaint(rightPaint);
              g2.fill(bar3dRightSide);
            }
            
                
            // The top face joins the front top edge at y1 to the back top edge at by1.
            bar3dTopSide = new GeneralPath();
            bar3dTopSide.moveTo((float) x1, (float) y1);
            bar3dTopSide.lineTo((float) bx1, (float) by1);
            bar3dTopSide.lineTo((float) bx2, (float) by1);
            bar3dTopSide.lineTo((float) x2, (float) y1);
            bar3dTopSide.closePath();
        
            // The top face shears x by xOffset/yOffset; with offsets 10 and 8 the factor is 1.25,
            // so rising 8 pixels moves 10 to the right, meeting bx1.
            if (itemPaint instanceof Gradient) {
              AffineTransform skew = AffineTransform.getTranslateInstance(x1, y1);
              skew.scale(1, -1);
              if (x1 != bx1 && y1 != by1) skew.shear((bx1 - x1) / (y1 - by1), 0);
              skew.scale(1, -1);
              skew.translate(-x1, -y1);
              topPaint = PaintUtilities.getEdgePaint(topPaint, bar, Direction.cUp, new AffineTransform[] { skew });
            }
            
            // The top face's paint is adjusted through RendererUtilities in the same way as the
            // right face.
            topPaint = RendererUtilities.get3DBarTopPaint(topPaint);
      
            if (topPaint instanceof SubxPaint) {
              ((SubxPaint)topPaint).fill(g2, bar3dTopSide);
            } else {
              g2.setPaint(topPaint);
              g2.fill(bar3dTopSide);
            }
        }
        
        // The front face is filled after the sides, so it covers any overlap along the shared
        // edges.
        itemPaint.fill(g2, bar);
        
  
        
        // only draw the 3D sides that are big enough to be seen...
        boolean draw3DRightSide = bar3dRightSide != null && (bar3dRightSide.getBounds().width > 1);
        // These are recomputed because the side paths stay null for zero-length bars.
        boolean draw3DTopSide = bar3dTopSide != null && (bar3dTopSide.getBounds().height > 1);
  
        // get the line paint for the series...
        // first look if we have an outline defined for the region...
        boolean isOutlineSpecified = formatProvider.isOutlineVisible(row, column);
  
        // The provider's outline is drawn only on bars wider than 3 pixels; otherwise a default 3D
        // outline is drawn, but only when a side face is visible. A flat bar with no visible side
        // gets no outline in that case.
        if (isDrawBarOutline() && isOutlineSpecified && state.getBarWidth() > 3.0) {
          Stroke outlineStroke = formatProvider.getOutlineStroke(row, column);
          g2.setStroke(outlineStroke);         
          g2.setPaint(formatProvider.getOutlinePaint(row, column));
          g2.draw(bar);
          
        } else if (draw3DRightSide || draw3DTopSide) {
          g2.setStroke(RendererUtilities.getDefault3DOutlineStroke());
          g2.setPaint(RendererUtilities.getDefault3DOutlinePaint(itemPaint.getPaint(bar), Face.Front));
          g2.draw(bar);
        }
        
        if (draw3DRightSide) {
          // With a specified outline, the side faces reuse whatever paint and stroke the front
          // outline step left set.
          if (!isOutlineSpecified) {
            g2.setPaint(RendererUtilities.getDefault3DOutlinePaint(rightPaint, Face.Right));
          }
          
          g2.draw(bar3dRightSide);
        }
          
        
        if (draw3DTopSide) {
          if (!isOutlineSpecified) {
            g2.setPaint(RendererUtilities.getDefault3DOutlinePaint(topPaint, Face.Top));
          }
  
          g2.draw(bar3dTopSide);
        }
  
        Line2D line = null;
        // Error bars use the provider's annotation paint and stroke, not the bar paints.
        g2.setPaint(formatProvider.getStatisticalAnnotationPaint(row, column));
        g2.setStroke(formatProvider.getStatisticalAnnotationStroke());
        
        // Datasets that are not StatisticalCategoryDataset fail here with a ClassCastException
        // during pass 0.
        StatisticalCategoryDataset statisticalDataset = (StatisticalCategoryDataset) dataset;
        if (orientation == PlotOrientation.VERTICAL) {
            
          Number highNumber = statisticalDataset.getHighErrorValue(row, column);
                
          double ystart = y1; // error bars start at the value end of the bar
          // A negative bar hangs below its base, so its value end is the bottom edge y2.
          if (value < 0.0) {
                ystart = y2;
          }
                
          // The high error is added to the value in data units; a value of 20 with a high error of
          // 5 draws the stem up to 25 on the axis.
          if (highNumber != null) {
            double highVal = rangeAxis.valueToJava2D(value + highNumber.doubleValue(), dataArea3d, edge);
                    
            if (crossErrorBars) {
              line = new Line2D.Double((x1 + x2) / 2 - 5.0, highVal,
                       (x1 + x2) / 2 + 5.0, highVal);
              g2.draw(line); 
            }

            // The stem runs from the bar's value end to the error position along the bar's centre
            // line.
            line = new Line2D.Double((x1 + x2) / 2, ystart, (x1 + x2) / 2, highVal);
            bar = bar.createUnion(new Rectangle2D.Double(x1, highVal - 1, 1, 1));
            g2.draw(line);
          }
                
          // The low error is subtracted from the value; a value of 20 with a low error of 5
          // reaches down to 15.
          Number lowNumber = statisticalDataset.getLowErrorValue(row, column);
          if (lowNumber != null) {        
            double lowVal = rangeAxis.valueToJava2D(value - lowNumber.doubleValue(),
                      dataArea3d, edge);
            if (crossErrorBars) {
              line = new Line2D.Double((x1 + x2) / 2 - 5.0, lowVal,
                       (x1 + x2) / 2 + 5.0, lowVal);
              g2.draw(line);
            }

            line = new Line2D.Double((x1 + x2) / 2, lowVal, (x1 + x2) / 2, ystart);
            bar = bar.createUnion(new Rectangle2D.Double(x1, lowVal + 1, 1, 1));
            g2.draw(line);
          }
          
        } else { // Horizontal orientation...
          Number highNumber = statisticalDataset.getHighErrorValue(row, column);
          // In horizontal plots the value end is the right edge x2, or the left edge x1 for
          // negative values.
          double xstart = x2;
          if (value < 0.0) {
            xstart = x1;
          }
        
          if (highNumber != null) {
            double highVal = rangeAxis.valueToJava2D(value + highNumber.doubleValue(),
                      dataArea3d, edge);
            
            if (crossErrorBars) {
              line = new Line2D.Double(highVal, (y2 + y1) / 2.0 - 5.0, highVal,
                       (y2 + y1) / 2.0 + 5.0);
              g2.draw(line);
            }
            
            // The horizontal stem runs along the bar's vertical centre from the value end to the
            // error position.
            line = new Line2D.Double(xstart, (y2 + y1) / 2.0, highVal, (y2 + y1) / 2.0);         
            bar = bar.createUnion(new Rectangle2D.Double(highVal - 1, y1, 1, 1));
            g2.draw(line);
          }
                
          Number lowNumber = statisticalDataset.getLowErrorValue(row, column);
          if (lowNumber != null) {
            // The low end is value minus the low error, converted to Java2D x with the same edge
            // as the bar.
            double lowVal = rangeAxis.valueToJava2D(value - lowNumber.doubleValue(), dataArea3d, edge);
            if (crossErrorBars) {
              line = new Line2D.Double(lowVal, (y2 + y1) / 2.0 - 5.0, lowVal, (y2 + y1) / 2.0 + 5.0);
              g2.draw(line);
            }

            line = new Line2D.Double(xstart, (y2 + y1) / 2.0, lowVal, (y2 + y1) / 2.0);
            bar = bar.createUnion(new Rectangle2D.Double(lowVal + 1, y1, 1, 1));
            g2.draw(line);
          }  
        }

        // get all of the entities in the bar for tooltips etc...
        EntityCollection entities = state.getEntityCollection();
        // The entity shape traces the visible silhouette: up the front left edge, across the back
        // top, down the back right edge, and back to the front bottom right. Hit-testing therefore
        // covers the side faces too.
        if (entities != null) {
            GeneralPath barOutline = new GeneralPath();
            barOutline.moveTo((float) x1, (float) y2);
            barOutline.lineTo((float) x1, (float) y1);
            barOutline.lineTo((float) bx1, (float) by1);
            barOutline.lineTo((float) bx2, (float) by1);
            barOutline.lineTo((float) bx2, (float) by2);
            barOutline.lineTo((float) x2, (float) y2);
            barOutline.closePath();
            addItemEntity(entities, dataset, row, column, barOutline);
        } 
    }
            
      // item labels are drawn on the second pass, above all bars...
      CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
      // In pass 1 the bar is the plain front rectangle again, and a negative value selects the
      // negative label position.
      if (pass == 1 && generator != null && isItemLabelVisible(row, column)) {
        drawItemLabel(g2, state, dataset, row, column, plot, generator, bar, (value < 0.0));            
      }
  }
  
  /**
   * Returns the passCount.
   * 
   * @return The passCount
   */
  public int getPassCount()
  {
      // Pass 0 draws bars and error bars; pass 1 draws labels over them.
      return 1 + 1;
  }
    
  protected void drawItemLabel(Graphics2D g2, CategoryItemRendererState state, CategoryDataset data, int row, int column, CategoryPlot plot, CategoryItemLabelGenerator generator, Rectangle2D bar, boolean isValueNegative) {
      
    // Null or blank labels draw nothing and add no entity.
    String label = generator.generateLabel(data, row, column);

    if (label != null && label.trim().length() != 0) {     

      // get the label position..
      ItemLabelPosition position  = null;
      // Positive and negative values can use different label positions, for example above versus
      // below the bar.
      if (!isValueNegative) {
        position = getPositiveItemLabelPosition(row, column);
      } else {
        position = getNegativeItemLabelPosition(row, column);
      }
        
      // work out the label anchor point...
      Point2D anchorPoint = RendererUtilities.calculateLabelAnchorPoint(position.getItemLabelAnchor(), bar, getItemLabelAnchorOffset());
        
      // Set the font
      Font labelFont = getBaseItemLabelFont();
      g2.setFont(labelFont);

      // Set the paint
      Paint paint = getBaseItemLabelPaint();
      
      // The rotated label bounds are computed once and used both for drawing the label box and as
      // the entity shape.
      Shape shape = RendererUtilities.calculateRotatedStringBounds(label, g2, (float) anchorPoint.getX(), (float) anchorPoint.getY(), position.getTextAnchor(), position.getAngle(), position.getRotationAnchor());
      
      Paint background = getItemLabelBackground();
      Stroke stroke = getItemLabelLineStroke();
      Paint linePaint = getItemLabelLinePaint();
        
      RendererUtilities.drawLabel(g2, label, position, anchorPoint, labelFont, paint, background, linePaint, stroke, shape, isValueNegative);
      EntityCollection entities = state.getEntityCollection();
      if (entities != null) {
        // A label entity makes the label's own area respond to hit-testing apart from the bar.
        entities.add(new ChartLabelEntity(shape));
      }
    }
  }
  
  /**
   * The back walls are drawn only when there is 3D depth; with both offsets zero the inherited
   * background drawing is skipped entirely.
   */
  @Override
  public void drawBackground(Graphics2D g2, CategoryPlot plot,
      Rectangle2D dataArea)
  {
      // if we are doing 3D perspective - fill in the 3D 'walls'...
      if ((getXOffset() != 0.0) || (getYOffset() != 0.0))
      {
          super.drawBackground(g2, plot, dataArea);
      }
        
  }
}
