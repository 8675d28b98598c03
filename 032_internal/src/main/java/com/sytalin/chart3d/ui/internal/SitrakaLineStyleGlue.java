/*
 * Line style for a JCChart3d whose colour and stroke come from a series format. The stroke is
 * taken from the lined format looked up once in the constructor, while the paint is re-read on
 * every call.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCLineStyle;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QLinedSeriesFormat;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SitrakaLineStyleGlue extends JCLineStyle {
	
	XDrawLineStyle line;
    QGeneralSeriesFormat style;
	
	public SitrakaLineStyleGlue(QGeneralSeriesFormat style) {
		super(1, PaintUtilities.getBestMatchingColor(style.getSeriesPaint()), 1);
		this.style = style;
		if (style.getInterface(QLinedSeriesFormat.class) != null) {
			line = style.getInterface(QLinedSeriesFormat.class).getLine();
		}
	}
	
    /**
     * The requested line length is ignored; both overloads behave the same.
     */
    public boolean updateGraphics(Graphics gc, int drawLineLength) {
        return updateGraphics(gc);
    }
    
    public boolean updateGraphics(Graphics gc) {
        // Graphics that are not Graphics2D get no stroke or colour, and the call returns false.
        if(gc instanceof Graphics2D){
            if(line!=null){
                ((Graphics2D)gc).setStroke(line.getLineStroke());
            }
            gc.setColor(PaintUtilities.getBestMatchingColor(style.getSeriesPaint()));
            
            // Colour and stroke are applied even for a hidden series, but false tells the caller
            // not to draw.
            return style.isVisible();   
        }
        return false;
    }

    public Color getColor(){
        return PaintUtilities.getBestMatchingColor(style.getSeriesPaint());
    }
    
	@Override
	public int getWidth() {
		return super.getWidth();
	}
}
