/*
 * Adapts a series format to the charting package's symbol style so that 3D point symbols draw with
 * the format's own symbol shape, size and color. Drawing is skipped entirely when the format has
 * no point-series interface or is not visible.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCSymbolStyle;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SitrakaSymbolStyleGlue extends JCSymbolStyle {
    
    QGeneralSeriesFormat style;
    
    public SitrakaSymbolStyleGlue(QGeneralSeriesFormat style) {
        // The base starts as a black Box of size 6; its color is then replaced with the color
        // matched from the series paint.
        super("com.klg.jclass.chart3d.shape.Box", Color.black, 6);
        this.color = PaintUtilities.getBestMatchingColor(style.getSeriesPaint());
        this.style = style;
    }

    private void drawSymbol(Graphics2D gc, int x, int y, Color col) {
        if (style.getInterface(QPointSeriesFormat.class) == null) {
            return;
        }

        if (!style.isVisible()) {
            return;
        }

        QPointSeriesFormat type = style.getInterface(QPointSeriesFormat.class);

        gc.setColor(col);
        if (type != null) {
            // The symbol is drawn at the given position, using the size from the point format.
            ChartSymbol polygon = (ChartSymbol) (Object) type.getChartSymbol();
            polygon.draw(gc, x, y, type.getChartSymbolSize());

        } else {
            gc.fillRect(x, y, 6, 6);
        }
    }
    
    /* (non-Javadoc)
     * @see com.klg.jclass.chart3d.JCSymbolStyle#draw(java.awt.Graphics, int, int, int, java.awt.Color)
     */
    public void draw(Graphics gc, int x, int y, int sz, Color col) {
        if (style.getInterface(QPointSeriesFormat.class) == null) {
            return;
        }

        if (!style.isVisible()) {
            return;
        }
        // On a Graphics2D, the stored color and the format's size are used instead of col and sz;
        // otherwise the base class draws with them.
        if (gc instanceof Graphics2D)
            drawSymbol((Graphics2D)gc, x, y, color);
        else
            super.draw(gc, x, y, sz, col);
    }
    
    public Color getColor() {
        return this.color;
    }
}
