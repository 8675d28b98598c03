/*
 * Turns image data dropped on the canvas into a borderless, transparent rectangle shape whose
 * background is the dropped image. supportsFlavor and getPreferredDataFlavor both name the one
 * image flavor from SubxImageTransferable. getDropMessage supplies the text stored under the
 * SubxImageDropTarget_UndoLabel message key. createCanvasObject builds the shape from the drop
 * point and the transferred image.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.clipboard.SubxImageTransferable;
import com.dornelix.general.core.iapi.util.PaintUtilities;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

/**
 * This drop target supports dropping images as shapes directly onto the canvas.
 */
public class SubxImageDropTarget extends AbstractCanvasComponentDropTargetHandler {
	public boolean supportsFlavor(DataFlavor flavor){
		// Flavors are compared by reference, so only the exact flavor object held by
		// SubxImageTransferable matches; an equal but separate DataFlavor instance gives false.
		if (flavor == SubxImageTransferable.subxImageFlavor)
			return true;
		else
			return false;
	}
	public DataFlavor getPreferredDataFlavor() {
		return SubxImageTransferable.subxImageFlavor;
	}
	protected String getDropMessage(){
		return Messages.getString("SubxImageDropTarget_UndoLabel");
	}
	protected XCanvasObject createCanvasObject(Point dropLocation, Object transferData) {
		XShape shape = (XShape) XShape.cFactory.create();
		shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle"));
		// The cast is unchecked, so transfer data of any other type throws ClassCastException
		// here.
		SubxImage image = (SubxImage) transferData;
		shape.getInterface(IHasBackgroundImage.class).setBackgroundImage(image);
		// The bounds come from the drop point and the image's own size, so the shape shows the
		// image at its natural size rather than a fixed default.
		SubxPoint pt = SubxPoint.convert(dropLocation);
		((XInternalCanvasObject)shape).setObjectBounds(SubxRectangle.convert(pt, image.getSize()));
		// With no outline and a transparent fill, only the background image is visible.
		shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
		shape.setBackgroundColor(PaintUtilities.cTransparent);
		return shape;
	}
}
