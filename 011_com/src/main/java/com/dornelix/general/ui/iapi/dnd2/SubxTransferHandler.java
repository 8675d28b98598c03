package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A {@link TransferHandler} subclass that is meant to work with the
 * SubX-specific classes. This class plugs into the Swing TransferHandler
 * class but mainly acts a wrapper for the SubX-specific classes that ultimately
 * do the work.
 */
public class SubxTransferHandler extends TransferHandler {

	/**
	 * A single recognizer is shared by all handlers; it is created on the first accepted drag and
	 * then reused.
	 */
	static private SubxSwingDragGestureRecognizer recognizer = null;
	
	private DragSourceListener listener;
	/**
	 * Starts at (0,0) and is recomputed at each exportAsDrag.
	 */
	private Point imageOffset = new Point(0, 0);
	

	static {
		// Runs once when the class loads, before any handler exists.
		if ( ! Platform.isOSX() ) {
			// Make sure the drag image manager is initialized on platforms other than OS X
			DragImageManager.instance();
		}
	}
	

	/**
	 * Creates a transfer handler subclass that is used as an interface between
	 * SubX and Swing-standard drag-n-drop methodology. By creating a new instance
	 * of this class, you are setting a TransferHandler for the component. The 
	 * component is expected to represent a class that implements IDragSource.
	 */
	public SubxTransferHandler() {
		this(null);
	}
	
	
	/**
	 * Creates a transfer handler subclass that is used as an interface between
	 * SubX and Swing-standard drag-n-drop methodology. By creating a new instance
	 * of this class, you are setting a TransferHandler for the component. The 
	 * component is expected to represent a class that implements IDragSource.
	 * <br>
	 * Creates a TransferHandler with the specified listener added to be a member
	 * of the invoked DragSource.
	 */
	public SubxTransferHandler(DragSourceListener listener) {
		// Without a listener, no wrapper is registered with the drag source.
		if (listener != null) {
			this.listener = new DragListenerWrapper(listener);
		}
	}
	

