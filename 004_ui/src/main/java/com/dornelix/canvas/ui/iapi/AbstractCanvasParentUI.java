/*
 * Base view for canvas objects that hold children. It paints them, hit-tests them, routes mouse
 * events to them and attaches or detaches their views, finding each view through
 * getCanvasUI().getObjectUI. Painting walks getModel().getCanvasObjects() in reverse, while hit
 * tests and dispatch walk it forward. As a result the first listed child is drawn last, on top,
 * and is also found first. Each child visit maps the point or graphics through that child's parent
 * transform, so every child works in its own coordinates.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.AbstractCanvasParent;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.collection.ReversedList;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * A UI component for XCanvasParentUI.
 */
public abstract class AbstractCanvasParentUI extends CanvasObjectUI implements XInternalCanvasParentUI 
{
	public XInternalCanvasParent getModel()
	{
		return (XInternalCanvasParent)super.getModel();
	}
	
    /**
     * True only in layout mode, with a canvas present that reports canLayout.
     */
    public boolean canAddObject()
    {
        if (getCanvasComponent().getCanvas() != null 
                && getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout
                && getCanvasComponent().getCanvas().canLayout())
            return true;
        else
            return false;
    }
    
    @Override
    protected void paintSelf(Graphics2D g2) 
    {
    }
    
    public void paint(Graphics2D g2, boolean highRes)
    {
    	if (isShowing())
    	{
	        super.paint(g2, highRes);
	       
	        // The copy confines the translucent composite to the children and leaves g2 unchanged
	        // for the caller; finally disposes it even if a child throws.
	        Graphics2D g2d = (Graphics2D)g2.create();
	         
	        try
	        {
	        	if (getModel().isHidden())
	        	{
	        		// Children of a hidden parent are still drawn, but at 30% opacity over what is
	        		// already there.
	        		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
	        	}
		        
		        paintChildren(g2d, highRes);
	        }
	        finally
	        {
	            g2d.dispose();
	        }
    	}
    }
    
    /**
     * A selected parent repaints itself and all its children; an unselected one descends to paint
     * only its selected descendants.
     */
    public void paintSelection(Graphics2D g2, boolean highRes)
    {
        if (isShowing())
        {
            if (getCanvasUI().isSelected(getModel()))
            {
                super.paint(g2, highRes);
                paintChildren(g2, highRes);
            }
            else
            {
                paintSelectedChildren(g2, highRes);
            }
        }
    }
    
    /**
     * Without a model the result is empty. Otherwise the handle bounds get a margin from grow(1,
     * 1) and are mapped to canvas coordinates. The bounding box of that transformed shape is
     * returned.
     */
    public SubxRectangle getCanvasRepaintBounds()
    {
    	if (model == null)
    	{
    		return new SubxRectangle();
    	}
    	else
    	{
    		SubxRectangle rect = getObjectHandleBounds();
    		rect.grow(1, 1);
    		return model.getToCanvasTransform().createTransformedShape(rect).getBounds2D();
    	}           
    }
    
    protected void paintSelectedChildren(Graphics2D g2, boolean highRes)
    {
        Rectangle clipBounds = g2.getClipBounds();
        
        List<XInternalCanvasObjectUI> uis = CollectionUtilities.convertToList(
                ReversedList.create(getModel().getCanvasObjects()), 
                new Converter<XCanvasObject, XInternalCanvasObjectUI>() 
                {
                    public XInternalCanvasObjectUI convert(XCanvasObject obj) 
                    {
                        return getCanvasUI().getObjectUI(obj, false);
                    } 
                }
                );
        
        for(XInternalCanvasObjectUI ui : uis)
        {

            SubxRectangle bounds = ui.getParentBounds();
            
            // A null clip means nothing is clipped, so no child is skipped; otherwise children
            // whose parent-space bounds miss the clip are skipped.
            if (clipBounds != null && !clipBounds.intersects(bounds))
            {
                continue;
            }

            // A selected child is painted whole on this transformed copy. An unselected parent
            // recurses, and an unselected leaf draws nothing.
            Graphics2D g2d = (Graphics2D)g2.create();
            
            try
            {
                g2d.transform(ui.getModel().getToParentTransform()); 
                
                // currently we are assuming if the object is not selected, we just iterate over
                // its children to paint.  We could do better by iterating over the all the 
                // children plus the selected flags to transfer the selected flags down to the object 
                // ui
                if (getCanvasUI().isSelected(ui.getModel()))
                    ((CanvasObjectUI)ui).paint(g2d, highRes);
                else if (ui instanceof AbstractCanvasParentUI)
                    ((AbstractCanvasParentUI)ui).paintSelectedChildren(g2d, highRes);

            }
            finally
            {
                g2d.dispose();
            }
        }        
    }
    
