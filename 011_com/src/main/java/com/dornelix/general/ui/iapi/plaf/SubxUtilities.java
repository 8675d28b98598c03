package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;

/**
 * Utility class for the subxedo Look and Feel.
 */
public class SubxUtilities {
	
	
	
	/**
	 * One lazily created 1x1 image Graphics is shared by all callers for measuring only.
	 */
	private static Graphics scratchGraphics = null;
	public static Graphics getScratchGraphics() {
		if (scratchGraphics == null) {
			BufferedImage img = UIUtilities.createScreenCompatibleBufferedImage(1, 1, true);
			scratchGraphics = img.getGraphics();
		}
		return scratchGraphics;
	}
	
	public static Dimension getTextExtents(String str, Font font) {
		Dimension extent = new Dimension();
		
		Graphics g = getScratchGraphics();
		Font oldFont = g.getFont();
		g.setFont(font);
		
		FontMetrics metrics = g.getFontMetrics();
		LineMetrics lineMetric = metrics.getLineMetrics(str, g);
		
		// Height is the ascent alone, truncated to int; descent and leading are left out.
		extent.height = (int) lineMetric.getAscent();
		extent.width =  getStringWidth(metrics, str);
		
		// Restores the shared Graphics' font for the next caller.
		g.setFont(oldFont);
		
		return extent;
	}
	
	
	/** Cached scrollbar width */
	private static int sScrollbarWidth = Integer.MIN_VALUE;
	
	public static int getScrollbarWidth()
	{
		// MIN_VALUE marks "not yet measured"; the first measured width is kept for the rest of the
		// run.
		if (sScrollbarWidth == Integer.MIN_VALUE)
		{
			JScrollBar bar = new JScrollBar();
			
			sScrollbarWidth = bar.getPreferredSize().width;
		}
		
		return sScrollbarWidth;
	}
	
	/**
	 * Get the width of the specified string.
	 *
	 * @param	fm			The {@link FontMetrics} instance.
	 * @param	str			The <code>String</code> to return the width of.
	 *
	 * @return	The width of the <code>String</code>, in pixels.  If the
	 *			<code>String</code> is <code>null</code> or the length
	 *			is less than 1, this method returns 0.
	 *
	 * @see		FontMetrics#stringWidth(String)
	 *
	 */
	public static int getStringWidth(FontMetrics fm, String str) {
		if ( (str == null) || (str.length() == 0) ) {
			return 0;
		}
		return fm.stringWidth(str);
	}

}
