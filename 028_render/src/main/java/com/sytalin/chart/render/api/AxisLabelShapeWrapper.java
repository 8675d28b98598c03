package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.AxisIdentifier;

import java.awt.Shape;

/**
 * Wraps a shape that represents an axis label or an axis title. In addition to the Shape, this
 * class also captures an axis identifier and a label index. The axis identifier identifies the
 * axis along which the label is laid out. The label index is typically the index (within the data
 * source for the chart) of the item to which the shape is rendered.
 */
public class AxisLabelShapeWrapper extends LabelShapeWrapper {
    /**
     * No method here changes the axis after construction, and a null axis is accepted without a
     * check.
     */
    private AxisIdentifier axisId;

    /**
     * Creates an axis label shape wrapper.
     *
     * @param shape The actual shape.
     * @param labelIndex The index of the object to which the shape is rendered.
     * @param axisId Axis identifier that the shape is laid out along.
     */
    public AxisLabelShapeWrapper(Shape shape, int labelIndex, AxisIdentifier axisId) {
        // The superclass takes the index first, the reverse of this constructor's order. A null
        // shape is kept as given and becomes an empty rectangle only when read.
        super(labelIndex, shape);
        this.axisId = axisId;
    }


    /**
     * Gets the axis identifier associated with this shape.
     *
     * @return The axis identifier associated with this shape.
     */
    public AxisIdentifier getAxisId() {
        return axisId;
    }
}
