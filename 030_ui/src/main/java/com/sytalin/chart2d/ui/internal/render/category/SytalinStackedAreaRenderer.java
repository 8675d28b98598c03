package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.sytalin.chart2d.ui.internal.ChartLabelEntity;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.dornelix.general.core.api.paint.SubxPaint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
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
import org.jfree.chart.renderer.AreaRendererEndType;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedAreaRenderer;
import org.jfree.data.DataUtilities;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * An extension of JFreeChart's StackedAreaRenderer that handles necessary
 * extra rendering operations.
 * <P>
 * We maintain two arrays which record the shape of each area and the
 * area's outline path. We do the actual drawing of the areas and outlines
 * in the last iteration, after all the region outlines are available. 
 */
public class SytalinStackedAreaRenderer extends StackedAreaRenderer 
								implements QItemLabelRenderer {

	
	private Paint itemLabelLinePaint = Color.black;
	private Paint itemLabelBackground = Color.white;	
	private Stroke itemLabelLineStroke;
	private Shape[][] itemAreas;
	private Shape[][] itemOutlinePaths;
		
    private GeneralItemFormatProvider formatProvider;	

    
    
	/**
	 * TRUNCATE makes the first and last categories start and stop at their midpoints instead of
	 * spreading half a category beyond them.
	 */
	public SytalinStackedAreaRenderer() {
	    super();
	    this.setEndType(AreaRendererEndType.TRUNCATE);
	}


    /**
     * Sets the format provider for this renderer.
     * 
     * @param formatProvider the format provider (null not permitted).
     */
    public void setFormatProvider(GeneralItemFormatProvider formatProvider) {
        if (formatProvider == null) {
            throw new IllegalArgumentException(
            	"Format provider cannot be null.");
        }
        this.formatProvider = formatProvider;
    }    


	@Override
	public Paint getItemLabelLinePaint() {
		return this.itemLabelLinePaint;
	}

	
	@Override
	public void setItemLabelLinePaint(Paint paint) {
		this.itemLabelLinePaint = paint;
		notifyListeners(new RendererChangeEvent(this));		
	}

	
	@Override
	public void setItemLabelLineStroke(Stroke lineStyle) {
		this.itemLabelLineStroke = lineStyle;
		notifyListeners(new RendererChangeEvent(this));		
	}
	

	@Override
	public Stroke getItemLabelLineStroke() {
		return this.itemLabelLineStroke;
	}
	
	
	@Override
	public Paint getItemLabelBackground() {
		return this.itemLabelBackground;
	}
	
	
	@Override
	public void setItemLabelBackground(Paint background) {
		this.itemLabelBackground = background;
        notifyListeners(new RendererChangeEvent(this));		
	}
	
	

	/**
	 * Draws an area item (either the area itself, or its item label---
	 * toggled by the pass number).
	 * <P>
	 * The area and outline shapes of each item are stored, and once the 
	 * last item has been processed all areas and outlines are drawn,
	 * combined per series.
	 */	
	
    public void drawItem(Graphics2D g2, CategoryItemRendererState state,
                          Rectangle2D dataArea, CategoryPlot plot, 
                          CategoryAxis domainAxis, ValueAxis rangeAxis, 
                          CategoryDataset dataset, int row, int column, 
                          int pass) {
    	
    	// The final pass draws every series through the format provider, so an unset provider
    	// fails here before any shape is recorded.
    	if (formatProvider == null) {
        		throw new IllegalStateException(
        		"Cannot render with a null format provider.");
    	}

    	// Item (0,0) is taken as the first visit of a pass, and the stored shapes are reset here.
    	// Shapes are stored only in pass 0, so later passes leave the arrays empty.
    	if (row == 0 && column == 0) {
			int rows = getRowCount();
			int cols = getColumnCount();
			this.itemAreas = new Shape[rows][cols];
			this.itemOutlinePaths = new Shape[rows][cols];			
		}
    	
    	// Null values and hidden items record nothing. Their slots stay null and are skipped when
    	// the series are combined.
    	Number dataValue = dataset.getValue(row, column);

        if ((getItemVisible(row, column)) && (dataValue != null)) {				

            double value = dataValue.doubleValue();
            double total = 0.0;
            // As a percentage, the value is its share of the column total. For example, values 2
            // and 6 in one column become 0.25 and 0.75.
            if (getRenderAsPercentages()) {
                total = DataUtilities.calculateColumnTotal(dataset, column);
                value = value / total;
            }

            PlotOrientation orientation = plot.getOrientation();

            RectangleEdge edge = plot.getDomainAxisEdge();
            int categoryCount = dataset.getColumnCount();
            // Half a gap is added on each side, so neighbouring categories' areas meet in the
            // middle of the gap between them.
            double gap = ((AxisFactory.HashableCategoryAxis) domainAxis).calculateCategoryGapSize(
            							categoryCount, dataArea, edge) / 2.0;
            
            // x1 deals with the left (or top) side, x2 is the midpoint, x3
            // with the right (or bottom) side...
            float x1 = (float) (domainAxis.getCategoryStart(column, 
            				categoryCount, dataArea, edge) - gap);
            float x2 = (float) domainAxis.getCategoryMiddle(column, 
            				categoryCount, dataArea, edge);
            float x3 = (float) (domainAxis.getCategoryEnd(column, 
            				categoryCount, dataArea, edge) + gap);
            
            // Here we apply rounding to prevent the edges of the areas from
            // getting overwritten or appearing too faint
			x1 = Math.round(x1);
            x2 = Math.round(x2);
            x3 = Math.round(x3);
            
            // With TRUNCATE, the first column has no left half and the last column has no right
            // half.
            if (getEndType() == AreaRendererEndType.TRUNCATE) {
            // 'truncate' area at first and last x positions
	            if (column == 0) {
	                x1 = x2; 
	            } 
	            else if (column == getColumnCount() - 1) {
	                x3 = x2; 
	            }
            }

            double positiveBase = 0.0;
            double previousHeight = 0.0;
            double positive = 0.0;

            // positiveBase is the stacked height of the rows below at this column. For example, a
            // base of 3 plus a value of 2 gives a top of 5.
            positiveBase = getPreviousHeight(dataset, row, column);  // base at midpoint
            positive = positiveBase + value;  // top at midpoint
            previousHeight = positive;

			double y1 = 0.0;
			double y1previousHeight = 0.0;			    
			if (column > 0) { 
              // use the value of the previous point
              Number n = dataset.getValue(row, column - 1);  // this is left
              if (n != null) {
                y1previousHeight = getPreviousHeight(dataset, row, column-1);
                double nValue = n.doubleValue();
                if (getRenderAsPercentages()) {
                    total = DataUtilities.calculateColumnTotal(dataset, 
                    									column - 1);
                    nValue = nValue / total;
                }
                // The left edge height is the midpoint between the previous column's top and this
                // column's top. For example, tops of 4 and 6 give 5. If the previous value is
                // null, y1 stays 0.
                y1 = (y1previousHeight + nValue + previousHeight) / 2.0;
              }
              // plot needs to know this
              y1previousHeight = (y1previousHeight + positiveBase) / 2.0;
            }

            double y3 = 0.0;
            double y3previousHeight = 0.0;
            if (column < dataset.getColumnCount() - 1) {
              Number n = dataset.getValue(row, column + 1);
              if (n != null) {
                y3previousHeight = getPreviousHeight(dataset, row, column+1);
                double nValue = n.doubleValue();
                if (getRenderAsPercentages()) {
                    total = DataUtilities.calculateColumnTotal(dataset, 
                    									column + 1);
                    nValue = nValue / total;
                }
                // This mirrors the left-edge calculation, using the next column.
                y3 = (y3previousHeight + nValue + previousHeight) / 2.0;
              }
              // plot also needs to know this
              y3previousHeight = (y3previousHeight + positiveBase) / 2.0;
            }

            // Map data to graphics coords.
            RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
            // Values are cast to float so these coordinates match the float x positions used in
            // the paths.
            y1 = (float) rangeAxis.valueToJava2D(y1, dataArea, yAxisLocation);
            previousHeight = (float) rangeAxis.valueToJava2D(previousHeight, 
            									dataArea, yAxisLocation);
            y3 = (float) rangeAxis.valueToJava2D(y3, dataArea, yAxisLocation);
            y1previousHeight = (float) rangeAxis.valueToJava2D(
            		y1previousHeight, dataArea, yAxisLocation);
            positiveBase = (float) rangeAxis.valueToJava2D(
            		positiveBase, dataArea, yAxisLocation);
            y3previousHeight = (float) rangeAxis.valueToJava2D(
            		y3previousHeight, dataArea, yAxisLocation); 

            // Two passes; first records the area, second draws the item
            // label
           	if (pass == 0) {
	            // Traverse the boundaries of the area shape
        		GeneralPath area = new GeneralPath();
            	if (orientation == PlotOrientation.VERTICAL) {

		            // The polygon goes up the left edge, across the top through the midpoint, down
		            // the right edge, then back along the base through the midpoint.
		            area.moveTo(x1, y1previousHeight);
		            area.lineTo(x1, y1);
		            area.lineTo(x2, previousHeight);
		            area.lineTo(x3, y3);
		            area.lineTo(x3, y3previousHeight);
		            area.lineTo(x2, positiveBase);		            
            	}
            	else if (orientation == PlotOrientation.HORIZONTAL) {

		            area.moveTo(y1previousHeight, x1);
		            area.lineTo(y1, x1);
		            area.lineTo(previousHeight, x2);
		            area.lineTo(y3, x3);
		            area.lineTo(y3previousHeight, x3);
		            area.lineTo(positiveBase, x2);		            
            	}
	            area.closePath();		            
	            
				// The outline path is a separate general path so that it
				// can be stored independently
				GeneralPath outlinePath = new GeneralPath();				
            	// Only the top edge is outlined, so a stacked row's outline doesn't repeat the top
            	// edge of the row beneath it.
            	if (orientation == PlotOrientation.VERTICAL) {
		            outlinePath.moveTo(x1, y1);
		            outlinePath.lineTo(x2, previousHeight);
		            outlinePath.lineTo(x3, y3);		            
            	}
            	else if (orientation == PlotOrientation.HORIZONTAL) {
		            outlinePath.moveTo(y1, x1);
		            outlinePath.lineTo(previousHeight, x2);
		            outlinePath.lineTo(y3, x3);		            
            	}				
				
				// Hidden series still get an entity below but contribute no fill or outline.
				if (isSeriesVisible(row)) {
					
					// Store the area shape and the outline shape. The actual
					// drawing is done in the last iteration.
					this.itemAreas[row][column] = area;
					this.itemOutlinePaths[row][column] = outlinePath;
					
				}				

				// Add an entity for this item's area to the entity collection. 
				EntityCollection entities = state.getEntityCollection();
				if (entities != null) {
					addItemEntity(entities, dataset, row, column, area);
				}
            }
            else if (isItemLabelVisible(row, column)) {
	            // Draw item labels ourselves, so we can set the order of 
	            // drawing
	            drawItemLabel(g2, state, orientation, dataset, row, 
	            						column, x2, previousHeight, value < 0);
            }
        }
		// This block sits outside the visibility check, so it runs at the last item of every pass
		// even when that item is null or hidden.
		if (column == getColumnCount() - 1 && row == getRowCount() - 1) {

			// Time to draw all the areas and their outlines			
			for (int r = 0; r < getRowCount(); r++) {
				
			    GeneralPath combinedShapeThisSeries = new GeneralPath();
			    for (int c = 0; c < getColumnCount(); c++) {
			    	// Appending without connecting keeps each item's polygon a separate subpath,
			    	// so one fill per series covers them all.
			    	if (this.itemAreas[r][c] != null)
				        combinedShapeThisSeries.append(this.itemAreas[r][c],
				        								false);
			    }
				// Column 0 is passed so that each series is filled with a single paint.
				SubxPaint itemPaint = formatProvider.getPaint(r, 0);

				itemPaint.fill(g2, combinedShapeThisSeries);

			    Stroke outlineStroke = 
				    		formatProvider.getOutlineStroke(r, 0);
			    // A null outline stroke means the series is filled but not outlined.
			    if (outlineStroke != null) {
				    GeneralPath combinedOutlineThisSeries = 
				    										new GeneralPath();
				    for (int c = 0; c < getColumnCount(); c++) {
				    	if (this.itemOutlinePaths[r][c] != null)
					        combinedOutlineThisSeries.append(
					        			this.itemOutlinePaths[r][c], false);
				    }
				    g2.setPaint(formatProvider.getOutlinePaint(r, 0));
				    g2.setStroke(outlineStroke);
				    g2.draw(combinedOutlineThisSeries);
				}
			}
		}
    }

	
    /**
     * Draws the item label for a single item. In stacked area charts, we
     * draw the label at the top of the item's stacked area.
     * 
     * @param g2  the graphics device.
     * @param state  the renderer state
     * @param orientation  the plot orientation.
     * @param dataset  the dataset.
     * @param row  the row index (zero-based).
     * @param column  the column index (zero-based).
     * @param x  the x coordinate (in Java2D space).
     * @param y  the y coordinate (in Java2D space).
     * @param negative  indicates a negative value (which affects the item 
     * 				label position).
     */
    protected void drawItemLabel(final Graphics2D g2, 					   
    							 final CategoryItemRendererState state,
                                 final PlotOrientation orientation,
                                 final CategoryDataset dataset, 
                                 final int	row, 
                                 final int column, 
                                 double x, 
                                 double y,
                                 final boolean negative) {

        // get the label generator...
        CategoryItemLabelGenerator generator = getItemLabelGenerator(
        		row, column);
        if (generator == null) {
        	return;
        }
        
        String label = generator.generateLabel(dataset, row, column);
        if (label == null || label.trim().length() == 0) {
        	return;  // no label, nothing to do
        }
            
        Font labelFont = getItemLabelFont(row, column);
        g2.setFont(labelFont);
        Paint paint = getItemLabelPaint(row, column);
        
        ItemLabelPosition position = null;
        if (!negative) {
            position = getPositiveItemLabelPosition(row, column);
        }
        else {
            position = getNegativeItemLabelPosition(row, column);
        }
        
        // work out the label anchor point...
        if (orientation == PlotOrientation.HORIZONTAL) {
        	// Callers pass the category position as x and the value as y. In a horizontal plot
        	// these are swapped into screen axes.
        	double t = x;
        	x = y;
        	y = t;
        }

        Point2D anchorPoint = calculateLabelAnchorPoint(
                position.getItemLabelAnchor(), x, y, orientation
        );        

        // draw the label text...
        Shape shape = RendererUtilities.calculateRotatedStringBounds(label, 
        		g2, (float) anchorPoint.getX(), (float) anchorPoint.getY(),
                position.getTextAnchor(), position.getAngle(), 
                position.getRotationAnchor());

        Paint background = getItemLabelBackground();        
	    Stroke stroke = getItemLabelLineStroke();
	    Paint linePaint = getItemLabelLinePaint();
        
        RendererUtilities.drawLabel(g2, label, position, anchorPoint, labelFont,
        							paint, background, linePaint, stroke, shape,
        							negative);

        // add an entity for the item label shape
        EntityCollection entities = state.getEntityCollection();
        // The label's rotated bounds are registered as their own entity, so the label can be
        // hit-tested apart from the area.
        if (entities != null) {
            entities.add(new ChartLabelEntity(shape));
        }
    }     
    
	
	@Override
	public Range findRangeBounds(CategoryDataset dataset) {
        // Don't use default data Range calculations when this series is
        // being rendered as percentages. Also, gotta make sure we're working
        // on something that implements RangeInfo.
		if (!getRenderAsPercentages() && dataset instanceof RangeInfo) 
            return ((RangeInfo) dataset).getRangeBounds(false);
        else 
            return super.findRangeBounds(dataset);
	}	

    
}
