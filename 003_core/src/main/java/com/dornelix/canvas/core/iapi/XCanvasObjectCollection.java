/*
 * Declares a selection of canvas objects. Selection changes are methods that return an
 * XCanvasObjectCollection: adding or removing one object, adding a list, or clearing. Ordering,
 * grouping, deletion, nudging and setting a background image act on the selected objects, and each
 * has a matching can-method. The static Factory builds CanvasObjectCollection instances tied to an
 * internal canvas parent, either empty or preset with a selection.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.internal.CanvasObjectCollection;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.value.SubxImage;

import java.util.List;

public interface XCanvasObjectCollection extends IAdaptable {

	/**
	 * Shared factory instance; the concrete CanvasObjectCollection class is named only inside
	 * Factory.
	 */
	public static final XCanvasObjectCollection.Factory cFactory = new XCanvasObjectCollection.Factory();

	public XCanvasObjectCollection clone();
	public XCanvasObjectCollection createViaAddSelected(XCanvasObject object);
	public XCanvasObjectCollection createViaRemoveSelected(XCanvasObject object);
	public XCanvasObjectCollection createViaAddingAll(List<? extends XCanvasObject> objects);

	public boolean isSelected(XCanvasObject object);

	public XCanvasObjectCollection createByClearing();

	public List<XCanvasObject> getSelectedCanvasObjects();

	/**
	 * Each action here pairs with a can-method, which callers query before invoking the action.
	 */
	public boolean canOrderToBack();
	public boolean canOrderToFront();
	public void orderToBack();
	public void orderToFront();

	public boolean canGroup();
	public boolean canUngroup();
	public XGroup group();
	public List<XCanvasObject> ungroup();

	public int size();

	public boolean canDelete();
	public void delete();

	public boolean canNudgeObjects(Direction direction);
	public void nudgeObjects(Direction direction, int amount);
	
	public boolean canSetBackgroundImage();
	public void setBackgroundImage(SubxImage image);

	public XCanvasObject findMember(SubxPoint pt);

	/**
	 * Both overloads bind the collection to the given parent; the second one also seeds it with
	 * the objects to select.
	 */
	public static class Factory {
		public XCanvasObjectCollection create(XInternalCanvasParent parent) {
			return new CanvasObjectCollection(parent);
		}
		public XCanvasObjectCollection create(XInternalCanvasParent parent, List<? extends XCanvasObject> selected) {
			return new CanvasObjectCollection(parent, selected);
		}
	}

}
