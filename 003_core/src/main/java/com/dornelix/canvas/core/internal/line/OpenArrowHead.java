package com.dornelix.canvas.core.internal.line;

import java.awt.geom.Path2D;

/**
 * An open arrow head line decoration. 
 */
public class OpenArrowHead extends ClosedArrowHead {

    /**
     * Calculate the triangles appearance, given the size.
     */
    protected void updateTriangle() {
        double width = getWidth();
        double height = getHeight();
        triangle = new Path2D.Double();
        // Two arms meet at the tip (0,0). The moveTo keeps the base corners unjoined, leaving the
        // head open. The last lineTo draws a stem back to (0,height). Width 10, height 8: arms
        // from (-5,8) and (5,8), stem to (0,8).
        triangle.moveTo(-width/2d, height);
        triangle.lineTo(0.0,0.0);
        triangle.moveTo(width/2d, height);
        triangle.lineTo(0.0,0.0);
        triangle.lineTo(0.0,height);
    }

}
