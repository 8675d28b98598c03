/*
 * Couples a label's shape with its index in the label list.
 */
package com.sytalin.chart.ui.api;

import java.awt.Rectangle;
import java.awt.Shape;

public class LabelShapeWrapper {

	private final Shape shape;
	private final int labelIndex;

	public LabelShapeWrapper(int index, Shape shape) {
		this.labelIndex = index;
		this.shape = shape;		
	}
	
	public Shape getShape() {
		// A null shape yields a new empty Rectangle on every call, so callers never receive null.
		if (shape != null) return shape;
		else return new Rectangle();
	}

	public int getLabelIndex() {
		return labelIndex;
	}
}
