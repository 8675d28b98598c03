package com.dornelix.canvas.core.internal;

import com.dornelix.general.core.iapi.print.QPageBreak;

import java.awt.Stroke;

/**
 * Represents soft page breaks in print preview in {@link Canvas} documents.
 */
public class SoftPageBreak extends AbstractCanvasPageBreak {

	/**
	 * Create page break at the given location.
	 * @param location the location of the page break
	 * @param inType the type of the page break, i.e. horizontal or vertical
	 */
	public SoftPageBreak(double location, QPageBreak.Type inType) {
		super(location, inType);
	}

	@Override
	protected String getName() {
		return "Soft";
	}

	@Override
	public Stroke getStroke() {
		// All soft breaks share cSoftStroke, so every physical page boundary is drawn the same
		// way.
		return cSoftStroke;
	}

}
