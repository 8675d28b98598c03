package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.awt.Paint;

/**
 * An abstract IHandle that represents something that can be dragged left/right or up/down.
 */
public abstract class DragBarControlHandle implements IHandle {
	/**
	 * Not serialized. Every constructor sets it to the object cast to XInternalCanvasObject, which
	 * throws for any other object.
	 */
	protected transient XInternalCanvasObject owner;
	
	public static enum Orientation {
		HORIZONTAL, VERTICAL
	}

	protected Orientation orientation;
	protected double value;
	
	protected int leadingOverhang;
	protected int trailingOverhang;

	/**
	 * Creates a drag bar handle.
	 * @param object the object this handle is on
	 * @param orientation whether the handle lies horizontally or vertically
	 * @param initialValue the initial value on the drag bar
	 */
	public DragBarControlHandle(final XCanvasObject object, Orientation orientation, double initialValue) {
		// Zero overhang on both sides.
		this(object, orientation, 0, 0, initialValue);
	}
	
	/**
	 * Creates a drag bar handle with the specified leading and trailing overhangs.
	 * @param object the object this handle is on
	 * @param orientation whether the handle lies horizontally or vertically
	 * @param leadingOverhang amount of overhang on leading side
	 * @param trailingOverhang amount of overhang on trailing side
	 * @param initialValue the initial value on the drag bar
	 */
	public DragBarControlHandle(final XCanvasObject object, Orientation orientation, int leadingOverhang, int trailingOverhang, double initialValue) {
		this.owner = (XInternalCanvasObject) object;
		this.orientation = orientation;
		this.leadingOverhang = leadingOverhang;
		this.trailingOverhang = trailingOverhang;
		this.value = initialValue;
	}

	public XInternalCanvasObject getOwner() {
		return owner;
	}

	/**
	 * The base handle has no fill, no shape and sits at the object origin; subclasses supply the
	 * geometry.
	 */
	public Paint getFillPaint() {
		return null;
	}

	public Color getStrokeColor() {
		return ColorUtilities.cSecondaryGradientEndColor;
	}

	public SubxPoint getObjectLocation() {
		return new SubxPoint();
	}
	
	public ISubxShape getObjectShape() {
		return null;
	}
	
	public boolean isShowHandle() {
		return true;
	}

	public Orientation getOrientation() {
		return orientation;
	}
	
	public double getValue() {
		return value;
	}
	/**
	 * Stored as given, with no range check and no notification.
	 */
	public void setValue(double value) {
		this.value = value;
	}

	public int getLeadingOverhang() {
		return leadingOverhang;
	}
	public int getTrailingOverhang() {
		return trailingOverhang;
	}

}
