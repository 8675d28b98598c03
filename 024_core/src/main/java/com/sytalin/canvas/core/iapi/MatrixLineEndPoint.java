/*
 * Base for line end points attached to a matrix canvas object, keeping that object's registered
 * end points in step with the point. setObject unregisters the point from its previous object
 * before switching and registers it with the new one. Detaching from a line posts a change whose
 * redo unregisters the point and whose undo registers it again. The point also acts as a notifier
 * with a single activation-listener slot. That listener is told after the point becomes active and
 * before it stops being active.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.iapi.AbstractComponentLinePoint;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/** Line end point attached to a matrix canvas object. */
public abstract class MatrixLineEndPoint extends AbstractComponentLinePoint implements INotifier
{
    protected Listener myActivationListener;

    /** Shadow of the superclass method to return the proper object type. */
    @Override
    public QInternalMatrixCanvasObject getObject()
    {
        return (QInternalMatrixCanvasObject) super.getObject();
    }
    
    @Override
    public void setLine(XLine newLine)
    {
        super.setLine(newLine);
        if(newLine == null && getObject() != null)
        {
            Change change = new Change()
            {
                public void redo()
                {
                    // getObject is evaluated when the change runs, not when it is created, so undo
                    // and redo act on whatever object the point holds at that moment.
                    MatrixLineEndPoint.this.getObject().unregisterEndPoint(MatrixLineEndPoint.this);
                }

                public void undo()
                {
                    MatrixLineEndPoint.this.getObject().registerEndPoint(MatrixLineEndPoint.this);
                }
            };
            change.post();
        }
    }

    @Override
    public void setObject(XCanvasObject newObject)
    {
        if(getObject() != null)
        {
            getObject().unregisterEndPoint(this);
        }
        super.setObject(newObject);
        if(getObject() != null)
        {
            getObject().registerEndPoint(this);
        }
    }

    /** 
     * Answer the projection that this matrix line end point applies.
     * 
     * @return QInternalProjection or null if the object is null.
     */
    protected QInternalProjection getProjection()
    {
        // The raw field is tested for null, but getObject casts it, so any non-null object must be
        // a QInternalMatrixCanvasObject.
        return object == null ? null : getObject().getProjection();
    }
    

    @Override
    public void activate()
    {
        // Captured before super.activate, so the listener fires only on a real inactive-to-active
        // transition, not on repeated calls.
        boolean notify = ! isActive();
        super.activate();
        if ((notify) && (myActivationListener != null))
        {
            myActivationListener.didActivate(this);
        }
    }
    
    @Override
    public void deactivate()
    {
        // The listener is told while the point is still active, before super.deactivate changes
        // that.
        if ((isActive()) && (myActivationListener != null))
        {
            myActivationListener.willDeactivate(this);
        }
        super.deactivate();
    }
    
    /** Get the target of this end-point, which may be a node, category, or matrix. */
    public abstract Object getTarget();
    
    public boolean addListener(IListener listener)
    {
        // A second listener, or one that is not a Listener, is rejected with false and the
        // existing one is kept.
        if ((myActivationListener == null) && (listener instanceof Listener))
        {
            myActivationListener = (Listener) listener;
            return true;
        }
        return false;
    }
    
    public boolean removeListener(IListener listener)
    {
        // Only the exact registered instance clears the slot; any other listener returns false.
        if (myActivationListener == listener)
        {
            myActivationListener = null;
            return true;
        }
        return false;
    }
    
    public interface Listener extends IListener
    {
        void didActivate(MatrixLineEndPoint source);
        void willDeactivate(MatrixLineEndPoint source);
    }

}
