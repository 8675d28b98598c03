/*
 * Pairs a label shape and its index with the axis that the label belongs to.
 */
package com.sytalin.chart.ui.api;

import com.sytalin.chart.core.api.AxisIdentifier;

import java.awt.Shape;

public class AxisLabelShapeWrapper extends LabelShapeWrapper {
	private AxisIdentifier axisId;

	public AxisLabelShapeWrapper(Shape shape, int labelIndex, AxisIdentifier axisId) {
		// The argument order is swapped here: this constructor takes the shape first, while the
		// parent takes the index first.
		super(labelIndex, shape);
		this.axisId = axisId;
	}

	public AxisIdentifier getAxisId() {
		return axisId;
	}
}
