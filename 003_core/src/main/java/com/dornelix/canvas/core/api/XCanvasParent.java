/*
 * Lets a canvas object hold child canvas objects. Children can be listed, added or removed one or
 * many at a time, moved to the front or back, and gathered from a list into a new XGroup.
 */
package com.dornelix.canvas.core.api;

import java.util.List;

public interface XCanvasParent
    extends XCanvasObject
{

    public List<? extends XCanvasObject> getCanvasObjects();

    public XGroup createGroup(List<? extends XCanvasObject> aObjectsToGroup);

    public void addCanvasObject(XCanvasObject aObject);

    public void addCanvasObjects(List<? extends XCanvasObject> aObjects);

    public void removeCanvasObject(XCanvasObject aObject);

    public void removeCanvasObjects(List<? extends XCanvasObject> aObjects);

    public void moveToFront(XCanvasObject aObject);

    public void moveToBack(XCanvasObject aObject);

}
