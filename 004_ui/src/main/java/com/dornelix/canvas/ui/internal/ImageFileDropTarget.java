/*
 * Turns a drop of files onto the canvas into image shapes. acceptDrop checks for the Java
 * file-list flavour and then runs one operation named by getDropMessage. Inside it, getImageFiles
 * picks out the readable image files, createCanvasObject builds one shape per file, each shape is
 * added to the canvas, and a change is posted that selects the new shapes. supportsFlavor and
 * getPreferredDataFlavor both name the file-list flavour, so this handler answers only to file
 * drops.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ImageFileDropTarget extends AbstractCanvasComponentDropTargetHandler {

	@Override
	public boolean acceptDrop(XDropContext dropContext){
		final Transferable	transferable = dropContext.getTransferable();
		final Point			location = dropContext.getLocation();

		if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			target.getCanvasUI().perform(getDropMessage(), new IOperation<Void>(){
				public Void perform(){
					int									ct = 0;
					final List<XCanvasObject>			objects = CollectionUtilities.createArrayList();

					for (File file : getImageFiles(transferable)){
						// Each file is offset from the drop point by 10 pixels more than the last,
						// so files 1 to 4 land 0, 10, 20 and 30 pixels down and right of it.
						Point								fileLocation = new Point(location.x + ct * 10, location.y + ct * 10);
						XCanvasObject						shape = createCanvasObject(fileLocation, file);

						target.getCanvas().addCanvasObject(shape);
						objects.add(shape);
						ct++;
					}

					// Posted after all shapes are added. Redo selects them, passing false as the
					// second argument for the first object and true for every later one. Undo
					// clears the selection.
					new InsignificantChange(){

						public void redo(){
							for (int ct = 0; ct < objects.size(); ct++){
								target.getCanvasUI().select(objects.get(ct), ct > 0, false);
							}
						}

						public void undo(){
							target.getCanvasUI().clearSelection();
						}

					}.post();
					return null;
				}
			});
			// Returns true whenever the file-list flavour is present, even when none of the files
			// is a readable image and nothing is added.
			return true;
		}
		return false;
	}

	@Override
	protected XCanvasObject createCanvasObject(Point location, Object transferData){
		try{
			// Each file becomes a rectangle-type shape whose background is the image. Its bounds
			// start at the drop point and take the image's own size, and the outline is removed
			// and the fill made transparent so only the image shows.
			XShape						shape = (XShape)XShape.cFactory.create();

			shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle"));
			SubxImage						image = SubxImage.fromFile((File)transferData);
			shape.getInterface(IHasBackgroundImage.class).setBackgroundImage(image);
			SubxPoint					pt = SubxPoint.convert(location);

			((XInternalCanvasObject)shape).setObjectBounds(SubxRectangle.convert(pt, image.getSize()));
			shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
			shape.setBackgroundColor(PaintUtilities.cTransparent);
			return shape;			
		} catch (IOException e){
			SoftException.raise("com.dornelix.canvas.ui.internal.CanvasComponent", "While dropping image(s):", e);
		}

		return null;
	}

	@Override
	protected String getDropMessage(){
		return Messages.getString("CanvasComponent_AddImageUndoName");
	}

	public boolean supportsFlavor(DataFlavor flavor){
		return DataFlavor.javaFileListFlavor.match(flavor);
	}

	/**
	 * Returns only the dropped files that SubxImage.canRead accepts, in drop order. It returns an
	 * empty list when the file-list flavour is absent, and any failure fetching the transfer data
	 * is rethrown wrapped in a RuntimeException.
	 */
	private List<File> getImageFiles(Transferable transferable){
		if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			try{
				List<File>							imageFiles = CollectionUtilities.createArrayList();
				List<File>							list;

				list = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);

				for (File file : list){
					if (SubxImage.canRead(file)){
						imageFiles.add(file);
					}
				}
				return imageFiles;
			} catch (Exception e){
				throw new RuntimeException(e);
			}
		}
		return Collections.emptyList();
	}

	@Override
	public DataFlavor getPreferredDataFlavor(){
		return DataFlavor.javaFileListFlavor;
	}

}
