package com.sytalin.chart.render.api;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Wrapper class that contains a shape representing a label and an identifier indicating which label
 * this shape represents.
 *
 */
public class LabelShapeWrapper{
    private final Shape shape;
    private final int labelIndex;

    /**
     * Creates a LabelShapeWrapper.
     *
     * @param labelIndex label index this shape represents.
     * @param shape shape represented by this class.
     */
    public LabelShapeWrapper(int labelIndex, Shape shape){
        this.labelIndex = labelIndex;
        this.shape = shape;
    }

    /**
     * Returns the shape represented by this class.
     *
     * @return shape represented by this class, or an empty rectangle if there is none.
     */
    public Shape getShape(){
        // Callers never get null. When no shape was given, each call builds a new empty rectangle,
        // so identity comparisons between calls fail.
        return shape != null ? shape : new Rectangle();
    }

    /**
     * Returns the label's index.
     *
     * @return the labels index.
     */
    public int getLabelIndex(){
        return labelIndex;
    }
}
