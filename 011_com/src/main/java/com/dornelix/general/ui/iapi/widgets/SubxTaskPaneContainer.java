/*
 * Stacks task panes vertically with a 1 px gap and no border, and fills its whole area with the
 * task pane background colour.
 */
package com.dornelix.general.ui.iapi.widgets;

import java.awt.Graphics2D;

import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.painter.Painter;

public class SubxTaskPaneContainer extends JXTaskPaneContainer {
	
	public SubxTaskPaneContainer() {
		setLayout(new VerticalLayout(1));
		setBorder(new EmptyBorder(0,0,0,0));
		setBackgroundPainter(new Painter<JXTaskPaneContainer>() {
			@Override
			public void paint(Graphics2D g, JXTaskPaneContainer target, int width, int height) {
				g.setColor(SubxTaskPane.BACKGROUND);
				g.fillRect(0,0,width,height);
			}
		});
	}
	
	/**
	 * Returning false keeps the container at its preferred height inside a scroll pane, so tall
	 * content scrolls instead of being squeezed.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

}
