/*
 * States the internal contract of each canvas object: links to its parent and canvas, and scale,
 * translation and rotation applied from the parent. It also covers cache clearing, activation and
 * wiring, and notices before and after bounds and ancestor-transform changes. Further members
 * handle line anchoring, interface lookup at a point, cloning, copying checks and layout
 * permission. HandleType names eight resize-handle positions plus Null, each encoded as two
 * nullable flags.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface XInternalCanvasObject extends XCanvasObject, IHasAnonymousProperties {

	public XInternalCanvas getCanvas();

	public XInternalCanvasParent getParent();

	/**
	 * The check for applyParentScale, taking the same x and y factors.
	 */
	public boolean canApplyScale(double scaleX, double scaleY);

	public void applyParentScale(double scaleX, double scaleY);

	public String getType();

	public XLinePoint getObjectAnchor(SubxPoint location, XLine line);

	public void applyParentTranslation(double dx, double dy);
	public void clearCaches();
	public void setActive(boolean isActive);
	public void activate();
	public void deactivate();
	public void wire();
	public void unwire();
	public Set<Class<?>> getAllInterfaces(SubxPoint searchPoint);
	public <T> T getInterface(Class<T> clazz, SubxPoint searchPoint);
	public void appendDescription(StringBuffer buf, int indent);
	public void boundsWillChange();
	public void boundsDidChange();
	public void ancestorTransformWillChange();
	public void ancestorTransformDidChange();
	public void applyParentRotation(Angle rotation);
	public void setParent(XInternalCanvasParent parent);
	public XInternalCanvasObject clone();
	public List<XInternalCanvasObject> findInverseList(Collection<? extends XCanvasObject> selectedObjects);

	/**
	 * The transform is exposed in parts: location, rotation with its center, and separate x and y
	 * scale factors.
	 */
	public SubxPoint getTransformLocation();
	public Angle getTransformRotation();
	public SubxPoint getTransformRotationCenter();
	public double getTransformScaleX();
	public double getTransformScaleY();

	public boolean canSetObjectBounds();
	public void setObjectBounds(SubxRectangle bounds);

	public boolean canLayout();
	public void assertCanLayout();

	public String getLayoutTooltip();

	public boolean canCopy(XCanvasObjectCollection members);

	public XCanvasObject findCanvasObject(String id);

	public boolean isConstrainAspectRatio();

	public static enum HandleType {
		TopLeft(true, true),
		Top(true, null),
		TopRight(true, false),
		Right(null, false),
		BottomRight(false, false),
		Bottom(false, null),
		BottomLeft(false, true),
		Left(null, true),
		Null(null, null);

		/**
		 * The null test comes first because unboxing a null Boolean would throw
		 * NullPointerException.
		 */
		public boolean isTop() { return ((top != null) && top); }
		public boolean isBottom() { return ((top != null) && !top); }
		public boolean isLeft() { return ((left != null) && left); }
		public boolean isRight() { return ((left != null) && !left); }

		/**
		 * Null marks the middle on that axis. E.g. Top has top=true and left=null, so isTop is
		 * true while isLeft and isRight are both false. Null has both flags null, so all four
		 * tests return false.
		 */
		private Boolean top;
		private Boolean left;

        HandleType(Boolean top, Boolean left) {
			this.top = top;
			this.left = left;
		}
	}

}
