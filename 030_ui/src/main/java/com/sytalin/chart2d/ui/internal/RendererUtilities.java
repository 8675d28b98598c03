package com.sytalin.chart2d.ui.internal;

import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart2d.ui.internal.render.category.SytalinCategoryDataset;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.text.TextUtilities;
import org.jfree.ui.TextAnchor;

public class RendererUtilities
{
	/**
	 * Joins the items with ", " in single-line mode or a newline otherwise. A null or empty array
	 * gives "", and a single item is returned with no separator.
	 */
	public static String assembleSeriesPointLabel(String[] labelItems, boolean bSingleLineMode)
	{
		if(labelItems == null || labelItems.length == 0)
			return "";

		StringBuffer buffer = new StringBuffer();
		
		String labelSeparator = bSingleLineMode ? ", " : "\n";

		buffer.append(labelItems[0]);

		for(int i = 1; i < labelItems.length; i++)
			buffer.append(labelSeparator).append(labelItems[i]);

		return buffer.toString();
	}

	public static void drawLabel(Graphics2D g2, String label,
		ItemLabelPosition position, Point2D anchorPoint, Font font, Paint textPaint, Paint background, Paint outlinePaint, Stroke outlineStroke, Shape backgroundShape) 
	{
		drawLabel(g2, label, position, anchorPoint, font, textPaint, background, outlinePaint, outlineStroke, backgroundShape, false);
	}
	
	/**
	 * Draws a shaded item label at a position relative to a given location.
	 * This is one method where we want to alter the logic to accommodate multi line values
	 * which has nothing to do with how the ui toolkit works with it.
	 *
	 * @param g2  the graphics device.
	 * @param label  the label.
	 * @param position  the item label position.
	 * @param anchorPoint  the anchor point.
	 * @param font  the label font
	 */
	public static void drawLabel(Graphics2D g2, String label,
		ItemLabelPosition position, Point2D anchorPoint, Font font, Paint textPaint, Paint background, Paint outlinePaint, Stroke outlineStroke, Shape backgroundShape, boolean bRightJustify) 
	{
		// Draws on a copy of the graphics, so the font, paint, stroke and antialiasing changes
		// here never reach the caller's context. The copy is disposed in the finally block.
		g2 = (Graphics2D)g2.create();
		
		try
		{
			FontUtilities.setupAntialiasing(g2, font);
			
			g2.setFont(font);
			
			if (background != null) 
			{
				if(background instanceof SubxPaint)
					((SubxPaint)background).fill(g2, backgroundShape);
				else
				{
					g2.setPaint(background);
					g2.fill(backgroundShape);
				}
			}
			
			// The original stroke is saved and restored only when an outline is drawn.
			// backgroundShape is used whenever a background or an outline stroke is given.
			Stroke origStroke = null;
			if (outlineStroke != null) 
			{
				origStroke = g2.getStroke();
				g2.setPaint(outlinePaint);
				g2.setStroke(outlineStroke);
				g2.draw(backgroundShape);
			}
			
			if(origStroke != null)
				g2.setStroke(origStroke);
			
			g2.setPaint(textPaint);
			
			/*
			 * Break the label into multiple lines if it has \n in it.
			 * We will use the backslash then n in regex to do this.
			 */
			String[] lines = label.split("\\n");
			
			// Despite its name, xTranslated holds the y of the first line's baseline.
			float xTranslated = (float)anchorPoint.getY();
			
			int lineHeight = g2.getFontMetrics().getHeight();
			
			// Unless right-justified, the first line is raised by (lines - 1) line heights so the
			// last line sits on the anchor. For example, 3 lines at height 12 are drawn at y-24,
			// y-12 and y.
			xTranslated -= bRightJustify ? 0 : (lineHeight * (lines.length - 1));

			for(int i = 0; i < lines.length; i++)
				TextUtilities.drawRotatedString(lines[i], g2,
					(float) anchorPoint.getX(), xTranslated + ((float)i * (float)lineHeight),
					position.getTextAnchor(), position.getAngle(),
					position.getRotationAnchor());
		}
		finally 
		{
			g2.dispose();
		}
	}	
	
