/*
 * Transparent overlay that blocks mouse input to the components beneath it, except on scroll bars.
 * Each event is converted to the parent's coordinates, and the parent's other children are
 * searched recursively for a scroll pane under the point; if its horizontal or vertical scroll bar
 * contains the point, the event is re-sent there, otherwise the event is consumed.
 */
package com.sytalin.ui.iapi.component;

import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class GlassPane extends JPanel implements MouseInputListener {

public GlassPane(Component c) {
	addMouseListener(this);
	addMouseMotionListener(this);
	setOpaque(false);
	// Autoscroll lets drags that leave the pane produce synthetic drag events, which then go
	// through the same scroll bar search.
	setAutoscrolls(true);
}

public void paint(Graphics g) {
	// Only children are painted, skipping the panel's own background, so what lies beneath stays
	// visible.
	paintChildren(g);
}

public void mouseClicked(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}

public void mouseEntered(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}

public void mouseExited(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}

public void mousePressed(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}
private boolean dispatchToScrollers(MouseEvent event) {	
	Container parent = getParent();
	return dispatchToScrollers(SwingUtilities.convertMouseEvent(this, event, parent),parent);
}
private boolean dispatchToScrollers(MouseEvent event, Container parent) {
	Point point = event.getPoint();
	// Children are tried in index order and the first scroll bar hit wins; the pane itself is
	// skipped so it never matches its own point.
	for (int ct=0; ct<parent.getComponentCount();ct++) {
		Component comp = parent.getComponent(ct);
		if (comp==this)
			continue;
		if (comp.contains(SubxSwingUtilities.convertPoint(parent, point, comp))) {
			// A scroll pane is not searched deeper: only its two scroll bars qualify, and the
			// horizontal one is tested first.
			if (comp instanceof JScrollPane) {
				JComponent hsb = ((JScrollPane)comp).getHorizontalScrollBar();
				if (hsb.contains(SubxSwingUtilities.convertPoint(parent, point, hsb))) {
					hsb.dispatchEvent(SwingUtilities.convertMouseEvent(parent, event, hsb));
					return true;
				}
				JComponent vsb = ((JScrollPane)comp).getVerticalScrollBar();
				if (vsb.contains(SubxSwingUtilities.convertPoint(parent, point, vsb))) {
					vsb.dispatchEvent(SwingUtilities.convertMouseEvent(parent, event, vsb));
					return true;
				}
			} else {
				// Any other component under the point is searched as a container, with the event
				// converted into its coordinates.
				if (dispatchToScrollers(SwingUtilities.convertMouseEvent(parent, event, comp), (Container)comp))
					return true;
			}
		}
		
	}
	return false;
}


public void mouseReleased(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}


public void mouseDragged(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}

public void mouseMoved(MouseEvent e) {
	if (!dispatchToScrollers(e))
		e.consume();
}
}
