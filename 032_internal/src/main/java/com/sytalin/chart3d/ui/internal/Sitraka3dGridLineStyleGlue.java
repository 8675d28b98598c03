/*
 * Adapts a line style to JCLineStyle: the superclass is seeded with the wrapped style's color, the
 * reported width comes from its line thickness, and drawing setup is handed to setupGraphics on
 * the context cast to Graphics2D.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCLineStyle;
import com.dornelix.general.core.api.style.XDrawLineStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * This class wraps a Sytalin XDrawLineStyle and makes it compatible with Sitraka's JCLineStyle.
 */
public class Sitraka3dGridLineStyleGlue extends JCLineStyle
{
    private XDrawLineStyle lineStyle;

    public Sitraka3dGridLineStyleGlue(XDrawLineStyle lineStyle)
    {
        super(1, lineStyle.getColor(), 1);
        this.lineStyle = lineStyle;
    }

    public int getWidth()
    {
        return lineStyle.getLineThickness();
    }

    public boolean updateGraphics(Graphics gc)
    {
        lineStyle.setupGraphics((Graphics2D) gc);
        return true;
    }
}
