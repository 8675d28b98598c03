package com.sytalin.aggregation.ui.internal.qualifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel that lays out its components as a tree and draws connecting lines between them.
 * 
 */
public class TreePanel extends JPanel {
    /**
     * This one layout instance is installed below and is later asked for the tree structure and
     * the padding when painting and hit testing.
     */
    TreeLayout layout = new TreeLayout(10);

    public TreePanel(){
        setLayout(layout);
    }

    /**
     * Children are painted first, so the connecting lines are drawn on top of the boxes rather
     * than hidden under them.
     */
    @Override
    protected void paintChildren(Graphics g) {
        // paint the boxes, first
        super.paintChildren(g);

        // now draw the lines
        g.setColor(Color.gray);
        // Passing null asks the layout for the top-level components. Drawing recurses from there
        // through the whole tree.
        drawLinesToChildren(g, layout.getChildren(null));
    }

    /**
     * Draws one elbow connector per parent: a stub from the middle of its right edge out half the
     * padding, a vertical spine from the first child's middle to the last child's middle, then a
     * line to each child's left edge. Example: parent x=0, width=100, padding 10 puts the spine at
     * x=105.
     */
    private void drawLinesToChildren(Graphics g, List<Component> components) {
        int space = layout.getPadding();

        for(Component component : components){
            // get the children of this item
            List<Component> children = layout.getChildren(component);

            // check to see if they exist
            if ( children.size() > 0){
                // there are children, must draw a line!
                Rectangle parentBounds = component.getBounds();

                // set up some temporaries for readability
                int parentX = parentBounds.x+parentBounds.width;
                int parentY = (int)parentBounds.getCenterY();
                int verticalLineX = parentX+space/2;
                int topChildY = children.get(0).getY()+children.get(0).getHeight()/2;
                int bottomChildY = children.get(children.size()-1).getY()+children.get(children.size()-1).getHeight()/2;
                // Every branch ends at the first child's x, so this assumes the layout puts
                // siblings in one column.
                int childX = children.get(0).getX();


                g.drawLine(parentX, parentY, verticalLineX, parentY);

                g.drawLine(verticalLineX, topChildY, verticalLineX, bottomChildY);

                for(Component child : children){
                    int childY = getMid(child);
                    // draw the horizontal line
                    g.drawLine(verticalLineX, childY, childX, childY);
                }
                drawLinesToChildren(g, children);
            } // end if children
        } // end for each component
    } // end drawLinesToChildren

    public void reparent(Component child, Component parent) {
        reparent(child, parent, -1);
    }

    public void reparent(Component comp, Component parent, int offset) {
        layout.reparent(comp, parent, offset);
        revalidate();
        repaint();
    }

    /**
     * Returns the insertion index for mover among parent's children, found by comparing y with
     * each child's midpoint. Once mover itself has been passed, the index drops by one because
     * mover leaves its old slot. Example: [A, mover, B] with y above B's middle gives 1. A y below
     * every midpoint gives the child count.
     */
    public int getIndexAt(Component parent, Component mover, Point location) {
        List<Component> children = layout.getChildren(parent);
        boolean seen = false;
        for (int i=0; i<children.size(); i++) {
            Component child = children.get(i);
            if (location.getY() < getMid(child)) {
                return seen ? i-1 : i;
            }
            seen |= (child==mover);
        }

        return children.size();
    }

    private int getMid(Component child) {
        return child.getY()+child.getHeight()/2;
    }

    // get's the maximum y value in a tree
    public int getMaxY(Component tile) {
        // Only the last child is followed, so this relies on the last child being the lowest one.
        // A leaf adds half the padding below itself.
        List<Component> children = layout.getChildren(tile);
        if (children.isEmpty()) {
            return tile.getY() + tile.getHeight() + layout.getPadding()/2;
        }
        return getMaxY(children.get(children.size()-1));
    }

    // get's the minimum y value in a tree
    public int getMinY(Component tile) {
        // Only the first child is followed. A leaf adds half the padding above itself.
        List<Component> children = layout.getChildren(tile);
        if (children.isEmpty()) {
            return tile.getY() - layout.getPadding()/2;
        }
        return getMinY(children.get(0));
    }

    /**
     * Tries strict containment first, then falls back to the nearest row to the left. Returns null
     * when the panel is empty.
     */
    public Component getParentAt(Point location) {
        if (getComponents().length==0) {
            return null;
        }

        Component result = getParentAt(location, null, new Rectangle());
        if (result==null) {
            result = getDeepest(location, null, null);
        }
        return result;
    }

    /**
     * Returns the parent of the deepest component that lies wholly left of the location and whose
     * row, widened by half the padding, holds its y. Returns null when there is none.
     */
    public Component getDeepest(Point location, Component parent, Component child) {
        // if the child is to the right of the location, we are the parent
        if ((child!=null) && (location.getX()<child.getX()+child.getWidth())) {
            return parent;
        }

        // for all our children, from last to first, return the deepest
        List<Component> children = new ArrayList<Component>(layout.getChildren(child));
        // we do the reversal so we always match the deepest; else, e.g., two children
        // that are both beyond the x range may grab drop on a certain left child
        // instead of the child's right child
        Collections.reverse(children);
        for (Component grandchild : children) {
            Component ret = getDeepest(location, child, grandchild);
            if (ret!=null) {
                return ret;
            }
        }

        // we are a parent if we are the child and are level with the cursor
        return ((child!=null) &&
                (location.getY()>child.getY()-layout.getPadding()/2) &&
                (location.getY()<child.getY()+child.getHeight()+layout.getPadding()/2)) ? parent : null;
    }

    public Component getParentAt(Point location, Component within, Rectangle bounds) {
        // Nothing left of within's left edge can lie in its subtree, so the search stops there.
        if ((within!=null) && (location.getX()<within.getX())) {
            return null;
        }

        // for all our children, recursively look for our location
        for (Component child : layout.getChildren(within)) {
            Rectangle childBounds = child.getBounds();
            Component ret = getParentAt(location, child, childBounds);
            if (ret!=null) {
                return ret;
            }
            // bounds is the caller's rectangle, changed in place, so subtree extents build up
            // toward the root.
            bounds.add(childBounds);
        }

        // if we have children, allow some space below them
        Rectangle paddedBounds = (Rectangle)bounds.clone();
        if (!layout.getChildren(within).isEmpty()) {
            // grow pads both left and right by the full padding, and top and bottom by half the
            // padding.
            paddedBounds.grow(layout.getPadding(), layout.getPadding()/2);
        }

        // only the child is valid
        return (paddedBounds.contains(location)
                && (within!=null)
                && (location.getX()>within.getX()+within.getWidth())
        ) ? within : null;
    }


}
