/*
 * Lets a drag hovering over a scroll pane scroll it. Each scroll bar is an AutoScrollBar whose
 * drop target never accepts the drag. Instead it feeds the pointer position to an
 * AutoScrollerHelper, which turns it into synthetic mouse press, move and release events on that
 * bar, so the bar's own mouse handling does the scrolling. The pane is itself an IHoverScroller
 * that projects a point onto both bars, and bar increments default to those of a Scrollable view.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * A scroll pane that scrolls when a drag hovers near its edges.
 */
public class AutoScrollPane
    extends JScrollPane
    implements IHoverScroller {
    // margin near the edges within which hover scrolling is accepted
    private static final int sFuzzFactor = 20;

    public AutoScrollPane(Component view) {
        super(view);
    }

    protected class AutoScrollBar
        extends JScrollBar
        implements IHoverScroller {

        /**
         * True between the synthetic press and the matching release; scrollToward uses it to send
         * a press first and moves afterwards.
         */
        protected boolean isRunning = false;
        private boolean unitIncrementSet = false;
        private boolean blockIncrementSet =
            false;

        public AutoScrollBar(int i) {
            super(i);
            // The drop target makes a drag over the bar itself scroll it, without any drop being
            // accepted.
            setDropTarget(new HoverDropTarget());
            // use a really fast scrolling method
            putClientProperty("JScrollBar.fastWheelScrolling", Boolean.TRUE); //$NON-NLS-1$
        }

        /**
         * The first call delivers MOUSE_PRESSED and later calls MOUSE_MOVED, each passed straight
         * to processMouseEvent, so the bar's mouse listeners react as to a real press; coordinates
         * are truncated to int.
         */
        public void scrollToward(Point2D foundPoint) {
            int id;
            if (isRunning) {
                id = MouseEvent.MOUSE_MOVED;
            }
            else {
                id = MouseEvent.MOUSE_PRESSED;
            }
            MouseEvent e =
                new MouseEvent(
                    this,
                    id,
                    System.currentTimeMillis(),
                    0,
                    (int) foundPoint.getX(),
                    (int) foundPoint.getY(),
                    1,
                    false);
            processMouseEvent(e);
            isRunning = true;
        }

        public void stopScrolling(Point2D foundPoint) {
            // A release needs coordinates, so a missing point, as sent by dragExit, becomes the
            // bar's origin.
            if (foundPoint == null) {
                foundPoint = new Point(0, 0);
            }
            MouseEvent e =
                new MouseEvent(
                    this,
                    MouseEvent.MOUSE_RELEASED,
                    System.currentTimeMillis(),
                    0,
                    (int) foundPoint.getX(),
                    (int) foundPoint.getY(),
                    1,
                    false);
            processMouseEvent(e);
            isRunning = false;
        }

        public boolean isRunning() {
            return isRunning;
        }

        public boolean accepts(Point2D foundPoint) {
            // The bar takes any point; edge checks are made by AutoScrollPane.accepts.
            return true;
        }

        /* (non-Javadoc)
         * @see javax.swing.JScrollBar#setUnitIncrement(int)
         */
        public void setUnitIncrement(int unitIncrement) {
            // An explicit increment removes the fast-wheel property set in the constructor, and
            // through the flag it makes getUnitIncrement return this stored value instead of
            // asking the view.
            unitIncrementSet = true;
            putClientProperty("JScrollBar.fastWheelScrolling", null);
            super.setUnitIncrement(unitIncrement);
        }

        /* (non-Javadoc)
         * @see javax.swing.JScrollBar#getUnitIncrement(int)
         */
        public int getUnitIncrement(int direction) {
            JViewport vp = AutoScrollPane.this.getViewport();
            // Until an increment is set explicitly, the step comes from a Scrollable view for the
            // current visible rectangle; without a viewport, or with a non-Scrollable view, the
            // stored value is used.
            if (unitIncrementSet || vp == null
                || !(vp.getView() instanceof Scrollable)) {
                return super.getUnitIncrement(direction);
            }
            Scrollable view = (Scrollable) vp.getView();
            Rectangle vr = vp.getViewRect();
            return view.getScrollableUnitIncrement(
                vr,
                getOrientation(),
                direction);
        }

        /* (non-Javadoc)
         * @see javax.swing.JScrollBar#setBlockIncrement(int)
         */
        public void setBlockIncrement(int blockIncrement) {
            blockIncrementSet = true;
            putClientProperty("JScrollBar.fastWheelScrolling", null);
            super.setBlockIncrement(blockIncrement);
        }

        /* (non-Javadoc)
         * @see javax.swing.JScrollBar#getBlockIncrement(int)
         */
        public int getBlockIncrement(int direction) {
            JViewport vp = AutoScrollPane.this.getViewport();
            if (blockIncrementSet || vp == null) {
                return super.getBlockIncrement(direction);
            }
            if (vp.getView() instanceof Scrollable) {
                Scrollable view = (Scrollable) vp.getView();
                Rectangle vr = vp.getViewRect();
                return view.getScrollableBlockIncrement(
                    vr,
                    getOrientation(),
                    direction);
            }
            // A non-Scrollable view pages by the visible extent along the bar: with a viewport 300
            // pixels tall, a vertical block step is 300.
            if (getOrientation() == JScrollBar.VERTICAL) {
                return vp.getExtentSize().height;
            }
            else {
                return vp.getExtentSize().width;
            }
        }

        private class HoverDropTarget extends DropTarget {

            AutoScrollerHelper helper = new AutoScrollerHelper();

            /* (non-Javadoc)
             * @see java.awt.dnd.DropTarget#dragEnter(java.awt.dnd.DropTargetDragEvent)
             */
            public synchronized void dragEnter(DropTargetDragEvent dtde) {
                // Makes this bar the helper's scroller, then rejects the drag so the source sees
                // no drop here; the first dragOver sends the press.
                helper.startScrolling(dtde.getLocation(), AutoScrollBar.this);
                dtde.rejectDrag();
            }

            /* (non-Javadoc)
             * @see java.awt.dnd.DropTarget#dragExit(java.awt.dnd.DropTargetEvent)
             */
            public synchronized void dragExit(DropTargetEvent dte) {
                // Leaving the bar releases the synthetic press with a null point, which the bar
                // turns into (0, 0).
                helper.stopScrolling(null);
            }

            /* (non-Javadoc)
             * @see java.awt.dnd.DropTarget#dragOver(java.awt.dnd.DropTargetDragEvent)
             */
            public synchronized void dragOver(DropTargetDragEvent dtde) {
                helper.scrollTowards(dtde.getLocation());
                dtde.rejectDrag();
            }

            /* (non-Javadoc)
             * @see java.awt.dnd.DropTarget#drop(java.awt.dnd.DropTargetDropEvent)
             */
            public synchronized void drop(DropTargetDropEvent dtde) {
                helper.stopScrolling(dtde.getLocation());
            }

            /* (non-Javadoc)
             * @see java.awt.dnd.DropTarget#getDefaultActions()
             */
            public int getDefaultActions() {
                return DnDConstants.ACTION_NONE;
            }
        }
    }

    /**
     * JScrollPane's constructor builds its bars through these factory methods, so the pane starts
     * with AutoScrollBars and the casts in the getters hold.
     */
    public AutoScrollBar createVerticalScrollBar() {
        return new AutoScrollBar(JScrollBar.VERTICAL);
    }

    public AutoScrollBar createHorizontalScrollBar() {
        return new AutoScrollBar(JScrollBar.HORIZONTAL);
    }

    public void scrollToward(Point2D foundPoint) {
        // Each bar gets only the coordinate along its own axis, with the other fixed at the bar's
        // middle: for point (5, 200) and a 16-pixel-high horizontal bar, that bar receives (5, 8).
        Point ph =
            new Point(
                (int) foundPoint.getX(),
                getHorizontalScrollBar().getHeight() / 2);
        getHorizontalScrollBar().scrollToward(ph);
        Point pv =
            new Point(
                getVerticalScrollBar().getWidth() / 2,
                (int) foundPoint.getY());
        getVerticalScrollBar().scrollToward(pv);
    }

    public void stopScrolling(Point2D foundPoint) {
        getHorizontalScrollBar().stopScrolling(foundPoint);
        getVerticalScrollBar().stopScrolling(foundPoint);
    }

    public AutoScrollBar getHorizontalScrollBar() {
        return (AutoScrollBar) super.getHorizontalScrollBar();
    }

    public void setHorizontalScrollBar(JScrollBar horizontalScrollBar) {
        // Anything other than an AutoScrollBar, null included, is refused so the cast in
        // getHorizontalScrollBar keeps holding.
        if (horizontalScrollBar instanceof AutoScrollBar) {
            super.setHorizontalScrollBar(horizontalScrollBar);
        }
        else {
            throw new UnsupportedOperationException(
                "Can't set a scroll bar on AutoScrollPane unless it's an AutoScrollBar."); //$NON-NLS-1$
        }
    }

    public AutoScrollBar getVerticalScrollBar() {
        return (AutoScrollBar) super.getVerticalScrollBar();
    }

    public void setVerticalScrollBar(JScrollBar verticalScrollBar) {
        if (verticalScrollBar instanceof AutoScrollBar) {
            super.setVerticalScrollBar(verticalScrollBar);
        }
        else {
            throw new UnsupportedOperationException(
                "Can't set a scroll bar on AutoScrollPane unless it's an AutoScrollBar."); //$NON-NLS-1$
        }
    }

    public boolean accepts(Point2D foundPoint) {
        // Both axes must be within the margin, so only points near a corner are accepted. For a
        // 400 by 300 pane with 16-pixel bars, hAccepts needs x < 20 or x > 364 and vAccepts needs
        // y < 20 or y > 264, so (10, 150) is refused and (370, 270) accepted.
        if (hAccepts(foundPoint) && vAccepts(foundPoint)) {

            return true;
        }
        else {

            return false;
        }
    }

    protected boolean hAccepts(Point2D foundPoint) {
        if (foundPoint.getX() < sFuzzFactor
            || foundPoint.getX()
                > getWidth() - getVerticalScrollBar().getWidth() - sFuzzFactor) {

            return true;
        }
        else {

            return false;
        }
    }

    protected boolean vAccepts(Point2D foundPoint) {
        if (foundPoint.getY() < sFuzzFactor
            || foundPoint.getY()
                > getHeight()
                    - getHorizontalScrollBar().getHeight()
                    - sFuzzFactor) {

            return true;
        }
        else {

            return false;
        }
    }
}
