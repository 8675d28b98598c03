/*
 * Wraps a collection of selected canvas objects for one CanvasUI and exposes the editing commands
 * on it: ordering, grouping, delete, clipboard copy, cut and paste, select all or none, nudging,
 * bounds, context menus and drag data. Most queries and actions delegate to the collection. The
 * create methods return new selections on the same canvas and leave this one unchanged, and
 * makeCurrent installs a selection on the canvas. Paste prefers canvas objects from the
 * application clipboard, then text from the system clipboard, then an image. Adaptation lookups
 * try the collection before this object.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.api.XHasSize;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.CanvasObjectFactoryRegistry;
import com.dornelix.canvas.core.iapi.XCanvasObjectCollection;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasSelection;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.canvas.ui.iapi.clipboard.CanvasUIClipboardWriter;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.api.collection.Filter;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.IDataFlavorContributor;
import com.dornelix.general.core.iapi.clipboard.SubxTransferableCollection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.value.XInternalImageManager;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CanvasUISelection extends SubxAdaptableObject implements ContextSource,XInternalCanvasSelection, Cloneable, IDataFlavorContributor {

    /**
     * The selected objects; most can and do methods delegate here, and clone replaces it with a
     * copy.
     */
    protected XCanvasObjectCollection selectedObjects;
    
    /**
     * The owning canvas UI; clones and derived selections share it.
     */
    private CanvasUI canvas;

    public CanvasUISelection(CanvasUI canvas) {
        this(canvas,null);
    }

    public CanvasUISelection(CanvasUI canvas,XCanvasObjectCollection collection) {
        if (collection == null) {
            // Without a supplied collection, an empty one is created for the canvas.
            collection = XCanvasObjectCollection.cFactory.create(canvas.getCanvas());
        }
        this.selectedObjects = collection;
        this.canvas = canvas;

    }

    public void makeCurrent() {
        // The create methods only build new selections; this is how one becomes the canvas's
        // selection.
        canvas.setCanvasSelection(this);
    }

    /* Javadoc copied from interface */
    public boolean isEmpty() {
        if (selectedObjects.size() == 0) {
            return true;
        }
        return false;
    }

    /* Javadoc copied from interface */
    public List<XCanvasObject> getSelectedCanvasObjects() {
        return selectedObjects.getSelectedCanvasObjects();
    }

    
    @Override
    public CanvasUISelection clone() {
    	try {
			// super.clone copies fields shallowly, so the canvas is shared, while the collection
			// is cloned so the clone does not hold the same collection object.
			CanvasUISelection clone =  (CanvasUISelection) super.clone();
			clone.selectedObjects = selectedObjects.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			// Not reached in practice, because this class implements Cloneable; the exception is
			// wrapped as unchecked.
			throw new RuntimeException(e);
		}
    }
    
    
    /* Javadoc copied from interface */
    public CanvasUISelection createViaAddSelected(XCanvasObject selected) {
        // Wraps the collection's derived result in a new selection on the same canvas; this
        // selection is left as it is.
        return new CanvasUISelection(canvas,selectedObjects.createViaAddSelected(selected));
    }

    /* Javadoc copied from interface */
    public CanvasUISelection createViaRemoveSelected(XCanvasObject selected) {
        return new CanvasUISelection(canvas,selectedObjects.createViaRemoveSelected(selected));
    }

    /* Javadoc copied from interface */
    public XInternalCanvasSelection createViaAddingAll(List<? extends XCanvasObject> selected) {
        return new CanvasUISelection(canvas,selectedObjects.createViaAddingAll(selected));
    }

    /* Javadoc copied from interface */
    public XInternalCanvasSelection createByClearing() {
        return new CanvasUISelection(canvas,selectedObjects.createByClearing());
    }

    /* Javadoc copied from interface */
    public boolean isSelected(XCanvasObject object) {
        return selectedObjects.isSelected(object);
    }

    public XInternalCanvasUI getCanvasUI() {
        return canvas;
    }

	/* Javadoc copied from interface */
	public boolean canOrderToBack() {
		return selectedObjects.canOrderToBack();
	}

	/* Javadoc copied from interface */
	public boolean canOrderToFront() {
		return selectedObjects.canOrderToFront();
	}

	/* Javadoc copied from interface */
	public void orderToBack() {
		selectedObjects.orderToBack();
	}

	/* Javadoc copied from interface */
	public void orderToFront() {
		selectedObjects.orderToFront();		
	}
	
	/* Javadoc copied from interface */
	public boolean canGroup() {
		return selectedObjects.canGroup();
	}

	/* Javadoc copied from interface */
	public boolean canUngroup() {
		return selectedObjects.canUngroup();
	}

	/* Javadoc copied from interface */
	public void group() {
		XGroup group = selectedObjects.group();
		// After grouping, the new group is selected on the canvas.
		canvas.select(group,false,false);
	}

	/* Javadoc copied from interface */
	public void ungroup() {
		List<XCanvasObject> objects = selectedObjects.ungroup();
		// The second argument to select is false for the first ungrouped object and true for every
		// later one.
		boolean first = true;
		for (XCanvasObject object: objects) {
			canvas.select(object,!first,false);
			first = false;
		}
	}
    public boolean canCopy() {
        // An empty selection cannot be copied, and every selected object must allow copying within
        // this collection; one refusal denies the copy.
        if (selectedObjects.size() > 0) {
            for (XCanvasObject obj: selectedObjects.getSelectedCanvasObjects()) {
                if (!((XInternalCanvasObject)obj).canCopy(selectedObjects)) {
                    return false;
                }
            }
            return true;
        }
        return false;    
    }

    public boolean canCut() {
        //FIXME consider permissions, remove 'delete'
        if (canCopy() && canDelete()) {
            return true;
        }
        return false;    
    }

    public boolean canDelete() {
        // Deletion is refused while the component is dragging.
        if (canvas.getCanvasComponent().isDragging()) {
            return false;
        }
        if (selectedObjects.canDelete()) {
            return true;
        }        
        return false;    
    }
    

    public boolean canPaste() {
        //TODO add permission for paste
        if (canvas.getCanvas() != null && canvas.getCanvas().canLayout()) {
            if (canvas.getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout) {
                if (canPasteCanvasObjects() || canPasteImage() || canPasteText()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean canSelectAll() {
        if (canvas.getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout) {
            /*
             * Allow Select All so we pass on the command even if the Select ALl
             * button is disabled on the Edit menu. 
             */
            return true;
        }
        return false;
    }

    public boolean canSelectNone() {
        // Only offered when something is selected.
        if (selectedObjects.size() > 0) {
            return true;
        }
        return false;
    }

    public void copy() {
        // Writes the canvas's current selection, which may be a different object from this one, to
        // both the application and system clipboards.
        CanvasUIClipboardWriter clipboard = new CanvasUIClipboardWriter.Selection(canvas.getCanvasSelection());
        clipboard.writeToApplicationClipboard();
        clipboard.writeToSystemClipboard();
    }
    
    public void cut() {
        // Copying runs first so the clipboard holds the objects before they are removed; delete
        // checks canDelete again, so a refused delete leaves only the copy.
        copy();
        delete();
    }
    
    public void delete() {
        if (canDelete()) {
            // The selection is cleared before its objects are deleted.
            canvas.clearSelection();
            selectedObjects.delete();
        }
    }
    
    protected boolean canPasteCanvasObjects() {
        // Canvas objects come from the application clipboard, while images and text come from the
        // system clipboard.
        if (ApplicationClipboard.instance().isTypeAvailable(CanvasUIClipboardWriter.cClipboardCanvasSelection)) {
            return true;
        }
        return false;
    }
    
    protected boolean canPasteImage() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();    
        if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
            return true;
        }
        return false;
    }

    protected boolean canPasteText() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();    
        if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            return true;
        }
        return false;
    }
    
    public void paste() {
        //TODO add permission for paste
        if (canPasteCanvasObjects()) {
            ClipboardCanvas clip = ApplicationClipboard.instance().get(CanvasUIClipboardWriter.cClipboardCanvasSelection);
            getCanvasUI().pasteCanvasObjects(clip,null);
            return;
        } 
        if (canPasteText()) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();    
            String contents;
            try {
                contents = (String) clipboard.getData(DataFlavor.stringFlavor);
                pasteText(contents);
            } catch (UnsupportedFlavorException e) {
                // Clipboard read failures go to SoftException.raise instead of escaping as checked
                // exceptions.
                SoftException.raise(e);
            } catch (IOException e) {
                SoftException.raise(e);
            }
            return;
        }
  
        if (canPasteImage()) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();    
            Object contents;
            try {
                contents = clipboard.getData(DataFlavor.imageFlavor);
                // If there is no image manager, the image is pasted without being registered; with
                // one, each paste registers under a fresh random identifier.
                XInternalImageManager imageManager = canvas.getUIContext().getInterface(XInternalImageManager.class);
                SubxImage image = SubxImage.createImage((Image) contents);
                if (imageManager != null) {
                    imageManager.addFromCanvas(
                            "qtx://InternalImage:" + UUID.randomUUID(), image, true); //$NON-NLS-1$
                }
                pasteImage(image);
            } catch (UnsupportedFlavorException e) {
                SoftException.raise(e);
            } catch (IOException e) {
                SoftException.raise(e);
            }
        } 
    }
    
    private void pasteText(String text) {
        //First see if we have a selection to paste into
        /*
         * FIXME it might be more user friendly to #smartly# determine
         * if the user wants to replace text in a shape with the pasted text
         * 
         */
        boolean didSetText = false;
        // The text replaces the text of every selected text object, not just the first.
        for (XCanvasObject object: selectedObjects.getSelectedCanvasObjects()) {
            if (object instanceof XTextObject) {
                XTextObject textObject = (XTextObject) object;
                textObject.setText(text);
                didSetText = true;
            }           
        }
        //If not, we'll create a text box
        if (!didSetText) {
                        
            //Create a text box
            XTextObject shape = (XTextObject) CanvasObjectFactoryRegistry.instance().getFactory("textBox").create(); //$NON-NLS-1$
            // The new text box is added to the canvas before its size is set.
            canvas.getCanvas().addCanvasObject(shape);
            
            //TODO calculate the font we're likely to get
            Font font = FontPreferences.getDefaultFont();
            
            // The component's graphics supply the font metrics; they are disposed once the height
            // is known.
            Graphics g = canvas.getCanvasComponent().getGraphics();
            FontMetrics metrics = g.getFontMetrics(font);
            shape.setText(text);
            //TODO 200 should afford the user some control
            int width = Math.min(metrics.stringWidth(text),200);
            int height = SubxPlainTextCell.getHeight(g, text, font,width);
            g.dispose();
            XHasSize sizeable = shape.getInterface(XHasSize.class);
            sizeable.setObjectSize(new SubxDimension(width + 4, height + 4));                
        }        
    }

    private void pasteImage(SubxImage image) {
        // A selection that accepts a background image receives it; otherwise a new rectangle shape
        // sized to the image carries it.
        if (selectedObjects.canSetBackgroundImage()) {
            selectedObjects.setBackgroundImage(image);
        } else {
            XShape shape = (XShape) XShape.cFactory.create();
            shape.setShapeType(XShapeTypeRegistry.cInstance.getShapeType("Rectangle")); //$NON-NLS-1$
            shape.setObjectSize(new SubxDimension(image.getWidth(),image.getHeight()));
            
            int halfWidth = image.getWidth() / 2;
            int halfHeight = image.getHeight() / 2;
            // The location is half the image size; for example, a 300x200 image is placed at
            // (150,100).
            shape.setLocation(new SubxPoint(halfWidth,halfHeight));
            canvas.getCanvas().addCanvasObject(shape);
            //Specify transparent to reset default properties
            shape.setBackgroundColor(PaintUtilities.cTransparent);
			IHasBackgroundImage backgroundImage =  shape.getInterface(IHasBackgroundImage.class);
			backgroundImage.setBackgroundImage(image);
        }
    }

    public void selectAll() {        
        if (canSelectAll()) {
            canvas.selectAllObjects();
        }
    }
    
    public void selectNone() {
        if (canSelectNone()) {
            canvas.clearSelection();
        }
    }

    /* Javadoc copied from interface */
    public boolean canNudgeObjects(Direction direction) {
        return selectedObjects.canNudgeObjects(direction);
    }

    /* Javadoc copied from interface */
    public void nudgeObjects(Direction direction,int increment) {
        selectedObjects.nudgeObjects(direction,increment);
    }

    /* Javadoc copied from interface */
    public SubxRectangle getSelectionBounds() {
        // The result is the union of canvas bounds of the selected objects that have a UI,
        // skipping objects without one; an empty rectangle is returned when none contribute.
        SubxRectangle bounds = null;
        for(XCanvasObject object: getSelectedCanvasObjects()) {
            CanvasObjectUI ui = canvas.getObjectUI(object,false);
            if (ui != null) {
                if (bounds == null) {
                    bounds = ui.getCanvasBounds();
                } else {
                    bounds.add(ui.getCanvasBounds());
                }
            }
        }
        if (bounds == null) {
            bounds = new SubxRectangle();
        }
        return bounds;
    }
    
    
    @Override
    public <T> T getInterface(Class<T> clazz) {
    	// The collection answers first, and this object's own adaptations are used only when it
    	// returns null.
    	T t = selectedObjects.getInterface(clazz);
    	if (t == null) {
    		t = super.getInterface(clazz);
    	}
    	return t;
    }
    @Override
    public Set<Class<?>> getAllInterfaces() {
    	//Return interfaces for this selection, plus all common interfaces across canvas objects
    	Set<Class<?>> set = super.getAllInterfaces();
    	// The result is the selection's own interfaces plus those the collection reports.
    	set.addAll(selectedObjects.getAllInterfaces());
    	return set;
    }


	/* Javadoc copied from interface */
	public Component getComponent() {
		return canvas.getCanvasComponent();
	}


	/* Javadoc copied from interface */
    @Override
    public String getContextMenuType() {
        // The menu type depends on interaction mode: "Canvas" in layout mode and
        // "CanvasInteraction" otherwise; getDefaultConfiguration looks up the menu by this type.
        if (((XInternalCanvasObjectUI) getCanvasUI()).getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout) {
            return "Canvas"; //$NON-NLS-1$
        } else {
            return "CanvasInteraction"; //$NON-NLS-1$
        }        
    }

    public MenuConfiguration getDefaultConfiguration() {
        return MenuManager.instance().getConfiguration(getContextMenuType());
    }

	/* Javadoc copied from interface */
	public XCanvasObject findMember(SubxPoint point) {
		return selectedObjects.findMember(point);
	}

	/* Javadoc copied from interface */
	public void contributeTransferables(SubxTransferableCollection transferableCollection) {		
		// Graphics flavors that render this selection are added first.
		CanvasUIClipboardWriter transferable = new CanvasUIClipboardWriter.Selection(this);		
		GraphicsTransferable gt = transferable.makeGraphicsTransferable();		
		for (DataFlavor flavor: gt.getTransferDataFlavors()) {
			transferableCollection.addDataFlavor(flavor, gt);			
		}
		
		
		// Unlike canCopy, which needs every object to be copyable, this keeps only the copyable
		// objects for the canvas objects flavor.
		List<XCanvasObject> selected = CollectionUtilities.filteredList(getSelectedCanvasObjects(), new Filter<XCanvasObject>() {
            public boolean accept(XCanvasObject object) {
                return ((XInternalCanvasObject) object).canCopy(selectedObjects);
            }            
        });
		if (selected.size() > 0) {
			final ClipboardCanvas cc = new ClipboardCanvas(canvas.getCanvas(), selected);
			// Every request for the flavor returns the same ClipboardCanvas, and other flavors are
			// rejected; CanvasObjectDropTarget reads this flavor on drop.
			transferableCollection.addDataFlavor(cCanvasObjectsFlavor, new Transferable(){
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
					if (cCanvasObjectsFlavor.equals(flavor)) {
						return cc;
					}
					throw new UnsupportedFlavorException(flavor);
				}
	
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] {cCanvasObjectsFlavor};
				}
	
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return cCanvasObjectsFlavor.equals(flavor);
				}				
			});
		}	
		// A single selected object that contributes flavors itself adds them as well.
		if (selected.size() == 1 && (selected.get(0) instanceof IDataFlavorContributor)) {
			((IDataFlavorContributor) selected.get(0)).contributeTransferables(transferableCollection);
		}		
	}
	public String getDescription() {
		// An empty selection gives an empty string, one object gives its layout tooltip, and
		// several give the list's toString form, such as "[A, B]".
		if (selectedObjects.size() == 0) {
			return ""; //$NON-NLS-1$
		}
		List<String> names = CollectionUtilities.convertToList(selectedObjects.getSelectedCanvasObjects(), new Converter<XCanvasObject, String>() {
			public String convert(XCanvasObject value) {
				return ((XInternalCanvasObject) value).getLayoutTooltip();
			}
		});
		if (names.size() == 1) {
			return names.get(0);
		}
		return names.toString();
	}
}
