/*
 * Holds shared UI defaults. Two overlay paints each tile a 5×5 pattern in the highlight overlay
 * colour, are built on first request and are then cached in static fields. The default font family
 * comes from the font preferences. The screen font size depends on the platform, and the editor
 * font is built from both when the class loads.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.general.core.api.paint.IPattern;
import com.dornelix.general.core.api.paint.PatternPaint;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;

@SuppressWarnings("nls")
public class UIDefaults {
    
	private static SubxPaint sURLLStripedOverlayPaint = null;
	
	/**
	 * Built on the first call and kept in the static field, so every later call returns the same
	 * paint.
	 */
	public static SubxPaint getURLLStripedOverlayPaint() {
		if (sURLLStripedOverlayPaint == null) {
			IPattern overlayPattern = new IPattern() {
			    public Dimension getPatternSize() {
                    return new Dimension(5, 5);
                }
                
                // Each fillRect marks cells inside the 5×5 tile; for example, (3,0,2,1) fills
                // columns 3 and 4 of row 0. Every rectangle stays within the size returned above.
                public void fill(Graphics2D g2d, Shape bounds) {
                    g2d.fillRect(0, 0, 1, 1);
                    g2d.fillRect(3, 0, 2, 1);
                    g2d.fillRect(2, 1, 3, 1);
                    g2d.fillRect(1, 2, 3, 1);
                    g2d.fillRect(0, 3, 3, 1);
                    g2d.fillRect(0, 4, 2, 1);
                    g2d.fillRect(4, 4, 1, 1);
                }};
                            
			sURLLStripedOverlayPaint = PatternPaint.create(ColorUtilities.cHighlitOverlay, overlayPattern);
		}
		
		return sURLLStripedOverlayPaint;
	}
	
	private static SubxPaint sXPaint = null;
	
	public static SubxPaint getXOverlayPaint() {
	    if (sXPaint == null) {
            IPattern overlayPattern = new IPattern() {
                public Dimension getPatternSize() {
                    return new Dimension(5, 5);
                }
                
                // Same tile and middle rows as the striped paint, but with 2×2 blocks in the
                // top-left and bottom-right corners where that paint has single cells.
                public void fill(Graphics2D g2d, Shape bounds) {
                    g2d.fillRect(0, 0, 2, 2);
                    g2d.fillRect(3, 0, 2, 1);
                    g2d.fillRect(2, 1, 3, 1);
                    g2d.fillRect(1, 2, 3, 1);
                    g2d.fillRect(0, 3, 3, 1);
                    g2d.fillRect(0, 4, 2, 1);
                    g2d.fillRect(3, 3, 2, 2);
                }};
                            
            sXPaint = PatternPaint.create(ColorUtilities.cHighlitOverlay, overlayPattern);
        }
        
        return sXPaint;
    }
    public static String getDefaultFontName() {
        return FontPreferences.getDefaultFont().getFamily();
    }
    
    /**
     * Fixed once at class load: 11 when Platform reports OS X, 12 otherwise.
     */
    public static int cScreenFontSize = Platform.isOSX() ? 11 : 12;
    
    /**
     * Static initialisers run in textual order, so this picks up cScreenFontSize. The family is
     * read once from the font preferences at class load and isn't updated afterwards.
     */
    public static Font cEditorFont = new Font(getDefaultFontName(), Font.PLAIN, cScreenFontSize);
}
