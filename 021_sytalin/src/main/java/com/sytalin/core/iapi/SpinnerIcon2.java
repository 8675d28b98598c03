/*
 * Paints one frame of a twelve-wedge ring spinner into a w by h area. Each wedge spans 16 degrees,
 * with wedges 30 degrees apart on a circle of diameter min(w,h)-4. An inner ellipse is clipped out
 * so only a ring shows. step rotates the ring and, in Throb mode, sets its fade. Mode picks the
 * colouring: Off is a faint blend over the background, Throb fades the whole ring, and Spin fades
 * wedge by wedge. Drawing happens on a copy of the graphics, so the caller's clip and hints stay
 * unchanged.
 */
package com.sytalin.core.iapi;

import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;

/** @cmember Draws a non-adaptive spinner icon. */
public class SpinnerIcon2 {
	private static final int sSegments = 12;
	private static final int sThrobSteps = 20;
	private static final double sSpacing = 14.0;
	private static final double sArc = 16.0;
	private static final double sInnerDiameterPercent = .3;

	public static void paintFrame(Graphics2D g, int w, int h, SpinnerIcon.Mode mode, int step) {
		paintFrame(g, w, h, mode, step, SpinnerIcon.sDefaultColor, new Color(0,0,0,0));
	}    
	public static void paintFrame(Graphics2D g, int w, int h, SpinnerIcon.Mode mode, int step, Color color, Color background) {
		Graphics2D g2d = (Graphics2D)g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Each step turns the ring back one wedge: step 1 gives -8 - 30 = -38 degrees.
			double start = -8.0 - step * (360.0 / sSegments);
			// For w=32 and h=24 the diameter is 20, centred at x=6 and y=2.
			int diameter = Math.min(w, h) - 4;
			int x = (w - diameter) / 2;
			int y = (h - diameter) / 2;
			Color newColor;
			if (mode == SpinnerIcon.Mode.Off) {
				newColor = ColorUtilities.soverColor(background, color, .1F);
			} else if (mode == SpinnerIcon.Mode.Throb) {
				// Alpha falls then rises over 20 steps: step 0 gives 255, step 10 gives 10, step
				// 20 gives 255 again.
				int alpha = 10 + (int)Math.abs(Math.round(245.0 * ((sThrobSteps - (2 * step)) / (double)sThrobSteps)));				
				newColor = ColorUtilities.soverColor(background, color, alpha / 255F);
			} else {   
				newColor = color;
			}

			Area clip = new Area(new SubxRectangle(0, 0, w, h));
			// An ellipse centred on the area and sized from 0.3 of the diameter is removed,
			// hollowing the wedges into a ring.
			clip.subtract(new Area(new SubxEllipse(new SubxPoint(w/2.0,h/2.0), sInnerDiameterPercent * diameter, null)));
			g2d.clip(clip);         

			for (int ct = 0; ct < sSegments; ++ct) {
				g2d.setColor(newColor);
				g2d.fillArc(x, y, diameter, diameter, (int)Math.round(start), (int)Math.round(sArc));
				start += 360.0 / sSegments;
				if (mode == SpinnerIcon.Mode.Spin) {
					// In Spin mode the first wedge is drawn at full colour and each later one
					// fainter: after ct=0 alpha is 255, after ct=11 it is 10+round(20.4)=30.
					int alpha = 10 + (int)Math.round(245.0 * ((sSegments - ct) / (double)sSegments));
					newColor = ColorUtilities.soverColor(background, color, alpha / 255F);
				}
			}    
			diameter = (int) Math.round(sInnerDiameterPercent * diameter);
			x = (w - diameter)/2;
			y = (h - diameter)/2;
		} finally {
			// The copied graphics is disposed even if painting throws.
			g2d.dispose();
		}
	}
}
