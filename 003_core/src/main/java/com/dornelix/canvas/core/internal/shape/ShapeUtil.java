package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.shape.IInvertableShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.awt.Rectangle;

/**
 * The Class ShapeUtil.
 */
public class ShapeUtil
{
    
    /**
     * Mirrors the points about the center of the bounds.
     * 
     * @param x the x
     * @param y the y
     * @param bounds the bounds
     * @param vertical the vertical
     */
    public static void invert(int[] x, int[] y, Rectangle bounds, boolean vertical)
    {
        if (vertical)
        {
            // The centre is an integer, so odd sizes round down. Example: y=0, h=60 gives a centre
            // of 30, so 0 becomes 60 and 60 becomes 0.
            int centerY = bounds.y + bounds.height / 2;
            // Edits the arrays in place and changes only the chosen axis.
            for (int i = 0; i < y.length; ++i)
            {
                y[i] = ((y[i] - centerY) * -1) + centerY;
            }
        }
        else
        {
            int centerX = bounds.x + bounds.width / 2;
            for (int i = 0; i < x.length; ++i)
            {
                x[i] = ((x[i] - centerX) * -1) + centerX;
            }
        }
    }
    
    /** The Constant sInvertedAnonymousProperty. */
    private static final XAnonymousProperty<Boolean> sInvertedAnonymousProperty = XAnonymousProperty.cFactory.getAnalog(IInvertableShape.cInvertedProperty);

    /**
     * Checks if is inverted.
     * 
     * @param shape the shape
     * 
     * @return true, if is inverted
     */
    public static boolean isInverted(XShape shape)
    {
        // A null shape or an unset property reads as not inverted.
        if (shape == null)
            return false;
        Boolean inverted = shape.get(sInvertedAnonymousProperty);
        if (inverted == null)
            return false;
        return inverted;
    }

    /**
     * Sets the inverted.
     * 
     * @param shape the shape
     * @param inverted the inverted
     */
    public static void setInverted(XShape shape, boolean inverted)
    {
        // A null shape is ignored.
        if (shape != null)
        {
            shape.set(sInvertedAnonymousProperty, inverted);
        }
    }
}
