package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.iapi.AbstractCanvasParent;
import com.dornelix.canvas.core.iapi.XCanvasObjectCollection;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * A CanvasObjectCollection is a set of objects that are selected.
 *
 * @see XCanvasObjectCollection
 */

public class CanvasObjectCollection extends SubxAdaptableObject
   implements Cloneable, XCanvasObjectCollection 
      {
	 
   public static final int cNudgeIncrement = 1;
      
	@Override
   public <T> T getInterface(Class<T> intf) {
      // Silent properties are merged across the whole selection instead of taken from one object.
      if (intf.equals(IHasSilentProperties.class)) {
         return conglomerateSilentProperties();
      }
      // Interfaces come from the selected objects first; this object's own are the fallback.
      T result = AdaptableUtilities.findOrWrap(selectedObjects, intf);
      if (result == null) {
         result = super.getInterface(intf);
      }
      return result;
   }
   
	private <T> T conglomerateSilentProperties() {
      // A hash set, so a property shared by several objects appears once; an empty selection
      // yields an empty set.
      final Set<XProperty<?,?>> set =
         CollectionUtilities.<XProperty<?,?>>createHashSet();
      for (XCanvasObject o : selectedObjects) {
         if (o instanceof IHasSilentProperties) {
            set.addAll(((IHasSilentProperties)o).getSilentProperties());
         }
      }
      return ObjectUtilities.cast(new IHasSilentProperties() {
         public Set<XProperty<?,?>> getSilentProperties() { return set; }
      });
   }
	  
	@Override
	public Set<Class<?>> getAllInterfaces() {
		final Set<Class<?>> result = super.getAllInterfaces();
		// This adds to the set the superclass returned, so that set must accept additions.
		result.addAll(AdaptableUtilities.getAllWrapInterfaces(selectedObjects));
		return result;
	}
	
		
   /**
	* Makes a clone of this  <code>CanvasObjectCollection</code> instance.
	*/
   @Override
   public CanvasObjectCollection clone() {
      try {
         CanvasObjectCollection that = (CanvasObjectCollection)super.clone();
         // The list is copied so edits to the clone leave this selection alone; the objects
         // themselves are shared.
         that.selectedObjects = new ArrayList<XCanvasObject>(this.selectedObjects);
         return that;
      }
      catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }

   
   /** The selected objects, kept in the parent's z-order. */
   private List<XCanvasObject> selectedObjects = new ArrayList<XCanvasObject>();
   private AbstractCanvasParent parent;
   
  	public int size() { return selectedObjects.size(); }

	/**
	 * Constructs an empty <code>CanvasObjectCollection</code> for the given parent.
	 *
	 * @param      canvas
	 *					The parent of the selected objects.
	 */
	public CanvasObjectCollection(final XInternalCanvasParent canvas) {
		// The cast picks the single-object constructor, since a bare null would also match the
		// List one.
		this(canvas, (XCanvasObject)null);
	}
		
	/**
	 * Constructs a <code>CanvasObjectCollection</code> holding one selected object,
	 * or none if <code>selected</code> is null.
	 *
	 * @param      canvas
	 *					The parent of the selected objects.
	 */
	public CanvasObjectCollection(final XInternalCanvasParent canvas,
									  final XCanvasObject selected) {
		// The parent must be an AbstractCanvasParent, or this cast throws ClassCastException.
		parent = (AbstractCanvasParent)canvas;
		if (selected != null) {
			selectedObjects.add(selected);
		}
	}
	
	public CanvasObjectCollection(final XInternalCanvasParent canvas,
		final List<? extends XCanvasObject> selected) {
		parent = (AbstractCanvasParent)canvas;
		if (selected != null) {
			selectedObjects.addAll(selected);
		}
	}
	
	/**
	 * Returns a copy merged with the given objects.
	 */
	public XCanvasObjectCollection createViaAddingAll(List<? extends XCanvasObject> list) {
		// Objects already selected are skipped, and the result is re-sorted to keep z-order.
		CanvasObjectCollection col = clone();
		for (XCanvasObject object : list) {
			if (!col.selectedObjects.contains(object)) {
				col.selectedObjects.add(object);
			}
		}
		col.sortByOrder();
		return col;
	}
	
	/**
	 * Returns a copy with the object added.
	 */
	public XCanvasObjectCollection createViaAddSelected(XCanvasObject object) {
		CanvasObjectCollection col = clone();
		if (!col.selectedObjects.contains(object)) {
			col.selectedObjects.add(object);
		}
		col.sortByOrder();
		return col;
	}
	
	/**
	 * Sorts selectedObjects by their order in parent's list of objects.
	 *
	 */
	protected void sortByOrder() {
		QuickSort.sort(selectedObjects, new Comparator<XCanvasObject>() {
			public int compare(XCanvasObject o1, XCanvasObject o2) {
				// The parent list is fetched and searched on every comparison; objects not in it
				// get index -1 and sort first.
				List<? extends XCanvasObject> objects = parent.getCanvasObjects();
				int i1 = objects.indexOf(o1); 
				int i2 = objects.indexOf(o2);
				return i1 < i2 ? -1 : i1 == i2 ? 0 : 1;
			}
		});
	}
	
	/**
	 * Returns a copy with the object removed.
	 */
	public XCanvasObjectCollection createViaRemoveSelected(XCanvasObject object) {
		CanvasObjectCollection col = clone();
		// Removal keeps the remaining order, so no re-sort is needed.
		col.selectedObjects.remove(object);
		return col;
	}
	
	/**
	 * @param object
	 * @return true if object is contained in this collection of selected canvas objects.
	 */
	public boolean isSelected(XCanvasObject object) {
		return selectedObjects.contains(object);
	}

	/**
	 * Creates an empty collection for the same parent.
	 */
	public XCanvasObjectCollection createByClearing() {
      return new CanvasObjectCollection(parent);
	}
	
	/**
	 * @return a copy of the list of selected canvas objects.
	 */
	public List<XCanvasObject> getSelectedCanvasObjects() {
      return CollectionUtilities.createArrayList(selectedObjects);
	}
	
	public boolean canOrderToBack() {
		if (selectedObjects.size() > 0 && parent.canLayout()) {
			return true;
		}
		return false;
	}
	
	public boolean canOrderToFront() {
		if (selectedObjects.size() > 0 && parent.canLayout()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Send the selected objects to the back of the z-order.
	 */
	public void orderToBack() {
		parent.assertCanLayout();
		// Each move changes the parent's order, so the selection is re-sorted afterwards.
		for (XCanvasObject o : selectedObjects) {
			parent.moveToBack(o);
		}
		sortByOrder();
	}
	
	/**
	 * 
	 * Send the selected objects to the front of the z-order.
	 */
	public void orderToFront() {
      parent.assertCanLayout();
      for (int i = selectedObjects.size() - 1; i >= 0; i--) {
         parent.moveToFront(selectedObjects.get(i));
      }
      sortByOrder();
   }

	public boolean canGroup() {
		if (selectedObjects.size() > 0 && parent.canLayout()) {
			return true;
		}
		return false;
	}

	public boolean canUngroup() {
		if (!parent.canLayout()) {
			return false;
		}
		// One group in the selection is enough.
		for (XCanvasObject o : selectedObjects) {
			if (o.getInterface(XGroup.class) != null) {
				return true;
			}
		}
		return false;
	}

	public XGroup group() {
		parent.assertCanLayout();
		final List<XCanvasObject> children = new ArrayList<XCanvasObject>(selectedObjects.size());
		for (XCanvasObject o : selectedObjects) {
			children.add(o);
		}
      return parent.createGroup(children);
	}

	public List<XCanvasObject> ungroup() {
      parent.assertCanLayout();
      List<XCanvasObject> result = new ArrayList<XCanvasObject>();
      for (XCanvasObject o : selectedObjects) {
         XGroup group = o.getInterface(XGroup.class);
         if (group != null) {
            result.addAll(parent.ungroup(group));
         }
         else {
            // Objects that are not groups pass through unchanged, so the result covers the whole
            // selection.
            result.add(o);
         }
      }
      return result;
	}
	
	/**
	 * @return true if any selected canvas object can support the result 
	 * 		of a call of setBackgroundImage().
	 */
	public boolean canSetBackgroundImage() {
		for (XCanvasObject object : getSelectedCanvasObjects()) {
			IHasBackgroundImage imageObject = object.
				getInterface(IHasBackgroundImage.class);
			if (imageObject != null && imageObject.canSetBackgroundImage()) {
				return true;
			}
		}
		return false;
	}

	public void setBackgroundImage(SubxImage image) {
		parent.assertCanLayout();
		for (XCanvasObject object : getSelectedCanvasObjects()) {
			IHasBackgroundImage imageObject = object.
				getInterface(IHasBackgroundImage.class);
			if (imageObject != null && imageObject.canSetBackgroundImage()) {
				imageObject.setBackgroundImage(image);
			}
		}
	}
	
	public boolean canDelete() {
      if (!parent.canLayout()) {
         return false;
      }
      for (XCanvasObject o : getSelectedCanvasObjects()) {
         if (o.canRemove()) {
            return true;
         }
      }
      return false;
   }

	/**
	 * Removes all selected canvas objects from the parent.
	 */
	public void delete() {
		parent.assertCanLayout();
		// The parent receives its own list, separate from selectedObjects.
		List<XCanvasObject> selection =
			new ArrayList<XCanvasObject>(selectedObjects.size());
		for (XCanvasObject object : getSelectedCanvasObjects()) {
			selection.add(object);
		}

		parent.removeCanvasObjects(selection);
	}
   
   public boolean canNudgeObjects(Direction dir) {
      // The direction does not affect the answer.
      return canApplyProperties();
   }

	/**
	 * Moves all selected objects by increment in the specified dir.
	 * 
	 * @param dir the direction to move in
	 * @param increment the distance to move
	 */
	
	public void nudgeObjects(Direction dir, int increment) {
		parent.assertCanLayout();
		for (XCanvasObject object : getSelectedCanvasObjects()) {
			// The point is changed and then written back with setLocation. Up lowers y, and a
			// negative increment reverses the direction.
			SubxPoint pos = object.getLocation();
			switch (dir) {
			case cUp:
				pos.y -= increment;
				break;
			case cDown:
				pos.y += increment;
				break;
			case cLeft:
				pos.x -= increment;
				break;
			case cRight:
				pos.x += increment;
				break;
			default:
				break;
			}
			object.setLocation(pos);
		}
	}


	/**
	* @return true if properties of the current selection can be applied to a new
	*       selection.
	*/
	public boolean canApplyProperties() {
		if (selectedObjects.size() > 0 && parent.canLayout()) {
			return true;
		}
		return false;
	}

	public XCanvasObject findMember(SubxPoint worldPoint) {
		XCanvasObject result = null;
		// One point is reused for every object's transform.
		final SubxPoint objectPoint = new SubxPoint();
		for (XCanvasObject canvasObject : selectedObjects) {
			// locate which selected object contains the point
			canvasObject.getFromCanvasTransform().transform(worldPoint, objectPoint);
			// The first match in z-order wins; the result is null when no selected object contains
			// the point.
			if (canvasObject.objectContains(objectPoint)) {
				result = canvasObject;
				break;
			}
		}
		return result;
	}
}
