package com.sytalin.chart2d.ui.internal.render.category;

import java.awt.GradientPaint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.jfree.ui.GradientPaintTransformer;

/**
 * A transformer that transforms all gradient paints to paints that
 * flow from one corner of the object bounds to the other. Remains an
 * initial parameter whether the top left and bottom right corners
 * is the flow axis, or the bottom left and upper right. 
 */
public class DiagonalGradientPaintTransformer implements GradientPaintTransformer {

    /**
     * Constants that define which diagonal is of interest.
     */
    public static enum Diagonal { UpperLeft, LowerLeft, UpperRight, LowerRight  }
    
    /**
     * Names the corner where color1 sits. The gradient always runs to the opposite corner, and the
     * points in the incoming paint are ignored.
     */
    private Diagonal diagonal;
    
    /**
     * Creates a new instance.
     */
    public DiagonalGradientPaintTransformer() {
        this(Diagonal.UpperLeft);
    }

    /**
     * Creates a new instance.
     * 
     * @param diagonal Defines the diagonal through opposite corners of the object bounds
     * along which this transformer will always create gradients.
     */
    public DiagonalGradientPaintTransformer(Diagonal diagonal) {
        this.diagonal = diagonal;
    }

    /**
     * @see org.jfree.ui.GradientPaintTransformer#transform(java.awt.GradientPaint, java.awt.Shape)
     */
    @Override
    @SuppressWarnings("nls")
    public GradientPaint transform(GradientPaint gp, Shape target) {
        // Integer bounds that enclose the shape. In Java2D, minY is the top edge.
        Rectangle2D bounds = target.getBounds();
        switch(diagonal) {
        case UpperLeft:
            // The final false makes the gradient acyclic, so points beyond either corner keep that
            // corner's color.
            return new GradientPaint(
                (float)bounds.getMinX(), (float)bounds.getMinY(), gp.getColor1(),
                (float)bounds.getMaxX(), (float)bounds.getMaxY(), gp.getColor2(),
                false);
        case LowerLeft:
            return new GradientPaint(
                (float)bounds.getMinX(), (float)bounds.getMaxY(), gp.getColor1(),
                (float)bounds.getMaxX(), (float)bounds.getMinY(), gp.getColor2(),
                false);
        case UpperRight:
            return new GradientPaint(
                (float)bounds.getMaxX(), (float)bounds.getMinY(), gp.getColor1(),
                (float)bounds.getMinX(), (float)bounds.getMaxY(), gp.getColor2(),
                false);
        case LowerRight:
            return new GradientPaint(
                (float)bounds.getMaxX(), (float)bounds.getMaxY(), gp.getColor1(),
                (float)bounds.getMinX(), (float)bounds.getMinY(), gp.getColor2(),
                false);
        }
        // Reached only if Diagonal gains a constant without a case here. A null diagonal throws
        // NullPointerException at the switch instead.
        return null;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Depends only on diagonal, matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((diagonal == null) ? 0 : diagonal.hashCode());
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        // Transformers are equal only when they are the same class and have the same diagonal.
        if(getClass() != obj.getClass())
            return false;
        DiagonalGradientPaintTransformer other = (DiagonalGradientPaintTransformer)obj;
        if(diagonal == null) {
            if(other.diagonal != null)
                return false;
        } else if(!diagonal.equals(other.diagonal))
            return false;
        return true;
    }

}
