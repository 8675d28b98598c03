/*
 * Fill style for a JCChart3d that re-reads colour and fill pattern from a series format each time
 * it prepares graphics. In this way format changes show at the next draw without building a new
 * style. The three updateGraphics variants all resync first, then succeed only when the superclass
 * succeeds and the series is visible. The outline drawing calls do nothing for hidden series. A
 * solid pattern gets its swatch image built directly.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCFillStyle;
import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

public class SitrakaFillStyleGlue extends JCFillStyle {
    QGeneralSeriesFormat style;

    public SitrakaFillStyleGlue(QGeneralSeriesFormat style) {
        // The colour given here is only a starting value; synchronize overwrites it before every
        // draw.
        super(PaintUtilities.getBestMatchingColor(style.getSeriesPaint()), 1);
        this.style = style;
    }
    
    @Override
    public boolean updateGraphics(Graphics gc) {
        synchronize();
        // Returning false for a hidden series tells the caller not to fill, even after the
        // graphics were set up.
        if (super.updateGraphics(gc)){
            if(isVisible())
                return true;
        }
        return false;
    }

	@Override
    public boolean updateGraphicsToHighlight(Graphics gc) {
        synchronize();
        if (super.updateGraphicsToHighlight(gc)){
            if(isVisible())
                return true;
        }
        return false;
	}

	@Override
    public boolean updateGraphicsToShadow(Graphics gc) {
        synchronize();
        if (super.updateGraphicsToShadow(gc)) {
            if (isVisible())
                return true;
        }
        return false;
	}
    
    private void synchronize(){
        color = PaintUtilities.getBestMatchingColor(style.getSeriesPaint());
        // The background is cleared on each sync, matching getBackground, which always reports
        // null.
        backgroundColor = null;
        IHasFillPattern.Single hasFill = style.getInterface(IHasFillPattern.Single.class);
        if(hasFill!=null){
            // The pattern changes only when the format offers a single fill pattern; otherwise the
            // last pattern set stays.
            setPattern(hasFill.getFillPattern().getPattern());
        }
    }
    
    public Color getBackground() {
        return null;
    }

    public Color getColor() {
        return PaintUtilities.getBestMatchingColor(style.getSeriesPaint());
    }

    @Override
    public void drawOutlineLine(Graphics gc, Polygon poly, int index,
            int dataSeries, Color highlightColor) {
        if(isVisible())
            super.drawOutlineLine(gc, poly, index, dataSeries, highlightColor);
    }
    
    private boolean isVisible(){
        return style.isVisible();
    }

    @Override
    public void drawOutlinePolygon(Graphics gc, Polygon poly, Color color) {
        if(isVisible())
            super.drawOutlinePolygon(gc, poly, color);
    }

    @Override
    public void drawOutlineRect(Graphics gc, int x, int y,
            int width, int height, Color highlightColor) {
        if(isVisible())
            super.drawOutlineRect(gc, x, y, width, height, highlightColor);
    }

    @Override
    public BufferedImage makeBufferedImage() {
        // Pattern 1 is the solid fill
        if(pattern==1){
            // Builds a 32x16 swatch filled entirely with the current colour.
            BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            return image;
        }
        return super.makeBufferedImage();
    }

    
}
