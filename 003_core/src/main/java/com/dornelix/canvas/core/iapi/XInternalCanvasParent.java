package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.snaps.SnapDelta;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Shape;
import java.util.Collection;
import java.util.List;

/**
* This interfaces defines special canvas-specific functionality
* for use internally by the various objects that make up the canvas.  */
public interface XInternalCanvasParent extends XCanvasParent, XInternalCanvasObject 
{
	/**
	 * Returns the exportable children associated with this object. Peers of the
	 * targets that should be "snapped," should implement this method 
	 * (overriding super) and return them.
	 * @return a list of exportable children of this object
	 */
	@Override
	public List<? extends XInternalCanvasObject> getCanvasObjects();


	/**
	 * Returns all of the internal children inside a particular user-space
	 * area.
	 * @param area the area inside which to find children
	 * @return a list with all the children inside the given area
	 */
	public List<XInternalCanvasObject> getCanvasObjectsInside( Shape area );


	/**
	 * Given a candidate set of objects to snap to, and the set of points to
	 * test, this method calculates what the snap would do to the origin of the
	 * move (including the points of the objects that are canvas objects). 
	 * Then a single SnapDelta is consolidated and returned. Only internal
	 * canvas objects can be snapped to.
	 * @param objects the points to test, plus any unsnappable canvas objects
	 *   that need to be moved as a result of an unsnappable parent being
	 *   moved
	 * @param potentialSnaps the list of points to snap to
	 * @return the final SnapDelta, as described above.
	 */
	public SnapDelta snapDelta( List<? extends SnapFrom> objects, List<? extends XCanvasObject> potentialSnaps, boolean gotoFront );


	/**
	 * This method is used during cloning operations. The clone operations get
	 * all interface and create items, but then it puts them in an invalid state
	 * to start, and then they must be set up with information that's not 
	 * available through an interface. Specifically, objects snap to other 
	 * objects based on the index of those peers. This method allows our clones
	 * to take indices from the original object - thus ensure that snapping
	 * properly.
	 * 
	 * @param peers is the list of internal canvas objects that are siblings
	 * 			of this. This is usually list of canvas objects attached to a canvas.
	 * @return the list of internal canvas siblings with the corresponding indices set.
	 */
	public List<XInternalCanvasObject> findPeers( Collection<? extends XCanvasObject> peers );


	/**
	 * This is called by the canvas model before new children are added.
	 * This method checks to see if the children are legal children, 
	 * and makes the appropriate upward notifications.
	 * @param child the canvas object that is being added
	 */
	public void canvasObjectWillAdd( XInternalCanvasObject child );


	/**
	 * This is called by the canvas model after a child has been added
	 * and makes the appropriate upward notifications.
	 * @param child the canvas object that was added
	 */
	public void canvasObjectDidAdd( XInternalCanvasObject child );


	/**
	 * This is called by the canvas model before a child is removed.
	 * This method makes the appropriate upward notifications.
	 * @param child the canvas object that is being removed
	 */
	public void canvasObjectWillRemove( XInternalCanvasObject child );


	/**
	 * This is called by the canvas model after a child has been removed
	 * and makes the appropriate upward notifications.
	 * @param child the canvas object that was removed
	 */
	public void canvasObjectDidRemove( XInternalCanvasObject child );


	/**
	 * Called by an internal canvas child to let its parent know
	 * that it is about to have its bounds changed
	 * 
	 * @param internalCanvasObject - the changing child
	 */
	public void childBoundsWillChange( XInternalCanvasObject internalCanvasObject );

	
	
	/**
	 * Called by an internal canvas child to let its parent know
	 * that it is has changed its bounds
	 * @param internalCanvasObject - the changing child
	 */
	public void childBoundsDidChange( XInternalCanvasObject internalCanvasObject );


	/**
	 * This method is performed after clones have been read in from the clipboard,
	 * but before the clones are added to the canvas.  It is used for the common
	 * clipboard behavior of pasting names
	 * @param targetCanvasObjects the objects to be added
	 * @param location the location at which the objects are added
	 */
	public void addCanvasObjects(List<? extends XCanvasObject> targetCanvasObjects, SubxPoint location);
	
	
	/**
	 * This method is performed after clones have been read in from the clipboard,
	 * but before they are set up.  It is used for the common clipboard behavior 
	 * of pasting names
	 * @param targetCanvas the canvas to which the children are added
	 * @param targetCanvasObjects the parents to which the children are added
	 * @param clipboardCanvasObjects the objects that will be added
	 */
	public void setNamesForPaste( XCanvas targetCanvas, List<XInternalCanvasParent> targetCanvasObjects, List<? extends XCanvasObject> clipboardCanvasObjects );
}