	/**
	 * Starts a dragging operation using the existing data transfer 
	 * mechanisms. Does nothing but finish the export when the event or
	 * action is not suitable for a drag or the environment is headless.
	 */
	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int srcAction) {
		// Computed first so getImageOffset is current when dragGestureRecognized reads it.
		imageOffset = computeImageOffset(comp, e);
		int srcActions = getSourceActions(comp);

		// only mouse events with valid actions can trigger a drag
		if (!(e instanceof MouseEvent) || 
		    (srcAction != COPY && srcAction != MOVE && srcAction != LINK) ||
		    (srcActions & srcAction) == 0) {

		    // For example, with source actions COPY_OR_MOVE (3) and LINK requested, 3 & LINK = 0,
		    // so no drag starts.
		    srcAction = NONE;
		}

		if (srcAction != NONE && !GraphicsEnvironment.isHeadless()) {
		    if (recognizer == null) {
			recognizer = new SubxSwingDragGestureRecognizer(new SubxDragHandler());
		    }
		    // Added to the default drag source only when a drag gesture is fired.
		    if (listener != null) {
			// the wrapper removes itself from the drag source when the drag ends
			DragSource.getDefaultDragSource().addDragSourceListener(listener);
		    }
		    recognizer.gestured(comp, (MouseEvent)e, srcActions, srcAction);
		} else {
		    // A rejected or headless export still calls exportDone with NONE so completion
		    // handling always runs.
		    exportDone(comp, null, NONE);
		}
	}

	
	/**
	 * Returns the drag image for Swing DnD; no drag image is used.
	 */
	@Override
	public Image getDragImage() {
		return null;
	}
	
	
	/**
	 * Computes the location on the drag image tied to the initial mouse location.
	 * Always returns a Point(0,0) here.
	 */
	protected Point computeImageOffset(JComponent c, InputEvent e) {
		return new Point(0, 0);
	}
	
	
	/**
	 * The location on the drag image tied to the initial mouse location.
	 */
	public Point getImageOffset() {
		return imageOffset;
	}


	
	/*
	 * Forwards drag source events to the wrapped listener and detaches itself
	 * from the drag source once the drag has ended.
	 */
	private static class DragListenerWrapper implements DragSourceListener {

		private DragSourceListener	target;
		
		DragListenerWrapper(DragSourceListener listener) {
			this.target = listener;
		}

		
		public void dragDropEnd(DragSourceDropEvent dsde) {
			target.dragDropEnd(dsde);
			// Removed after forwarding, so each added wrapper is notified of one drag end only.
			dsde.getDragSourceContext().getDragSource().removeDragSourceListener(this);
		}
		
		
		public void dragEnter(DragSourceDragEvent dsde) {
			target.dragEnter(dsde);
		}
		

		public void dragExit(DragSourceEvent dse) {
			target.dragExit(dse);
		}

		
		public void dragOver(DragSourceDragEvent dsde) {
			target.dragOver(dsde);
		}
		
		
		public void dropActionChanged(DragSourceDragEvent dsde) {
			target.dropActionChanged(dsde);
		}
		
	};

	// Starts the drag when a gesture is recognized and finishes the export when the drag ends
	private static class SubxDragHandler implements DragGestureListener, DragSourceListener {

		private final static String	sLoggerName = "com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler"; 
		private boolean scrolls;

		/**
		 * Sets up this object to be notified when a drag gesture occurs.  
		 * This occurs whenever the drag started via
		 * {@link SubxTransferHandler#exportAsDrag(JComponent, InputEvent, int)}
		 * is recognized by the SubxSwingDragGestureRecognizer's {@link SubxSwingDragGestureRecognizer#gestured} method.
		 */
		public void dragGestureRecognized(DragGestureEvent dge) {
			JComponent c = (JComponent) dge.getComponent();
			SubxTransferHandler th = (SubxTransferHandler) c.getTransferHandler();
			Image image = th.getDragImage();

			Point dragOrigin = th.getImageOffset();
			Transferable t = th.createTransferable(c);

			if (t != null) {
				// Autoscroll is turned off for the drag and restored in dragDropEnd or in the
				// catch block. The saved value sits in one field of the shared handler.
				scrolls = c.getAutoscrolls();

				c.setAutoscrolls(false);

				try {
				    	dge.startDrag(null, image, dragOrigin, t, this);

					// On success exportDone is left to dragDropEnd.
					return;
				} catch (RuntimeException re ) {
				    	c.setAutoscrolls(scrolls);

					// Reset the drag-in-progress flag of the AWT drag source peer, if available
					try {
						Class<?> contextPeerClass = Class.forName( "sun.awt.dnd.SunDragSourceContextPeer" );
						Method method = contextPeerClass.getMethod( "setDragDropInProgress", boolean.class );
						// Static method, hence the null receiver. Any failure is ignored, e.g.
						// when the class is absent on the running JVM.
						method.invoke( null, false );
					} catch ( Exception re2 ) {
					}
					SoftException.raise( sLoggerName, "Exception exporting as Drag: " + re.getMessage() );
				}
			}
			// Reached when there is nothing to transfer or startDrag threw.
			if (th.listener != null) {
				dge.getDragSource().removeDragSourceListener(th.listener);
			}
			th.exportDone(c, t, NONE);
		}


		/**
		 * dragEnter handler. Empty method, see {@link com.dornelix.general.ui.iapi.dnd2.SubxDragSupport}.
		 */
		public void dragEnter(DragSourceDragEvent dsde) {
		}

		
		/**
		 * dragOver handler. Empty method, see {@link com.dornelix.general.ui.iapi.dnd2.SubxDragSupport}.
		 */
		public void dragOver(DragSourceDragEvent dsde) {
		}

		
		/**
		 * dragExit handler. Empty method, see {@link com.dornelix.general.ui.iapi.dnd2.SubxDragSupport}.
		 */
		public void dragExit(DragSourceEvent dsde) {
		}

		
		/**
		 * dragDropEnd handler. Indicates that drag has terminated for the source. Exports the data if drag was successful.
		 * This is by calling {@link TransferHandler#exportDone(JComponent, Transferable, int) exportDone()}
		 * on the source's {@link TransferHandler}.
		 */
		public void dragDropEnd(DragSourceDropEvent dsde) {
			DragSourceContext dsc = dsde.getDragSourceContext();
			JComponent c = (JComponent) dsc.getComponent();
			SubxTransferHandler th = (SubxTransferHandler) c.getTransferHandler();

			// The component's handler may have been cleared during the drag. Then exportDone is
			// skipped, but autoscroll is still restored.
			if (th != null) {
				if (dsde.getDropSuccess()) {
					// The drop action is passed only for a successful drop; otherwise NONE.
					th.exportDone(c, dsc.getTransferable(), dsde.getDropAction());
				} else {
					th.exportDone(c, dsc.getTransferable(), NONE);
				}
			}
			c.setAutoscrolls(scrolls);
		}

		
		/**
		 * dropActionChanged handler. Empty method, see {@link com.dornelix.general.ui.iapi.dnd2.SubxDragSupport}.
		 */
		public void dropActionChanged(DragSourceDragEvent dsde) {
		}
		
	}; 

	
	/**
	 * Drag gesture recognizer that registers no listeners of its own; the
	 * {@link #gestured} method fires a drag gesture directly from the given mouse event.
	 */
	private static class SubxSwingDragGestureRecognizer extends DragGestureRecognizer {
		SubxSwingDragGestureRecognizer(DragGestureListener dgl) {
			// No component and no actions yet; gestured sets both for each drag.
			super(DragSource.getDefaultDragSource(), null, 0, dgl);
		}

		void gestured(JComponent c, MouseEvent e, int srcActions, int action) {
			setComponent(c);
			setSourceActions(srcActions);
			// Records the triggering event so the fired DragGestureEvent can report it.
			appendEvent(e);
			fireDragGestureRecognized(action, e.getPoint());
		}

		/**
		 * Left empty because gestures are fired by hand from gestured, not from listeners.
		 */
		protected void registerListeners() { }
		protected void unregisterListeners() { }

	};

	
};
