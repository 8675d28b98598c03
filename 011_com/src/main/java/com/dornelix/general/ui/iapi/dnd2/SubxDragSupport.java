package com.dornelix.general.ui.iapi.dnd2;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Subx-DnD utility class for handling boilerplate drag-and-drop operations.
 *
 */
public class SubxDragSupport {

	
	/**
	 * Static and keyed by drag source; an entry exists only while this class's mouse listeners are
	 * installed on that source's component, which stops them being added twice.
	 */
	private static HashMap<IDragSource, DragSourceDragInitiator> listenerMap = CollectionUtilities.createHashMap();

	
	/**
	 * Installs the transfer handler and the mouse listeners on the given drag source
	 * so that clients can initiate drags on the drag source component.
	 * 
	 * @param dragSource  The drag source component that initiates drag events.
	 */
	public static void setupDragSource( IDragSource dragSource ) {
		SubxTransferHandler	handler;
		JComponent		dragComponent;
		DragSourceDragInitiator	initiator;
		
		handler = dragSource.createTransferHandler();
		dragComponent = dragSource.getDragSourceComponent();
		
		// The handler is replaced on every call, even a repeated one that is reported below.
		dragComponent.setTransferHandler( handler );
		
		// If the listener map does not contain the dragSource then we have not setup dragging
		initiator = listenerMap.get(dragSource);
		if ( initiator == null ) {
			initiator = new DragSourceDragInitiator(dragSource);
			listenerMap.put( dragSource, initiator );
			
			dragComponent.addMouseListener( initiator) ;
			dragComponent.addMouseMotionListener( initiator );
		} else {
			// On a repeated setup the existing initiator stays registered, so events are not
			// handled twice.
			SoftException.raise( "com.dornelix.general.ui.iapi.dnd2.SubxDragSupport", Printf.format( "Drag source already set up {0}", new Object[] { dragSource } ) );
		}		
	}
	
	
	/**
	 * As setupDragSource(dragSource), and drags may also start on the given components (parts of
	 * the drag source such as handles and labels).
	 */
	public static void setupDragSource( IDragSource dragSource, JComponent[] startComponents ) {
		setupDragSource( dragSource );
		DragSourceDragInitiator initiator = listenerMap.get( dragSource );
		for ( JComponent c : startComponents ) {
			c.addMouseListener( initiator );
			c.addMouseMotionListener( initiator );
		}
	}

	/**
	 * Undoes setupDragSource(dragSource, startComponents).
	 */
	public static void teardownDragSource( IDragSource dragSource, JComponent[] startComponents ) {
		DragSourceDragInitiator initiator = listenerMap.get( dragSource );
		if ( initiator != null ) {
			for ( JComponent c : startComponents ) {
				c.removeMouseListener( initiator );
				c.removeMouseMotionListener( initiator );
			}
		}
		teardownDragSource( dragSource );
	}

