/*
 * Lets the user pick an image and place it on a canvas as a picture shape. performAction opens an
 * image dialog only when the context offers a canvas component. A chosen image is handed to a
 * creation tool that becomes the canvas's current tool, and that tool's createObject builds the
 * shape later. The action is enabled only in canvas layout mode on a canvas that allows layout. It
 * runs synchronously and outside a transaction.
 */
package com.sytalin.presentation.ui.internal.actions;

import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalShape;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasComponent.InteractionMode;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.tools.AbstractObjectCreationTool;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasBackgroundImage.ImageType;
import com.dornelix.general.core.api.style.XLineStyle.LinePattern;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.swing.ImageDialog;

public class InsertPictureAction extends AbstractContextAction {
    /**
     * Creation tool that holds one chosen image and builds a rectangle that shows it.
     */
    public static class InsertPictureTool extends AbstractObjectCreationTool {
		protected SubxImage image;
		protected InsertPictureTool(XCanvasParentUI inParentUI, SubxImage image) {
			super(inParentUI);
			this.image = image;
		}
		
		/**
		 * Builds a Rectangle shape with the held image as a scaled background and sized from the
		 * image's own size. It has no outline and a transparent fill, so only the picture shows.
		 * The aspect ratio is locked so later resizing keeps the picture's proportions.
		 */
		protected XInternalCanvasObject createObject() {
			XInternalShape shape = XInternalShape.cFactory.create();
			shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle"));
			IHasBackgroundImage imageShape = shape.getInterface(IHasBackgroundImage.class);
			imageShape.setBackgroundImage(image);
			imageShape.setImageType(ImageType.Scaled);
			shape.setObjectSize(SubxDimension.convert(image.getSize()));
			shape.setLinePattern(LinePattern.cNoLine);
			shape.setBackgroundColor(PaintUtilities.cTransparent);
			shape.setConstrainAspectRatio(true);
			return shape;
		}

        /**
         * Reports this tool as not resizable to the base creation tool; the object's size comes
         * from the image in createObject.
         */
        protected boolean isResizable() {
            return false;
        }

		/**
		 * Localized name of the undoable insert operation.
		 */
		protected String getOperationName() {
			return Messages.getString("InsertPictureAction_UndoName"); //$NON-NLS-1$
		}
	}

	public void performAction(IActionContext inActionContext, XActionEvent inActionEvent) {
		XCanvasComponent canvas = inActionContext.getInterface(XCanvasComponent.class);
        if (canvas != null) {
            try {
                // Passing null means no image is preselected. Cancelling the dialog throws
                // OperationCanceledException, caught below, and a null result also ends the action
                // with no change.
                SubxImage img = ImageDialog.showImgDialog(canvas.getComponent(), (SubxImage) null);
                if (img != null) {
                	createShape(canvas, img);
                }
            } catch (OperationCanceledException ex) {
                // this is a legitimate choice for the user
            }
        }
	}

	protected void createShape(XCanvasComponent canvas, SubxImage img) {
		// No shape exists yet here; the installed tool creates it through createObject.
		canvas.setCurrentTool(new InsertPictureTool(canvas.getCanvasUI(), img), false);
	}
	
	@Override
	protected boolean isEnabled(IActionContext inActionContext) {
		XCanvasComponent canvasComponent = inActionContext.getInterface(XCanvasComponent.class);
		// Enabled only when the base check passes and the context has a canvas component with a
		// canvas. That component must be in CanvasLayout mode, and the canvas must allow layout.
		if (super.isEnabled(inActionContext) && (canvasComponent != null)
				&& (canvasComponent.getCanvas() != null)
				&& (canvasComponent.getInteractionMode() == InteractionMode.CanvasLayout)
				&& (canvasComponent.getCanvas().canLayout())) {
			return true;
		}
		return false;
	}

	public boolean runSynchronously() {
		return true;
	}

    public boolean runInTransaction() {
        return false;
    }
}
