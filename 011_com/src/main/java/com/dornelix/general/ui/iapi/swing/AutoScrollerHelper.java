/*
 * Keeps one current IHoverScroller and relays hover points to it, stopping the previous one
 * whenever a different scroller is chosen. updateScrolls finds that scroller by searching the top
 * root pane's content pane around a point.
 */
package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.api.geom.SubxPoint;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JRootPane;

public class AutoScrollerHelper {

    // the thing to use for scrolling.  any IHoverScroller.
    protected IHoverScroller autoScroller;

    private static final int sFuzzFactor = 20;

    public void updateScrolls(Component realComponent, Point point) {
        JRootPane root = getTopRootPane(realComponent);
        SubxPoint p = SubxPoint.convert(SubxSwingUtilities.convertPoint(realComponent, point, root.getContentPane()));
        Point fuzz = new Point(10, 10);

        // Points 0 to 3 are p moved by the fuzz vector (10, 10) and, after its x is negated, by
        // (-10, 10); p itself comes last, at index 4.
        Point[] testPoints = new Point[5];
        testPoints[0] = p.subtract(fuzz).toPoint();
        testPoints[3] = p.add(fuzz).toPoint();
        testPoints[4] = p.toPoint();
        fuzz.x = -fuzz.x;
        testPoints[1] = p.add(fuzz).toPoint();
        testPoints[2] = p.subtract(fuzz).toPoint();

        Component component = null;
        Point convertedPoint = null;
        // At each test point the deepest component is walked up to its nearest IHoverScroller
        // ancestor, kept only if it accepts the point in its own coordinates; the first hit ends
        // the loop, and convertedPoint belongs to the last point tried.
        for (int i = 0; component == null && i < 5; i++) {
            component = root.getContentPane().findComponentAt(testPoints[i]);

            while (component != null
                    && !(component instanceof IHoverScroller)) {
                component = component.getParent();
            }

            convertedPoint = SubxSwingUtilities.convertPoint(
                    root.getContentPane(),
                    testPoints[i],
                    component);

            if (component != null
                    && !((IHoverScroller) component)
                            .accepts(convertedPoint)) {
                component = null;
            }
        }

        // Switching, including to null when nothing accepted, stops the old scroller before
        // scrollTowards acts on the new one.
        if (component != autoScroller) {
            startScrolling(convertedPoint, (IHoverScroller) component);
        }
        scrollTowards(convertedPoint);
    }

    public void scrollTowards(Point2D point) {
        if (autoScroller != null) {
            autoScroller.scrollToward(point);
        }
    }

    public void startScrolling(Point2D point, IHoverScroller newScroller) {
        if (autoScroller != null) {
            autoScroller.stopScrolling(point);
        }
        autoScroller = newScroller;
    }

    public void stopScrolling(Point2D point) {
        if (autoScroller != null) {
            autoScroller.stopScrolling(point);
        }
        autoScroller = null;
    }

    protected JRootPane getTopRootPane(Component comp) {
        JRootPane root = null;
        // Keeps climbing after a match, so the outermost JRootPane wins; the result is null when
        // the component has none.
        while (comp != null) {
            if (comp instanceof JRootPane) {
                root = (JRootPane) comp;
            }
            comp = comp.getParent();
        }
        return root;
    }
}
