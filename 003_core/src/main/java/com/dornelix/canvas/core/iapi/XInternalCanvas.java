/*
 * States the internal contract of the canvas, joining the public canvas with the internal parent,
 * bindable properties and page-break support. It declares property descriptors for the effective
 * fill and background image, and for seven alignment and snap switches that each have a setter and
 * getter. Listener adds callbacks for layering, shadow, page-break and object-property changes.
 * The remaining members cover lookup by point or id, shadow, cloning, simple line and shape
 * creation, the canvas environment, pasting from a clipboard canvas and layout permission.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.print.IHasQPageBreaks;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.property.XBindingContext;

import java.util.List;

/**
 * Internal interface for the Canvas class.
 *
 */
public interface XInternalCanvas extends
		XCanvas,
		XInternalCanvasParent,
		IHasBindableProperties,
		IHasQPageBreaks {

	/**
	 * Factory bound to the Canvas class through GenericFactory, so callers obtain canvases without
	 * naming the implementation.
	 */
	public static final IFactory<XInternalCanvas> cFactory = new GenericFactory(Canvas.class);

	/**
	 * Lookup key string; it names a different package than this interface, so it cannot be derived
	 * from the class name.
	 */
	public static final String cCanvasContextKey = "com.dornelix.draw.core.Canvas";

	/**
	 * Descriptor names match the getters declared below: effectiveFill with getEffectiveFill, and
	 * effectiveBackgroundImage with getEffectiveBackgroundImage.
	 */
	public static final XProperty<XInternalCanvas, SubxPaint> effectiveFill =
			XProperty.cFactory.create(XInternalCanvas.class, "effectiveFill", SubxPaint.class);
	public static final XProperty<XInternalCanvas, IHasBackgroundImage.Single> effectiveBackgroundImage =
			XProperty.cFactory.create(XInternalCanvas.class, "effectiveBackgroundImage", IHasBackgroundImage.Single.class);

	/**
	 * Seven switches, one per alignment or snap mode, each paired with a set method and an is
	 * method below. The descriptors are typed Boolean while the accessors use primitive boolean.
	 */
	public static final XProperty<XInternalCanvas, Boolean> horizontalAlignmentOn =
			XProperty.cFactory.create(XInternalCanvas.class, "horizontalAlignmentOn", Boolean.class);
	public static final XProperty<XInternalCanvas, Boolean> verticalAlignmentOn =
			XProperty.cFactory.create(XInternalCanvas.class, "verticalAlignmentOn", Boolean.class);
	public static final XProperty<XInternalCanvas, Boolean> pointSnapOn =
			XProperty.cFactory.create(XInternalCanvas.class, "pointSnapOn", Boolean.class);
	public static final XProperty<XInternalCanvas, Boolean> specialSnapOn =
			XProperty.cFactory.create(XInternalCanvas.class, "specialSnapOn", Boolean.class);
	public static final XProperty<XInternalCanvas, Boolean> gridSnapOn =
			XProperty.cFactory.create(XInternalCanvas.class, "gridSnapOn", Boolean.class);
	public static final XProperty<XInternalCanvas, Boolean> gapSnapOn =
			XProperty.cFactory.create(XInternalCanvas.class, "gapSnapOn", Boolean.class);
	public static final XProperty<XInternalCanvas, Boolean> lineSnapOn =
			XProperty.cFactory.create(XInternalCanvas.class, "lineSnapOn", Boolean.class);

	/**
	 * canvasObjectLayered carries the object's old and new index, so a subscriber can tell how far
	 * it moved in the layer order.
	 */
	public static interface Listener extends XCanvas.Listener {
		public void canvasObjectLayered(XInternalCanvas sender, XCanvasObject object, int oldIndex, int newIndex);
		public void canvasShadowChanged(XInternalCanvas sender);
		public void canvasPageBreaksChanged(XInternalCanvas sender);
		public void canvasObjectPropertyChanged(XInternalCanvas sender, XCanvasObject object);
	}
	/**
	 * Gives empty bodies for the four added callbacks.
	 */
	public static class ListenerAdapter extends XCanvas.ListenerAdapter implements XInternalCanvas.Listener {

		public void canvasObjectLayered(XInternalCanvas sender, XCanvasObject object, int oldIndex, int newIndex) {
		}

		public void canvasObjectPropertyChanged(XInternalCanvas sender, XCanvasObject object) {
		}

		public void canvasShadowChanged(XInternalCanvas sender) {
		}

		public void canvasPageBreaksChanged(XInternalCanvas sender) {
		}

	}

	public SubxPaint getEffectiveFill();
	public IHasBackgroundImage.Single getEffectiveBackgroundImage();

	public void setHorizontalAlignmentOn(boolean alignOn);
	public boolean isHorizontalAlignmentOn();

	public void setVerticalAlignmentOn(boolean alignOn);
	public boolean isVerticalAlignmentOn();

	public void setPointSnapOn(boolean snapOn);
	public boolean isPointSnapOn();

	public void setSpecialSnapOn(boolean snapOn);
	public boolean isSpecialSnapOn();

	public void setGridSnapOn(boolean snapOn);
	public boolean isGridSnapOn();

	public void setGapSnapOn(boolean snapOn);
	public boolean isGapSnapOn();

	public void setLineSnapOn(boolean snapOn);
	public boolean isLineSnapOn();

	public void notifyPropertyChanged(XCanvasObject object);

	public XCanvasObject findMember(SubxPoint pt);
	/**
	 * Same lookup by point as findMember, except that exclude is not returned.
	 */
	public XCanvasObject findOtherMember(SubxPoint pt, XCanvasObject exclude);
	public XCanvasObject findCanvasObjectById(String id);
	public boolean isBelow(XCanvasObject first, XCanvasObject last);
	public SubxRectangle getMinimumBoundingRect();
	public boolean canSetHasShadow();
	public void setHasShadow(boolean hasShadow);
	public boolean hasShadow();

	public XInternalCanvas clone();

	/**
	 * Takes coordinates as two parallel int arrays, one entry per vertex in each, so xPoints and
	 * yPoints must have the same length.
	 */
	public XCanvasObject createLine(int[] xPoints, int[] yPoints);
	public XCanvasObject createShape(String type, int x, int y, int width, int height);

	/**
	 * The environment supplies document managers, paste filtering, interaction and layout checks,
	 * and default background settings, as declared by XCanvasEnvironment.
	 */
	public void setCanvasEnvironment(XCanvasEnvironment env);
	public XDocumentManager createDocumentManager();

	public IFindable getFindVisitor(String searchText);

	public XCanvasEnvironment getCanvasEnvironment();

	/**
	 * Takes objects from sourceClipboard into destParent at destPoint and returns the resulting
	 * objects as a list.
	 */
	public List<XCanvasObject> pasteCanvasObjects(ClipboardCanvas sourceClipboard, XCanvasParent destParent,
                                                  SubxPoint destPoint);

	public XBindingContext getBindings();

	/**
	 * Per XCanvasEnvironment, the environment's form of this check throws when layout is not
	 * permitted.
	 */
	public void assertCanLayout();

}
