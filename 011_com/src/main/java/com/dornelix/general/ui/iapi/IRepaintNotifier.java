/*
 * Contract for an object that reports an upcoming repaint of a rectangle to a listener it is given
 * and exposes its Swing component.
 */
package com.dornelix.general.ui.iapi;

import javax.swing.JComponent;

public interface IRepaintNotifier {
	interface RepaintListener {
		public void willRepaint(int x, int y, int width, int height);
	}

	public void setRepaintListener(RepaintListener listener);

	public JComponent getComponent();
}
