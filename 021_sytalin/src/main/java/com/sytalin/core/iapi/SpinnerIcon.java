/*
 * Paints one frame of a round activity indicator into a Graphics2D: twelve wedges around a ring
 * whose centre is clipped away. A caller animates it by repainting with step running from 0 to
 * mode.steps - 1. Spin rotates the wedges and fades them along the ring, Throb pulses the whole
 * ring's opacity, On draws it solid and Off draws it faint.
 */
package com.sytalin.core.iapi;

import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;

public class SpinnerIcon
{
	public enum Mode { 
		Off(1), On(1), Spin(sSegments), Throb(sThrobSteps); 
		
		/**
		 * The number of distinct frames for the mode: 1 for Off and On, 12 for Spin, 20 for Throb.
		 */
		public final int steps;
		Mode(int steps) { this.steps = steps; }
	};

	private static final int sSegments = 12;
	private static final int sThrobSteps = 20;
	
	public static final Color sDefaultColor = new Color(106, 20, 98);
	
	static final double sSpacing = 14;
	/**
	 * Each wedge spans 16 degrees, but wedges sit 30 degrees apart (360/12), which leaves gaps
	 * between them.
	 */
	static final double sArc = sSpacing + 2;
	
	// internal circle is 30% of the diameter
	static final double sInnerDiameterPercent = 0.30; 	
	
	public static void paintFrame(Graphics2D g, int w, int h, Mode mode, int step)
	{
		paintFrame(g, w, h, mode, step, sDefaultColor);
	}
	
	public static void paintFrame(Graphics2D g, int w, int h, Mode mode, int step, Color color)
	{
		// Drawing on a copy keeps the hint, clip and colour changes away from the caller's
		// Graphics; the finally block disposes of it.
		Graphics2D g2d = (Graphics2D)g.create();
		try 
		{
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 

			// Each step turns the pattern by 30 degrees; because fillArc angles grow
			// counter-clockwise, subtracting turns it clockwise. Step 1 starts at -38.
			double start = -8 - step*30;
			
			// The ring is the largest centred circle with a 2-pixel margin: for 24x20 the diameter
			// is 16, at x=4, y=2.
			int diameter = Math.min(w,h) - 4;
			int x = (w - diameter)/2;
			int y = (h - diameter)/2;

			Color newColor;
			if (mode == Mode.Off)
			{
				newColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 30);
			}
			else if (mode == Mode.Throb)
			{
				// Alpha goes from opaque down to faint and back up with step: step 0 gives 10+245
				// = 255, and step 10 gives 10.
				int alpha = 10 + (int)Math.abs(Math.round(((sThrobSteps - 2*step) / (double)(sThrobSteps)) * (255-10)));
				newColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
			}
			else
			{
				newColor = color;
			}
		
			Area clip = new Area(new SubxRectangle(0,0,w,h));
			// Subtracting the centred inner circle from the clip turns every wedge into a ring
			// segment instead of a full pie slice.
			clip.subtract(new Area(new SubxEllipse(new SubxPoint(w/2.0, h/2.0), sInnerDiameterPercent*diameter, null)));
			g2d.clip(clip);
			
			for (int ct=0; ct<sSegments; ++ct)
			{
				g2d.setColor(newColor);
				g2d.fillArc(x,y,diameter,diameter, (int)Math.round(start), (int)Math.round(sArc));
				start += 360.0/sSegments;

				if (mode == Mode.Spin)
				{
					// The first two wedges are fully opaque, because wedge 1 gets ct 0 and 10+245
					// = 255. Opacity then drops: wedge 7 gets 10+123 = 133 and the last wedge
					// 10+41 = 51.
					int alpha = 10 + (int)Math.round(((sSegments-ct) / (double)(sSegments)) * (255-10));
					newColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
				}
			}
			
			diameter = (int)Math.round(sInnerDiameterPercent*diameter);
			x = (w - diameter)/2;
			y = (h - diameter)/2;
		}		
		finally
		{
			g2d.dispose();
		}
	}
}
