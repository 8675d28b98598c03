package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.iapi.Canvas;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.print.AbstractPageBreaks;
import com.dornelix.general.core.iapi.print.QPageBreak;

import java.util.ArrayList;
import java.util.List;

/**
 * PageBreaks knows where the page breaks associated with a single canvas are located.
 * Hard page breaks represent the page boundaries that users can adjust. Soft page breaks
 * represent physical page boundaries.
 */
public class PageBreaks extends AbstractPageBreaks {

	/**
	 * The owner is the canvas for which the page breaks are organized.
	 */
	protected Canvas owner;

	/**
	 * Create new page breaks for the canvas specified.
	 * @param inCanvas owner of the page breaks
	 * @param type specifies whether the page breaks are horizontal or vertical
	 */
	public PageBreaks(Canvas inCanvas, QPageBreak.Type type) {
		super(type);
		owner = inCanvas;
	}

	public void setOwner(Canvas inOwner) {
		owner = inOwner;
	}

	@Override
	protected double getMaxSize() {
		// Horizontal breaks run up to the right edge of the canvas bounds, and vertical breaks up
		// to the bottom edge.
		SubxRectangle size = owner.getCanvasBounds();
		if (type == QPageBreak.Type.Horizontal) {
			return size.getMaxX();
		} else {
			return size.getMaxY();
		}
	}

	@Override
	protected QPageBreak createHardPageBreak(double loc) {
		return new HardPageBreak(loc, type);
	}

	@Override
	protected QPageBreak createSoftPageBreak(double loc) {
		return new SoftPageBreak(loc, type);
	}

	/**
	 * In contrast to the method {@link AbstractPageBreaks#getHardBreaks()}
	 * the last hard break is not returned.
	 */
	public List<Double> getHardBreaks() {
		// Works on a copy, so hardBreaks itself keeps its last entry. With no hard breaks,
		// remove(-1) throws IndexOutOfBoundsException.
		List<Double> ret = new ArrayList<Double>(hardBreaks);
		ret.remove(ret.size() - 1);
		return ret;
	}

	@Override
	public PageBreaks clone() {
		PageBreaks ret = (PageBreaks) super.clone();
		// The clone is detached from the canvas. setOwner must be called before getMaxSize is
		// used, or getMaxSize throws NullPointerException.
		ret.owner = null;
		return ret;
	}

}