	/**
	 * Tears down the drag-source functionality for the given {@link IDragSource} by setting the {@link SubxTransferHandler}
	 * on the {@code IDragSource} to be {@code null}.
	 * 
	 * @param dragSource   The drag source component that initiates drag events.
	 */
	public static void teardownDragSource( IDragSource dragSource ) {
		// The handler is cleared even for a source never set up; listeners are removed only when a
		// map entry exists.
		dragSource.getDragSourceComponent().setTransferHandler( null );

		JComponent controlComp = dragSource.getDragSourceComponent();
		DragSourceDragInitiator initiator = listenerMap.get(dragSource);
		if ( initiator != null ) {
			listenerMap.remove(dragSource);
			controlComp.removeMouseListener( initiator );
			controlComp.removeMouseMotionListener( initiator );
		}
	}
	
	
	/**
	 * Creates and sets the given {@link IDropTarget} as the drop target for the given {@link JComponent}.
	 * @param control    The parent component to create the drop target on.
	 * @param target     The drop target class that will handle drop events dispatched to it. 
	 */
	public static void setupDropTarget(JComponent control, IDropTarget target) {
		control.setDropTarget( new SubxDropTarget( control, target ) );
	}
	
	
	/**
	 * Sets the drop target of the given {@link JComponent} to {@code null} in order to 
	 * tear down drop target functionality.
	 * 
	 * @param control  The component to set the drop target on. 
	 */
	public static void teardownDropTarget(JComponent control) {
		control.setDropTarget( null );
	}
	
	
	/**
	 * Utility MouseAdapter that will initiate a drag on the dragSource.
	 */
	private static class DragSourceDragInitiator extends MouseAdapter {	
		private IDragSource	dragSource;
		
		
		public DragSourceDragInitiator(IDragSource dragSource) {
			this.dragSource = dragSource;
		}
		
		
		/**
		 * MouseEvent handler, invokes initiateDrag() if necessary.
		 */
		public void mouseDragged(MouseEvent e) {
			// Press, drag and release all use the same test, so shouldInitiateDrag alone decides
			// which event starts a drag. Consuming lets later listeners see that the event began
			// one.
			if (dragSource.shouldInitiateDrag(e)) {
				initiateDrag(e);
				e.consume();
			}
		}
		
		
		/**
		 * MouseEvent handler, invokes initiateDrag() if necessary.
		 */
		public void mousePressed(MouseEvent e) {
			if (dragSource.shouldInitiateDrag(e)) {
				initiateDrag(e);
				e.consume();
			}
		}
		
		
		/**
		 * MouseEvent handler, invokes initiateDrag() if necessary.
		 */
		public void mouseReleased(MouseEvent e) {
			if (dragSource.shouldInitiateDrag(e)) {
				initiateDrag(e);
				e.consume();
			}
		}
		
		
		/**
		 * Initiates the drag operation on the dragSource which, in turn, will
		 * begin the process of dragging.
		 */
		private void initiateDrag(MouseEvent e) {
			JComponent 			comp = dragSource.getDragSourceComponent();
			TransferHandler 	handler = comp.getTransferHandler();
			int 				action;
			int					actions = handler.getSourceActions(comp);
			
			// Alt means link everywhere but OS X, where Alt means copy (see isCopyEvent); with no
			// modifier the action is move.
			if ( (! Platform.isOSX()) && (e.isAltDown()) ) {
				action = TransferHandler.LINK;
			} else if ( isCopyEvent(e) ) {
				action = TransferHandler.COPY;
			} else {
				action = TransferHandler.MOVE;
			}
		
			// A drag is started only for an action the handler offers. For example, with actions
			// COPY (1) and action MOVE (2), 1 & 2 = 0, so nothing happens and exportDone is not
			// called.
			if ( (action & actions) == 0 ) {
				return;
			} 

			handler.exportAsDrag(comp, e, action);
		}
	}

	
	/**
	 * Returns true if the event indicates the user wants to copy the source rather
	 * than move it.
	 * @param event  The event to interrogate for copy request details. 
	 * @return {@code true} if the event is a copy request, {@code false} otherwise.
	 */
	public static boolean isCopyEvent( MouseEvent event ) {
		// OS X copies with Alt and every other platform with Ctrl, so Alt stays free for link off
		// OS X.
		return ( Platform.isOSX() && event.isAltDown() ) ||
			( (!Platform.isOSX()) && event.isControlDown() );
	}
	

	/**
	 * Finds the drop target (if any) at the given position inside the given container.
	 * Starting at the component under the position, the parent chain is walked up
	 * towards the root container until a drop target is found.
	 * 
	 * @param root             The node of the window heirarchy to begin searching.
	 * @param currentPosition  The current point for which to search for a component.
	 * @return                 The drop target at the specified position, {@code null} if none.
	 */
	public static IDropTarget findDropTarget(Container root, Point currentPosition) {
		IDropTarget 	destination;
		Component 		component;
		
		component = root.findComponentAt( currentPosition );
		destination = null;
		// The root is never tested itself, so a drop target on the root is not found. The nearest
		// adapting ancestor wins. A point outside the root gives null at once.
		while ( (component != null) && (component != root) && (destination == null) ) {
			destination = AdaptableUtilities.getInterface(component, IDropTarget.class);
			component = component.getParent();
		}
		return destination;
	}
	
	
	/**
	 * Creates a local, JVM-only DataFlavor for the given representation class and human 
	 * readable name.
	 * 
	 * @param c      The class to use for this data flavor's representation.
	 * @param name   The human readable name of the data flavor.
	 * @return       The newly created data flavor.
	 */
	public static DataFlavor createDataFlavor(Class<?> c, String name) {
		return createDataFlavor("application/x-java-jvm-local-objectref", name, c);
	}
	
	
	/**
	 * Creates a DataFlavor given the MimeType, human readable name, and representation class.
	 * @param mimeType     The system-wide MIME type that defines the data flavor.
	 * @param name         The name of the data flavor.
	 * @param repClass     The representation class to use for this data flavor as well as the
	 *                     class loader to lookup the class information.
	 * @return             The newly created data flavor.
	 */
	public static DataFlavor createDataFlavor(String mimeType, String name, Class<?> repClass) {
		try {
			if ( repClass == null) {
				return new DataFlavor(mimeType, name); 
			} else {
				// The class name goes into the MIME type, e.g.
				// "application/x-java-jvm-local-objectref;class=a.B", and is resolved through
				// repClass's own loader. With a null repClass the flavor comes from the MIME type
				// alone.
				return new DataFlavor(mimeType+";class="+repClass.getName(), name, repClass.getClassLoader());
			}
		} catch (ClassNotFoundException e) {
			// Wrapped unchecked so callers need not handle ClassNotFoundException.
			throw new RuntimeException (e);
		}
	}
	
	
}
