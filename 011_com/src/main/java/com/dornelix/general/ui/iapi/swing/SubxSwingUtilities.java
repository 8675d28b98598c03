package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.iapi.ITransformedComponent;

import java.applet.Applet;
import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * Helper utility procs.
 */
public class SubxSwingUtilities
{


    /**
     * Converts a point in the coordinate system of the given source
     * component to the specified destination component.
     */
    public static Point convertPoint (Component source, int x, int y,
				      Component destination)
    {
	return convertPoint(source, new Point(x, y), destination);
    }

    /**
     * Converts a point in the coordinate system of the given source
     * component to the specified destination component.
     */
    public static Point convertPoint(Component source, Point aPoint,
				     Component destination)
    {
        
	// With both ends null, the caller's own Point instance is returned unconverted.
	if (source == null && destination == null)
        {
	    return aPoint;
	}

        // Handle special cases where source or desintation are null.
        if (source == null)
        {
            // A null source is read as the window holding the destination. Components not in any
            // window raise an Error.
            source = SwingUtilities.getWindowAncestor (destination);
            if (source == null)
            {
                throw new Error ("Source component not connected to component tree hierarchy");
            }
        }


	Point p = new Point (aPoint);
        // Works in doubles so fractional results of transformed components carry through until the
        // final rounding.
        Point2D.Double pt = new Point2D.Double (p.x, p.y);

        //
        // We convert the point's coordinates to screen coordinates, which
        // are assumed to be position-independent, returning a position that
        // we can then map into the coordinate system of the destination
        // component.
        convertPointToScreen (pt, source);
        // A null destination is resolved only after conversion, as the window holding the source.
        if (destination == null)
        {
            destination = SwingUtilities.getWindowAncestor (source);
            if (destination == null)
            {
                throw new Error ("Destination component not connected to component tree hierarchy");
            }
        }
	convertPointFromScreen (pt, destination);

        // Rounds half up: 2.5 becomes 3, and -2.5 becomes -2.
        return new Point ((int)Math.floor (pt.getX() + 0.5),
                          (int)Math.floor (pt.getY() + 0.5));
    }


    /**
     * Given a Point in a components coordinate system, convert the value of
     * the point to screen coordinates.
     */
    public static void convertPointToScreen (Point p, Component c)
    {
        do
        {
            // The walk ends at the first Applet or Window, adding its screen origin. If that
            // container is not showing, getLocationOnScreen throws, and its plain x and y are used
            // instead.
            if (c instanceof Applet || c instanceof Window)
            {
                try
                {
                    Point pp = c.getLocationOnScreen();
                    p.x += pp.x;
                    p.y += pp.y;
                }
                catch (IllegalComponentStateException e)
                {
                    p.x += c.getX();
                    p.y += c.getY();
                }
                return;
            }
            else if (c instanceof ITransformedComponent)
            {
                // Transform coordinate system to parent coordinate system.
                Point2D pt = ((ITransformedComponent)c).transformToParent (p);
                p.x = (int)pt.getX();
                p.y = (int)pt.getY();
            }
            else
            {
                p.x += c.getX();
                p.y += c.getY();
            }
        } while ((c = c.getParent()) != null);
    }


    /**
     * Double-precision version of method above.
     */
    private static void convertPointToScreen (Point2D.Double p, Component c)
    {
        do
        {
            if (c instanceof Applet || c instanceof Window)
            {
                try
                {
                    Point pp = c.getLocationOnScreen();
                    p.x += pp.x;
                    p.y += pp.y;
                }
                catch (IllegalComponentStateException e)
                {
                    p.x += c.getX();
                    p.y += c.getY();
                }
                return;
            }
            else if (c instanceof ITransformedComponent)
            {
                // Transform coordinate system to parent coordinate system.
                Point2D pt = ((ITransformedComponent)c).transformToParent (p);
                p.x = pt.getX();
                p.y = pt.getY();
            }
            else
            {
                p.x += c.getX();
                p.y += c.getY();
            }
        } while ((c = c.getParent()) != null);
    }
    

    /**
     * Given a point in the coordinate system of the screen, set the value of
     * point into the components coordinate system.
     */
    public static void convertPointFromScreen (Point p, Component c)
    {
        if (c instanceof Applet || c instanceof Window) 
        {
            try 
            {
                Point pp = c.getLocationOnScreen();
                p.x -= pp.x;
                p.y -= pp.y;
            }
            catch (IllegalComponentStateException e)
            {
                p.x -= c.getX();
                p.y -= c.getY();
            }
        }
        else if (c  != null) 
        {
            // The parent is converted first, so each level, and any transformFromParent, receives
            // the point already in that parent's coordinates. A null component leaves the point
            // unchanged.
            convertPointFromScreen (p, c.getParent());
            if (c instanceof ITransformedComponent)
            {
                // Transform from parent component's coord. system.
                Point2D pt = ((ITransformedComponent)c).transformFromParent (p);
                p.x = (int)pt.getX();
                p.y = (int)pt.getY();
            }
            else
            {
                p.x -= c.getX();
                p.y -= c.getY();
            }
	}
    }


    /**
     * Double-precision version of method above.
     */
    private static void convertPointFromScreen (Point2D.Double p, Component c)
    {
        if (c instanceof Applet || c instanceof Window)
	{
            try 
            {
                Point pp = c.getLocationOnScreen();
                p.x -= pp.x;
                p.y -= pp.y;                    
            }
            catch (IllegalComponentStateException e)
            {
                p.x -= c.getX();
                p.y -= c.getY();
            }
        }
        else if (c != null) 
        {
            convertPointFromScreen (p, c.getParent());
            if (c instanceof ITransformedComponent)
            {
                // Transform from parent component's coord. system.
                Point2D pt = ((ITransformedComponent)c).transformFromParent (p);
                p.x = pt.getX();
                p.y = pt.getY();
            }
            else
            {
                p.x -= c.getX();
                p.y -= c.getY();
            }
	}
    }
    


    /**
     * Converts a rectangle in the coordinate system of the given source
     * component to the specified destination component.
     */
    public static Rectangle convertRectangle (Component source,
					      Rectangle rect,
					      Component destination)
    {
	// Both corners are converted separately and the size is their difference. Example:
	// (10,10,20,10) shifted by (5,5) becomes (15,15,20,10). A scaling transform scales the size
	// too.
	Point ul = rect.getLocation();
	Point lr = new Point(rect.x + rect.width, rect.y + rect.height);
	ul = SubxSwingUtilities.convertPoint(source, ul.x, ul.y, destination);
	lr = SubxSwingUtilities.convertPoint(source, lr.x, lr.y, destination);
	return new Rectangle(ul.x, ul.y, lr.x - ul.x, lr.y - ul.y);
    }

    /**
     * The component itself when it is a window, else the window it is in (null when none).
     */
    public static Window findWindow(Component c) {
        return c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
    }

}
