/*
 * Transparent JPanel that can be told to treat no point as inside itself, and that paints without
 * Swing's double buffer.
 */
package com.dornelix.general.ui.iapi;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class SubxDragPanel extends JPanel {
	protected boolean noContains = false;
	public SubxDragPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}
	public SubxDragPanel() {
		super();
		setOpaque(false);
	}

	public void forceContainsFalse(boolean b) { noContains = b; }

	/**
	 * Swing's search for the component under the mouse calls contains, so with noContains set this
	 * panel is passed over.
	 */
	public boolean contains(int x, int y) {
		if(noContains) { 
			return false; 
		}
		else {
			return super.contains(x, y);
		}
	}
	public boolean isDoubleBuffered() {
		return false;
	}
    public void paintImmediately(int x,int y,int w,int h) {
    	super.paintImmediately(x, y, w, h);
    }
    
}