	/**
	 * The width is that of the widest line and the height is the sum of the line heights, while x
	 * and y come from the first line. For example, lines of 40x12 and 60x12 give 60x24. An empty
	 * string still yields one line.
	 */
	public static Rectangle2D getTextBounds(String l, Graphics2D g2, FontMetrics fm)
	{
		String[] lines = l.split("\\n");
		
		Rectangle2D rca = TextUtilities.getTextBounds(lines[0], g2, fm);
		
		double top = rca.getHeight();
		
		double right = rca.getWidth();
		
		for(int i = 1; i < lines.length; i++)
		{
			Rectangle2D rcb = TextUtilities.getTextBounds(lines[i], g2, fm);
			
			right = Math.max(right, rcb.getWidth());
			
			top += rcb.getHeight();
		}
		
		return new Rectangle2D.Double(rca.getX(), rca.getY(), right, top);
	}
	
	public static Shape calculateRotatedStringBounds(String text, Graphics2D g2, 
			float x, float y, TextAnchor textAnchor,double angle, 
			TextAnchor rotationAnchor) 
	{

		if (text == null || text.equals("")) 
			return null;

		/*
		 * We have to adjust x and y for the multi line strings.
		 */
		int lineFeeds = 1;
		
		for(int iChar = 0; iChar < text.length(); iChar++)
			if(text.charAt(iChar) == '\n')
				lineFeeds++;
		
		// Raises y by (lines - 1) font heights to match the multi-line placement in drawLabel when
		// not right-justified.
		float xTranslated = y - ((lineFeeds - 1) * g2.getFontMetrics().getHeight());
		
		// get the anchor point offsets
		float[] textAdj = deriveTextBoundsAnchorOffsets(g2, text, textAnchor);

		// The text is placed at the raised y, but it is rotated about the anchor-adjusted original
		// y.
		Shape result = calculateRotatedStringBounds(text, g2,
				x + textAdj[0], xTranslated + textAdj[1],
				angle, x + textAdj[0], y + textAdj[1]);

		return result;
	}

	public static Shape calculateRotatedStringBounds(String text, Graphics2D g2,
			float textX, float textY, double angle, float rotateX, float rotateY) 
	{
		if (text == null || text.equals("")) 
			return null;

		FontMetrics fm = g2.getFontMetrics();

		// get the text bounds...unrotated
		Rectangle2D bounds = getTextBounds(text, g2, fm);

		// transform the text bounds based on its origin...still unrotated
		Shape untransformedBounds = AffineTransform.getTranslateInstance(textX, textY)
				.createTransformedShape(bounds);

		// rotate the transformed text bounds
		Shape result = AffineTransform.getRotateInstance(angle, rotateX, rotateY).
				createTransformedShape(untransformedBounds);

		return result;
	}
	
	/**
	 * Returns {xAdj, yAdj}, the offsets from the anchor to the text origin. Center anchors shift x
	 * by half the width and right anchors by the full width, while left anchors give 0. The y
	 * offsets mix the first line's metrics with the full multi-line height.
	 */
	private static float[] deriveTextBoundsAnchorOffsets(Graphics2D g2,
			String text, TextAnchor anchor) 
	{

		float[] result = new float[2];

		// derive java2D coordinates
		FontRenderContext frc = g2.getFontRenderContext();
		Font f = g2.getFont();
		FontMetrics fm = g2.getFontMetrics(f);
		Rectangle2D bounds = getTextBounds(text, g2, fm);
		LineMetrics metrics = f.getLineMetrics(text, frc);
		float ascent = metrics.getAscent();
		float halfAscent = ascent / 2.0f;
		float descent = metrics.getDescent();
		float leading = metrics.getLeading();

		// calculate the x anchor offset...
		float xAdj = 0.0f;
		if (anchor == TextAnchor.TOP_CENTER 
				|| anchor == TextAnchor.CENTER 
				|| anchor == TextAnchor.BOTTOM_CENTER
				|| anchor == TextAnchor.BASELINE_CENTER
				|| anchor == TextAnchor.HALF_ASCENT_CENTER) 
		{

			xAdj = -(float) (bounds.getWidth()) / 2.0f;
		} 
		else if (anchor == TextAnchor.TOP_RIGHT 
				|| anchor == TextAnchor.CENTER_RIGHT
				|| anchor == TextAnchor.BOTTOM_RIGHT
				|| anchor == TextAnchor.BASELINE_RIGHT
				|| anchor == TextAnchor.HALF_ASCENT_RIGHT) 
		{

			xAdj = -(float) (bounds.getWidth());
		}

		// calculate the y anchor offset...
		float yAdj = 0.0f;
		if (anchor == TextAnchor.TOP_LEFT 
				|| anchor == TextAnchor.TOP_CENTER 
				|| anchor == TextAnchor.TOP_RIGHT) 
		{

			yAdj = (-descent - leading + (float) (bounds.getHeight()));
		} 
		else if (anchor == TextAnchor.HALF_ASCENT_LEFT 
				|| anchor == TextAnchor.HALF_ASCENT_CENTER
				|| anchor == TextAnchor.HALF_ASCENT_RIGHT) 
		{

			yAdj = halfAscent;
		} 
		else if (anchor == TextAnchor.CENTER_LEFT 
				|| anchor == TextAnchor.CENTER
				|| anchor == TextAnchor.CENTER_RIGHT) 
		{

			yAdj = (-descent - leading + (float) (bounds.getHeight() / 2.0f));
		} 
		else if (anchor == TextAnchor.BASELINE_LEFT 
				|| anchor == TextAnchor.BASELINE_CENTER
				|| anchor == TextAnchor.BASELINE_RIGHT) 
		{

			yAdj = 0.0f;
		} 
		else if (anchor == TextAnchor.BOTTOM_LEFT 
				|| anchor == TextAnchor.BOTTOM_CENTER
				|| anchor == TextAnchor.BOTTOM_RIGHT) 
		{

			yAdj = (-metrics.getDescent() - metrics.getLeading());
		}

		result[0] = xAdj;
		result[1] = yAdj;

		return result;
	}
	
