/*
 * Turns Java file-list drops on a canvas into image shapes. Each readable image file becomes a
 * rectangle with no line and a transparent fill, showing the image at its own size. acceptDrop
 * runs all insertions as one operation labelled by getDropMessage and spaces the shapes diagonally
 * from the drop point. It then posts an insignificant change that selects the new shapes on redo
 * and clears the selection on undo. getImageFiles filters the dropped files, and
 * createCanvasObject builds each shape.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.ui.iapi.AbstractCanvasComponentDropTargetHandler;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.dnd.XDropContext;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Collections;
import java.util.List;

public class ImageFileDropTarget extends AbstractCanvasComponentDropTargetHandler {

    @Override
    public boolean acceptDrop(final XDropContext dropContext) {
        final Transferable transferable = dropContext.getTransferable();
        final Point location = dropContext.getLocation();
        
        // Without a file list, nothing is performed and false is returned. A file list with no
        // readable images still returns true and adds no shapes.
        if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

            target.getCanvasUI().perform(getDropMessage(), new IOperation<Void>() {
                @Override
                public Void perform() {
                    // Counts the shapes added so far and sets each new shape's diagonal offset.
                    int ct = 0;
                    // Collects the new shapes so the selection change posted below can select all
                    // of them.
                    final List<XCanvasObject> objects = CollectionUtilities.createArrayList();
                    
                    for (File file : getImageFiles(transferable)) {
                        // Each shape is offset from the drop point by 10 more than the last: the
                        // first four shapes land at +0, +10, +20 and +30 from the drop point.
                        XCanvasObject shape = createCanvasObject(new Point(location.x + ct * 10, location.y + ct * 10), file);
                        target.getCanvas().addCanvasObject(shape);
                        objects.add(shape);
                        ct++;
                    }
                    
                    // redo selects the shapes in the order they were added. The second argument to
                    // select is false only for the first shape and true for every later one. undo
                    // clears the canvas selection.
                    new InsignificantChange() {
                        @Override
                        public void redo() {
                            for (int ct = 0; ct < objects.size(); ct++) {
                                target.getCanvasUI().select(objects.get(ct), ct > 0, false);
                            }
                        }

                        @Override
                        public void undo() {
                            target.getCanvasUI().clearSelection();
                        }
                    }.post();
                    
                    return null;
                }
            });
            
            return true;
        }

        return false;
    }

    /**
     * transferData must be a File, because it is cast without a check. The absolute path gets the
     * registered file-protocol prefix before it is passed to the image manager. The image's size
     * sets the shape's width and height, and the given location sets its corner.
     */
    protected XCanvasObject createCanvasObject(Point location, Object transferData) {
        QModelDocumentFrame mf = ActionUtilities.getModelFrame(target.getCanvasUI());
        XImageManager imageManager = XImageManager.cFactory.getInstance(mf.getModelDocument());

        File file = (File) transferData;
        String filePath = HtmlHandler.addProtocolPrefix(
                ProtocolRegistry.instance().getFileProtocol(),
                file.getAbsolutePath());

        SubxImage image = imageManager.getImage(filePath, true);
        XShape shape = XShape.cFactory.create();
        shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle")); //$NON-NLS-1$
        (shape.getInterface(IHasBackgroundImage.class)).setBackgroundImage(image);

        SubxPoint pt = SubxPoint.convert(location);
        ((XInternalCanvasObject) shape).setObjectBounds(SubxRectangle.convert(pt, image.getSize()));
        shape.setLinePattern(XLineStyle.LinePattern.cNoLine);
        shape.setBackgroundColor(PaintUtilities.cTransparent);

        return shape;
    }

    /**
     * The label is looked up by key from this package's message bundle.
     */
    protected String getDropMessage() {
        return Messages.getString("ImageFileDropTarget_UndoLabel"); //$NON-NLS-1$
    }

    /**
     * This handler offers only the Java file-list flavor. supportsFlavor and
     * getPreferredDataFlavor agree on it.
     */
    @Override
    public boolean supportsFlavor(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.match(flavor);
    }

    /**
     * Keeps only the files that SubxImage.canRead accepts, in their dropped order. Any failure
     * while reading the transfer data is rethrown as a RuntimeException, which ends the drop
     * operation.
     */
    private List<File> getImageFiles(Transferable transferable) {
        if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                List<File> imageFiles = CollectionUtilities.createArrayList();
                List<File> list = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                for (File file : list) {
                    if (SubxImage.canRead(file)) {
                        imageFiles.add(file);
                    }
                }
                return imageFiles;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // acceptDrop checks the flavor before calling this method, so this empty result is reached
        // only by other callers.
        return Collections.emptyList();
    }

    @Override
    public DataFlavor getPreferredDataFlavor() {
        return DataFlavor.javaFileListFlavor;
    }
}
