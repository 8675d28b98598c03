package com.dornelix.general.ui.iapi.clipboard;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.clipboard.AbstractTransferable;
import com.dornelix.general.core.iapi.clipboard.ClipboardCopyContext;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.freehep.graphicsbase.util.export.ExportFileType;
import org.freehep.graphicsio.emf.EMFExportFileType;

public class GraphicsTransferable extends AbstractTransferable implements ClipboardOwner {
	/** Interface for a component that is being copied to the clipboard.*/
	public static interface ClipboardComponent {
		/** Called at the beginning of a clipboard copy operation. Useful for
		 * having the component perform certain operations before a copy to
		 * put it into a "copy" state.
		 */
		void beginClipboardOperation();
		
		/** Called after a clipboard copy operation has finished. Can be used
		 * to put a component back into its original state.
		 */
		void clipboardOperationComplete();
	}

	static {
		// ImageIO finds plugins through the context class loader. The loader is switched to the
		// FreeHEP one and restored even if scanning throws.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(EMFExportFileType.class.getClassLoader());
			ImageIO.scanForPlugins();
		}
		finally {
			Thread.currentThread().setContextClassLoader(cl);
		}
	}
	
	private Component component;

	
    private static final DataFlavor imageFlavor = new DataFlavor("image/x-java-image; class=java.awt.Image", "Image");
    /**
     * This map is static. Types added through any instance change the flavors offered by every
     * instance.
     */
    private static final Map<DataFlavor,Object> types = new HashMap<DataFlavor,Object>();
	private boolean selectedOnly;
	/**
	 * Read once at class load. It decides whether the one- and two-argument constructors install
	 * the platform export types.
	 */
	private static final boolean tryEmf = SystemPropertyUtilities.getBooleanProperty("com.dornelix.general.ui.clipboard.UseEMFWriter", true);

    protected Image cachedImage = null;
	protected JFrame frame;

	/**
	 * For example, a 5000 by 300 component is cut to 2048 by 300.
	 */
	private static final int sMaximumImageDimension = 2048; 	/* Upper bound for the width and height of a component placed in a temporary frame. */
	
	public GraphicsTransferable(Component c) {
		this(c, tryEmf, false);

	}
	
    public GraphicsTransferable(Component c, boolean selectedOnly) {
    	this(c, tryEmf, selectedOnly);
    }
    
    /**
     * Constructor :
     * @param c the component to copy to the clipboard;
     * @param addDefaultAssociations flag to indicate whether default associations should be installed;
     * @param selectedOnly whether only the selected items are copied
     */
    public GraphicsTransferable(Component c, boolean addDefaultAssociations, boolean selectedOnly) { 
    	// The component must be non-null, because every transfer dereferences it.
    	component = c;
    	this.selectedOnly = selectedOnly;

    	// Install the default (graphics) associations.
        if (addDefaultAssociations) {
        	addDefaultFileTypes();
        }
        cachedImage = null;
    }

    /** {@inheritDoc}. */    
	public Object getTransferData0(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException 
	{
		// Records whether this call placed the component in a temporary frame, so cleanup only
		// undoes its own setup.
		boolean begun = false;
		try {
			// Set up the context so certain components can behave differently
			// depending on whether we are copying only selected items or everything.
			ClipboardCopyContext.beginClipboardCopy(selectedOnly);

			// If the component is not being displayed, do a beginCopy()
			// to put it in a frame so it can be rendered.
			if (component.getParent() == null) {
				beginCopy();
				begun = true;
			}
			
			// Supply the printed image of the component and cache it locally
			if (dataFlavor.match(imageFlavor)) {
				
				// Create the image on the event dispatch thread.  The cachedImage
				// check enforces only one conversion per copy operation.
				if (cachedImage == null) {

					// The image is read straight after this call, so it is filled in only if the
					// runnable has finished by then.
					UIUtilities.invokeInEventDispatchThread(new Runnable() {
						public void run() {
							// Neither createImage nor the constructor below accepts a zero width or
							// height, so each side is at least one pixel.
							int width = Math.max(1, component.getWidth());
							int height = Math.max(1, component.getHeight());
							cachedImage = component.createImage(width, height);

							if (cachedImage == null) {
								cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
							}

							try {
								SubxPrintContext.beginPrinting(); // Make sure the SubxPrintContext is in "printing" state...

								Graphics g = cachedImage.getGraphics();
								component.print(g);
								g.dispose();
							}
							finally {
								// Printing state is reset even if print throws.
								SubxPrintContext.endPrinting();
							}													
						}
					});
				}
				
				// The cache is cleared only by copyComplete. For a component that already has a
				// parent, later requests keep returning this same image.
				return cachedImage;
			}
	
			ExportFileType type = (ExportFileType) types.get(dataFlavor);
			if (type != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					// The whole export is written to memory, with the component passed as both the
					// source and the parent.
					type.exportToFile(out, component, component, new Properties(), "Tabulon");
				}
				
				/* Catch NullPointerException potentially arising from EMFGraphics2D. */
				catch (NullPointerException npe) {
					// Both failures reach the clipboard caller as an IOException with no message.
					// The cause is only logged.
					final Logger logger = Logger.getLogger("com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable");
					logger.log(Level.SEVERE, "NullPointerException in EMFGraphics2D logged in ", npe);
					throw new IOException();
				}
				
				/* Catch ArrayIndexOutOfBounds exception raised in FreeHEP. */
				 catch (ArrayIndexOutOfBoundsException e) {
					 SoftException.raise("com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable", "QM-9336, ArrayIndexOutOfBounds in FreeHEP", e);
					 throw new IOException();
				 }
				
				out.close();
				// The bytes are copied out, so the stream stays valid after the temporary frame is
				// removed.
				return new ByteArrayInputStream(out.toByteArray());
			}
		}
		finally {
			if (begun) {
				copyComplete();
			}
			ClipboardCopyContext.endClipboardCopy();
		}
		// Reached when no export type matches. Cleanup has already run in the finally block.
		throw new UnsupportedFlavorException(dataFlavor);
	}

    /** Called before a copy providing an opportunity for the component to enter a
     * "copying" state.
     * Also creates a frame and installs the component being copied if the component is not
     * currently being displayed
     */
	public void beginCopy() {
		if (component instanceof ClipboardComponent) {
			((ClipboardComponent)component).beginClipboardOperation();
		}

		// frame is set only here, and copyComplete uses it to decide whether there is a frame to
		// tear down.
		if (component.getParent() == null) {
			UIUtilities.invokeInEventDispatchThread(
			new Runnable() {
				public void run() {
					frame = new JFrame();
					frame.setUndecorated(true);
					frame.getContentPane().add(component);
					frame.setBackground(Color.white);
					// Packing sizes the component to its preferred size before the clamp below.
					frame.pack();

					// Call pack() a second time.
					frame.pack();
					
					/* Limit the size of very large components. */
					Dimension d = component.getSize(); 
					
					d.height = Math.min(sMaximumImageDimension, d.height);
					d.width = Math.min(sMaximumImageDimension, d.width);
						
					component.setSize(d);
				}
				
			});
		}
	}
	
	/** Called after the copy to the clipboard completes. Reverses any steps
	 * taken in beginCopy.
	 */
	public void copyComplete() {
		if (frame != null) {
			UIUtilities.invokeInEventDispatchThread(
			new Runnable() {
				public void run() {
					// Removing the component clears its parent, so the next copy sees getParent()
					// == null again.
					frame.getContentPane().remove(component);
					frame.dispose();
					frame = null;
				}
			});
		}
		// Forces the next copy to render a fresh image.
		cachedImage = null;

		if (component instanceof ClipboardComponent) {
			((ClipboardComponent)component).clipboardOperationComplete();
		}
	}
	
    public static DataFlavor[] getSupportedFlavors() {
    	// One extra slot is kept for the image flavor. toArray writes null just past the keys, and
    	// the next lines overwrite that slot.
    	DataFlavor [] result = new DataFlavor[types.size() + 1];
    	types.keySet().toArray(result);
		result[types.size()] = imageFlavor;
    	return result;
    }
    
    public static boolean supportsFlavor(DataFlavor f) {
    	if (f.match(imageFlavor)) {
    		return true;
    	}
    	// Registered flavors must be equal to a key. The image flavor only needs to match.
    	if (types.containsKey(f)) {
    		return true;
    	}
		return false;
    }

	public DataFlavor[] getTransferDataFlavors() {
		return getSupportedFlavors();
	}

	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
		return supportsFlavor(dataFlavor);
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable transferable) {
	}
	
	public void addExportFileType(DataFlavor f, ExportFileType eft) {
		types.put(f, eft);
	}
	
	public void addDefaultFileTypes() {
        try {
			if (Platform.isWindows()) {
		    	DataFlavor flavorEnhanceMetafile = new DataFlavor("image/emf", "Enhanced Meta File");
		    	SystemFlavorMap map = (SystemFlavorMap)(SystemFlavorMap.getDefaultFlavorMap());
		    	// Links the MIME flavor to the native clipboard format, so the system clipboard
		    	// can carry the bytes.
		    	map.addUnencodedNativeForFlavor(flavorEnhanceMetafile, "ENHMETAFILE");
		        ExportFileType type = new EMFExportFileType();
		        addExportFileType(flavorEnhanceMetafile, type);
	        }
			else if (Platform.isOSX()) {
		    	SystemFlavorMap map = (SystemFlavorMap)(SystemFlavorMap.getDefaultFlavorMap());
		    	DataFlavor flavorPDF = new DataFlavor("application/pdf", "Portable Document Format");
		    	map.addUnencodedNativeForFlavor(flavorPDF, "Apple PDF pasteboard type");
				ExportFileType type = new ClipboardPDFExportType();
				addExportFileType(flavorPDF, type);
			}
	    } catch (Throwable e) {
	    	System.err.println("Unable to install EMF flavor (this is expected if not using JDK 1.4)");
	    }
	}
}