	/**
	  * Calculates the range bounds for a dataset where a stacking option
	  * has been applied.
	  * 
	  * @param dataset The dataset with a stacking option applied.
	  */
	 public static IHasAxisBoundsInfo.AxisBounds getStackedBarRangeBounds(SytalinCategoryDataset dataset) {

	        Range range = DatasetUtilities.findStackedRangeBounds(dataset);
	        if (range == null)
	        	return new IHasAxisBoundsInfo.AxisBounds(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
	        return new IHasAxisBoundsInfo.AxisBounds(range.getLowerBound(), range.getUpperBound());
	 }
	 
	 /**
	  * Keeps a running sum down each column and tracks min and max after every row, so partial
	  * totals count as well as column totals. For example, values 5, -8, 2 give sums 5, -3, -1,
	  * hence the range is -3 to 5. A null value leaves the sum unchanged but is still compared.
	  * With no rows or columns the bounds stay at +infinity and -infinity.
	  */
	 public static IHasAxisBoundsInfo.AxisBounds getStackedAreaRangeBounds(SytalinCategoryDataset dataset) 
	 {
		 double minimum = Double.POSITIVE_INFINITY, maximum = Double.NEGATIVE_INFINITY;
		 
		 for(int column = 0; column < dataset.getColumnCount(); column++)
		 {
			 double sum = 0;
			 for(int row = 0; row < dataset.getRowCount(); row++)
			 {
				 /*
				  * We will want to use the actual values in this case,
				  * and not the negative of the negative numbers when adding.
				  */
				 Number theValue = dataset.getValue(row, column);
				 
				 if(theValue != null)
					 sum += theValue.doubleValue();
				 
				if(sum < minimum)
					minimum = sum;
	
				if(sum > maximum)
					maximum = sum;
			}
		}
		 
		if(maximum < 0D)
		{
			return new IHasAxisBoundsInfo.AxisBounds(minimum, maximum);
		}
		else
		{
			return new IHasAxisBoundsInfo.AxisBounds(minimum, maximum);
		}		
	 }

	public static IHasAxisBoundsInfo.AxisBounds getRangeBounds(RangeInfoDataset dataset) {
		return dataset.findRangeBounds();
	}
	
	public static Paint getDefault3DOutlinePaint(Paint basePaint, Face face)
	{		
		Paint result;

		// Gradients are darkened as a whole, while other paints are first reduced to a single
		// best-matching color. Only that color path applies the extra right-face darkening, 0.80
		// then 0.65.
		if(basePaint instanceof Gradient || basePaint instanceof MultipleGradientPaint)
			result = PaintUtilities.darken(basePaint, 0.80);
		else
		{
			Color baseColor = PaintUtilities.getBestMatchingColor(basePaint);
		
			result = PaintUtilities.darken(baseColor, 0.80);
			
			if(face == Face.Right)
				result = PaintUtilities.darken(result, 0.65);
		}

		return result;
	}
	
	public static Stroke getDefault3DOutlineStroke()
	{
		// A miter limit of sqrt(2), about 1.414.
		return new BasicStroke(1.0f, BasicStroke.CAP_BUTT, 
			BasicStroke.JOIN_MITER, new Double(Math.sqrt(2D)).floatValue());
	}
	
	public static <T extends Paint> T get3DBarRightPaint(T basePaint)
	{
		// Radial gradients are returned unchanged, and any other paint is darkened to 0.75. The
		// cast back to T is unchecked.
		if(basePaint instanceof RadialGradientPaint)
			return basePaint;
		
		return PaintUtilities.darken(basePaint, 0.75);
	}
	
	public static <T extends Paint> T get3DBarTopPaint(T basePaint)
	{		
		if(basePaint instanceof RadialGradientPaint)
			return basePaint;
		
		return PaintUtilities.darken(basePaint, 0.75);
	}

	private static final ItemLabelAnchor[] cInside = { ItemLabelAnchor.INSIDE1, ItemLabelAnchor.INSIDE2,
			ItemLabelAnchor.INSIDE3, ItemLabelAnchor.INSIDE4, ItemLabelAnchor.INSIDE5, ItemLabelAnchor.INSIDE6,
			ItemLabelAnchor.INSIDE7, ItemLabelAnchor.INSIDE8, ItemLabelAnchor.INSIDE9, ItemLabelAnchor.INSIDE10,
			ItemLabelAnchor.INSIDE11, ItemLabelAnchor.INSIDE12 };

	private static final ItemLabelAnchor[] cOutside = { ItemLabelAnchor.OUTSIDE1, ItemLabelAnchor.OUTSIDE2,
			ItemLabelAnchor.OUTSIDE3, ItemLabelAnchor.OUTSIDE4, ItemLabelAnchor.OUTSIDE5, ItemLabelAnchor.OUTSIDE6,
			ItemLabelAnchor.OUTSIDE7, ItemLabelAnchor.OUTSIDE8, ItemLabelAnchor.OUTSIDE9, ItemLabelAnchor.OUTSIDE10,
			ItemLabelAnchor.OUTSIDE11, ItemLabelAnchor.OUTSIDE12 };

	/**
	 * The anchor point of an item label on a bar: the anchor's clock position picks a side or corner
	 * of the bar (12 the top, 3 the right, CENTER its centre), and the point lies the offset inside or
	 * outside that edge.
	 */
	public static Point2D calculateLabelAnchorPoint(ItemLabelAnchor anchor, Rectangle2D bar, double offset)
	{
		int hour = java.util.Arrays.asList(cOutside).indexOf(anchor) + 1;
		double out = offset;
		if (hour == 0) {
			hour = java.util.Arrays.asList(cInside).indexOf(anchor) + 1;
			out = -offset;
		}
		if (hour == 0)
			return new Point2D.Double(bar.getCenterX(), bar.getCenterY());
		// -1, 0 or 1 across and down for the hour: 1 and 2 top right, 3 right, 6 bottom, 12 top.
		double sx = Math.signum(Math.round(2 * Math.sin(hour * Math.PI / 6)));
		double sy = -Math.signum(Math.round(2 * Math.cos(hour * Math.PI / 6)));
		double x = sx == 0 ? bar.getCenterX() : (sx > 0 ? bar.getMaxX() : bar.getMinX()) + sx * out;
		double y = sy == 0 ? bar.getCenterY() : (sy > 0 ? bar.getMaxY() : bar.getMinY()) + sy * out;
		return new Point2D.Double(x, y);
	}

	/**
	 * Draws an item label in the label style of the renderer (background, outline line) at the
	 * anchor and adds its area to the entities (when there are any) as a ChartLabelEntity. Blank
	 * labels draw nothing.
	 */
	public static void drawItemLabel(Graphics2D g2, String label, ItemLabelPosition position, Point2D anchor,
			Font font, Paint paint, com.sytalin.chart2d.ui.iapi.QItemLabelRenderer style, boolean negative,
			org.jfree.chart.entity.EntityCollection entities)
	{
		if (label == null || label.trim().length() == 0)
			return;
		Graphics2D g = (Graphics2D) g2.create();
		try {
			g.setFont(font);
			Shape shape = calculateRotatedStringBounds(label, g, (float) anchor.getX(), (float) anchor.getY(),
					position.getTextAnchor(), position.getAngle(), position.getRotationAnchor());
			drawLabel(g, label, position, anchor, font, paint, style.getItemLabelBackground(),
					style.getItemLabelLinePaint(), style.getItemLabelLineStroke(), shape, negative);
			if (entities != null)
				entities.add(new ChartLabelEntity(shape));
		} finally {
			g.dispose();
		}
	}
}