	protected void paintChildren(Graphics2D g2, boolean highRes)
	{
		Rectangle clipBounds = g2.getClipBounds();
		
		// Reversed so that earlier entries are painted later and end up on top, matching the
		// forward order of findMember and dispatchMouseEvent.
		List<? extends XCanvasObject> canvasObjects= ReversedList.create(getModel().getCanvasObjects());

		for(XCanvasObject obj : canvasObjects)
		{
			XInternalCanvasObjectUI ui= getCanvasUI().getObjectUI(obj, false);
            // Children with no view from getObjectUI(obj, false) are skipped.
            if(ui == null)
            {
                continue;
            }
            
            SubxRectangle bounds = ui.getParentBounds();
            
            if (clipBounds != null && !clipBounds.intersects(bounds))
            {
                continue;
            }
            
			Graphics2D g2d = (Graphics2D)g2.create();

			try
			{
				// Each child paints on its own copy, so its to-parent transform does not leak into
				// later siblings.
				g2d.transform(obj.getToParentTransform()); 
				
				((CanvasObjectUI)ui).paint(g2d, highRes);
			}
			finally
			{
				g2d.dispose();				
			}
		}
	}
	
    /**
     * Children are tried in list order. Each child whose contains accepts the point, mapped into
     * its coordinates, receives a converted copy of the event. The loop stops at the first child
     * that consumes it. For example, if overlapping children A and B both contain the point and A
     * ignores the event, B also receives it.
     */
    public void dispatchMouseEvent(SubxMouseEvent e)
	{
        if (isShowing())
        {
    		SubxPoint p = e.getPoint();
    		SubxPoint p2 = new SubxPoint();
    		
    		for(XCanvasObject obj : getModel().getCanvasObjects())
    		{
    			obj.getFromParentTransform().transform(p, p2);
    			
    			XInternalCanvasObjectUI ui = getCanvasUI().getObjectUI(obj);
    			
    			if (ui.contains(p2))
    			{
    				SubxMouseEvent e2 = UIUtilities.convertMouseEvent(e, null, p2);
    				((CanvasObjectUI)ui).dispatchMouseEvent(e2);
    				
    				if (e2.isConsumed())
    				{
    					return;
    				}
    			}
    		}
        }
	}
	
	public boolean objectContains(SubxPoint p)
	{
		return getObjectBounds().contains(p);
	}
    
    public void addNotify() 
    {
        // The parent attaches before its children, and each child is re-parented to this view
        // before its own addNotify, so the subtree attaches top-down.
        super.addNotify();
        
        for(XCanvasObject obj : getModel().getCanvasObjects())
        {
            CanvasObjectUI ui = (CanvasObjectUI)getCanvasUI().getObjectUI(obj);
            ui.setParent(this);
            ui.addNotify();
        }
    }

    public void removeNotify() 
    {
    	// Children detach before this view; with no model the whole step, including
    	// super.removeNotify, is skipped.
    	if (getModel() != null)
    	{
	        for(XCanvasObject obj : getModel().getCanvasObjects())
	        {
	            CanvasObjectUI ui = (CanvasObjectUI)getCanvasUI().getObjectUI(obj, false);
	            if (ui != null)
	            {
	                ui.removeNotify();
	            }
	        }
	        
	        super.removeNotify();
    	}
    }
    
   
    
    /**
     * Selected objects under the point are asked first with handleSelection(..., true). Only when
     * none returns a handler and the event is still unconsumed is the first child under the point
     * asked, with false. Before each call the event is converted into the hit object's
     * coordinates. Null means no drag handler applies.
     */
    public IDragHandler getHandlerForMouseEvent(SubxMouseEvent e)
    {
    	SubxPoint p = e.getPoint();
    	
    	IDragHandler handler = null;
    	
    	//
    	// Selected objects under the point get the first chance to provide a handler
    	//	
        CanvasObjectUI ui = (CanvasObjectUI)findMember(p, getCanvasUI().getCanvasSelection().getSelectedCanvasObjects(), null, false);
        
        if (ui != null)
        {
            SubxMouseEvent convertedMouseEvent = UIUtilities.convertMouseEvent(e, null, ui.getModel().getFromParentTransform().transform(e.getPoint()));
            handler = ui.handleSelection(convertedMouseEvent, true);
        }
    	
    	if (handler == null && !e.isConsumed())
    	{
    		ui = (CanvasObjectUI)findMember(p);
    		if (ui != null)
    		{
                SubxMouseEvent convertedMouseEvent = UIUtilities.convertMouseEvent(e, null, ui.getModel().getFromParentTransform().transform(e.getPoint()));

                handler = ui.handleSelection(convertedMouseEvent, false);
    		}
    	}
    	
    	return handler;
    }
    
