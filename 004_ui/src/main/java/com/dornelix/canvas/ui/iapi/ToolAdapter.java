/*
 * Base for canvas tools that take mouse, motion and wheel events from the canvas drag layer and
 * also watch every key event through the keyboard focus manager. Pushing a tool activates it and
 * popping deactivates it; activate deactivates first, so calling it twice does not register the
 * listeners twice. Keys are handled only when pressed inside the canvas component. With the
 * useCanvasShortcuts system property set to true, Escape pops the tool, and pressing A followed by
 * typing 'a' switches between layout and object interaction; without it, Escape ends the current
 * tool.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

/**
 * Convenience base class for tools that listen to mouse events on the drag layer and handle tool keys.
 *
 */
public abstract class ToolAdapter extends MouseAdapter implements ITool
{
	/**
	 * Read once, when the class loads; only the exact string "true" turns the shortcuts on.
	 */
	private static final boolean cUseShortcuts = "true".equals(System.getProperty("useCanvasShortcuts"));
    protected AbstractCanvasParentUI parent;

    protected ToolAdapter(XCanvasParentUI parent)
    {
        // The parent must be an AbstractCanvasParentUI, or the cast throws ClassCastException.
        this.parent = (AbstractCanvasParentUI)parent;
    }

    public void activate()
    {
        deactivate();
        getCanvasComponent().getDragLayer().addMouseListener(this);
        getCanvasComponent().getDragLayer().addMouseMotionListener(this);
        getCanvasComponent().getDragLayer().addMouseWheelListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyListener);
    }

    public void deactivate()
    {
        getCanvasComponent().getDragLayer().removeMouseListener(this);
        getCanvasComponent().getDragLayer().removeMouseMotionListener(this);
        getCanvasComponent().getDragLayer().removeMouseWheelListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(keyListener);
    }

    public Cursor getCursor(SubxPoint canvasPoint)
    {
        return Cursor.getDefaultCursor();
    }

    public void popped()
    {
        deactivate();
    }

    /**
     * Takes the event point as a canvas point and maps it through the parent's from-canvas
     * transform into the parent's local coordinates.
     */
    protected SubxPoint getLocalPoint(MouseEvent e)
    {
        return parent.getModel().getFromCanvasTransform().transform(SubxPoint.convert(e.getPoint()));
    }

    public XInternalCanvasParentUI getParent()
    {
        return parent;
    }

    public XInternalCanvasComponent getCanvasComponent()
    {
        return ((XInternalCanvasObjectUI)parent.getCanvasUI()).getCanvasComponent();
    }

    public boolean isStackable()
    {
        return false;
    }

    public void pushed()
    {
        activate();
    }

    protected void actionContextChanged()
    {
        parent.getCanvasUI().actionContextChanged();
    }
    
    /**
     * Returning true marks a key event as consumed; false lets other handlers see it.
     */
    private KeyEventPostProcessor keyListener = new KeyEventPostProcessor()
        {
        	// Set by pressing A inside the canvas so that the typed 'a' which follows switches the
        	// mode; any other key event clears it.
        	boolean aPressed = false;
            public boolean postProcessKeyEvent(KeyEvent e)
            {
            	if(cUseShortcuts)
            	{
            		if(e.getID() == KeyEvent.KEY_PRESSED)
            		{
            			Component c = e.getComponent();
            			while(c != null && c != getCanvasComponent().getComponent()) c = c.getParent();
            			if(c == getCanvasComponent().getComponent())
            			{
            				switch(e.getKeyCode())
            				{
            				case KeyEvent.VK_ESCAPE:
            					getCanvasComponent().popTool();
            					return true;
            				case KeyEvent.VK_A:
            					aPressed = true;
            					return true;
            				default:
            				}
            			}
            		}
            		else if(aPressed && e.getID() == KeyEvent.KEY_TYPED)
            		{
            			if(e.getKeyChar() == 'a')
            			{
                			Component c = e.getComponent();
                			while(c != null && c != getCanvasComponent().getComponent()) c = c.getParent();
                			if(c == getCanvasComponent().getComponent())
                			{
                				// toggle between layout and object interaction
                    			getCanvasComponent().setInteractionMode(getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout ?
                                    XCanvasComponent.InteractionMode.ObjectInteraction
                                    :
                                    XCanvasComponent.InteractionMode.CanvasLayout
                                    );
                    			aPressed = false;
                    			return true;
                			}
            			}
            		}
            		// Any other event clears the pending A. In shortcut mode the method always
            		// returns here, so the Escape handling below does not run.
            		aPressed = false;
            		return false;
            	}

            	// Default handling, used when shortcuts are off: Escape pressed inside the canvas
            	// ends the current tool.
            	if(e.getID() == KeyEvent.KEY_PRESSED)
            	{
                			Component c = e.getComponent();
                			while(c != null && c != getCanvasComponent().getComponent()) c = c.getParent();
                			if(c == getCanvasComponent().getComponent())
                			{
                				switch(e.getKeyCode())
                				{
                				case KeyEvent.VK_ESCAPE:
                					getCanvasComponent().doneWithTool(getCanvasComponent().getCurrentTool());
                					return true;
                				default:
                				}
                			}
            	}
                return false;
            }
        };

    public Set<Class<?>> getAllInterfaces()
    {
        return parent.getAllInterfaces();
    }

    public <T> T getInterface(Class<T> clazz)
    {
        return parent.getInterface(clazz);
    }
    
    /**
     * A tool counts as wired while it has a parent that has a model.
     */
    public boolean isWired()
    {
        if (parent != null && parent.getModel() != null) return true;
        else return false;
    }
}
