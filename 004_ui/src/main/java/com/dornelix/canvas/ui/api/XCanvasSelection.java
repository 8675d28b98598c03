package com.dornelix.canvas.ui.api;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.ui.api.selection.ISelection;

import java.util.List;

/**
 * XCanvasSelection is a custom selection class for working with selected
 * The selection manager for XCanvasUI.
 */
public interface XCanvasSelection extends ISelection, ICanCopyPaste, 
                            ICanSelect
{
    public XCanvasUI getCanvasUI();
    
    /**
     * Each createVia method yields a selection derived from this one; apply it through
     * XCanvasUI.setCanvasSelection.
     */
    public XCanvasSelection createViaAddSelected(XCanvasObject obj);
    public XCanvasSelection createViaRemoveSelected(XCanvasObject obj);
    public XCanvasSelection createViaAddingAll(List<? extends XCanvasObject> objects);
    public XCanvasSelection createByClearing();
    
    public boolean isSelected(XCanvasObject obj);
    public List<XCanvasObject> getSelectedCanvasObjects();

    /**
     * Each can query pairs with the action after it and should be checked before that action runs.
     */
    public boolean canOrderToFront();
    public void orderToFront();
    public boolean canOrderToBack();
    public void orderToBack();

    public boolean canGroup();
    public void group();
    public boolean canUngroup();
    public void ungroup();
    
    /**
     * units counts steps in direction; check canNudgeObjects first.
     */
    public void nudgeObjects(Direction direction, int units);
    public boolean canNudgeObjects(Direction direction);
    /**
     * Returns the selection bounds which is the bounding box for all of the objects contained
     * in the selection.
     */
    public SubxRectangle getSelectionBounds();
    
    XCanvasObject findMember(SubxPoint point);
    
}