    /**
     * The double-click reaches the child under the point only in layout mode, on a canvas that can
     * be laid out; otherwise, or when no child is hit, the result is false.
     */
    public boolean handleMouseDoubleClicked(SubxMouseEvent e)
    {
        CanvasObjectUI ui = (CanvasObjectUI)findMember(e.getPoint());
        if (ui != null && getCanvasUI() != null && getCanvasUI().getCanvas() != null
                && getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout
                && getCanvasUI().getCanvas().canLayout())
        {
            return ui.processLayoutDoubleClick(e);
        }
        return false;
    }
    
    /**
     * Unlike the one-argument form, this delivers to at most one child: the one given, or else the
     * first child whose contains accepts the point. Delivery also requires canInteract. The point
     * is mapped with the recipient's from-parent transform, so toComponent is expected to be a
     * direct child.
     */
    public void dispatchMouseEvent(XInternalCanvasObjectUI toComponent, SubxMouseEvent e)
    {
        if (isShowing())
        {
    		SubxPoint p = e.getPoint();
    		
    		if (toComponent == null)
    		{
    			for(XCanvasObject obj : getModel().getCanvasObjects())
    			{
    				SubxPoint p2 = new SubxPoint();
    				
    				obj.getFromParentTransform().transform(p, p2);
    				
    				XInternalCanvasObjectUI ui = getCanvasUI().getObjectUI(obj, false);
    				if (ui != null && ui.contains(p2))
    				{
    					toComponent = ui;
    					break;
    				}
    			}
    		}
    		
    		if (toComponent != null && getCanvasUI().getCanvas().canInteract(toComponent.getModel()))
    		{
    			SubxPoint p2 = new SubxPoint();
    			
    			toComponent.getModel().getFromParentTransform().transform(p, p2);
    			
    			SubxMouseEvent e2 = UIUtilities.convertMouseEvent(e, null, p2);
    			
    			((CanvasObjectUI)toComponent).dispatchMouseEvent(e2);
    		}
        }
    }
    
    
    public XInternalCanvasObjectUI findMember(SubxPoint p)
    {
    	return findMember(p, getModel().getCanvasObjects(), null, false);
    }    

    /**
     * With deep set, a hit on a nested parent continues into that parent's children.
     */
    public XInternalCanvasObjectUI findMember(SubxPoint p, boolean deep)
    {
        return findMember(p, getModel().getCanvasObjects(), null, deep);
    }    
    
    public XInternalCanvasObjectUI findOtherMember(SubxPoint p, XCanvasObject notThis)
    {
    	if (getModel() != null)
    	{
	        return findMember(p, getModel().getCanvasObjects(), notThis, false);
    	}
    	else
    	{
    		return null;
    	}
    }
    
	/**
	 * Walks objs in order, skipping notThis by equals and any object without a view, and tests
	 * each against p mapped into that object's coordinates. The first hit is returned. In deep
	 * mode, a hit on a parent view instead recurses into its children with the mapped point and
	 * returns that result. That result is null when no grandchild contains the point, and the
	 * search then ends. notThis is excluded at every depth.
	 */
	public XInternalCanvasObjectUI findMember(SubxPoint p, List<? extends XCanvasObject> objs, XCanvasObject notThis, boolean deep)
	{
    	if (getModel() != null)
    	{
		    SubxPoint p2 = new SubxPoint();
		    
		    for(XCanvasObject co : objs)
		    {
		    	if (notThis == null || !notThis.equals(co))
		    	{
		            XInternalCanvasObjectUI ui = getCanvasUI().getObjectUI(co, false);
                    if(ui != null)
                    {
    		    	    co.getFromParentTransform().transform(p, p2);
    		    	
    		    	    if (ui.contains(p2))
                        {
                            if(deep && ui instanceof AbstractCanvasParentUI)
                            {
                                return ((AbstractCanvasParentUI)ui).findMember(p2, ((AbstractCanvasParent)ui.getModel()).getCanvasObjects(), notThis, true);
                            }
                            else
                            {
                                return ui;                            
                            }
                        }
                    }
		    	}
		    }
		    
		    return null;
    	}
    	else
    	{
    		return null;
    	}
    }
    	    
}
