/*
 * Shows one rectangle of a component without reparenting it. Painting and printing shift a child
 * graphics context by the rectangle's origin before delegating to the wrapped component.
 * createImage first makes an undisplayed enclosing frame displayable.
 */
package com.dornelix.general.ui.iapi.clipboard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JViewport;

public class ClipboardViewport extends JViewport {
	
	protected JComponent component;
	protected Rectangle viewBounds;

	public ClipboardViewport(JComponent c, Rectangle viewBounds) {
		super();
		component = c;
		this.viewBounds = viewBounds;
		
		setBounds(0, 0, viewBounds.width, viewBounds.height);
		setPreferredSize(new Dimension(viewBounds.width, viewBounds.height));
	}
		
	@Override
	public void paint(Graphics g) {
		Graphics graphics = g.create();
		// With viewBounds at (100, 50), the component's point (100, 50) is drawn at this
		// viewport's origin.
		graphics.translate(-viewBounds.x, -viewBounds.y);
		component.paint(graphics);
		graphics.dispose();
	}

	@Override
	public void print(Graphics g) {
		Graphics graphics = g.create();
		graphics.translate(-viewBounds.x, -viewBounds.y);
		component.print(graphics);
		graphics.dispose();
	}

	protected JFrame getFrame() {
		Component p = component;
		while(p != null) {
			if (p instanceof JFrame) {
				return (JFrame)p;
			}
			p = p.getParent();
		}
		return null;
	}

    @Override
    public Image createImage(int width, int height) { 
    	JFrame parent = getFrame();
    	if (parent != null && !parent.isDisplayable()) {
    		// addNotify creates the frame's native peer, so component.createImage can return an
    		// image instead of null.
    		parent.addNotify();
    		component.validate();
    	}
		return component.createImage(width, height);
    }
}
