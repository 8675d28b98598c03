package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.ui.iapi.KeyboardUtilities;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.plaf.DesktopPaneUI;

/**
 * This DesktopPane class uses a SubxDesktopManager for its SubxInternalFrame
 * objects and tracks whether a frame is being dragged. It also removes the
 * control key bindings from its input map.
 * 
 */
public class SubxDesktopPane extends JDesktopPane {

	public SubxDesktopPane() {
		super();
		setDesktopManager(new SubxDesktopManager());
		// Control key bindings are removed from the ancestor input map, so they do not fire while
		// a descendant has focus.
		KeyboardUtilities.removeControlKeyBindings(this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
	}

	@Override
	public void setUI(DesktopPaneUI ui) {
		super.setUI(ui);
		// A UI change may install another desktop manager. SubxDesktopManager is put back only
		// when SubxRepaintManager is in use.
		if (SubxRepaintManager.usingSubxRepaint() && !(getDesktopManager() instanceof SubxDesktopManager)) {
			setDesktopManager(new SubxDesktopManager());
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		JInternalFrame selectedFrame = getSelectedFrame();

		// Only the selected frame, if maximized, is resized to keep filling the pane.
		if (selectedFrame != null && selectedFrame.isMaximum()) {
			selectedFrame.setSize(width, height);
		}

	}

	/**
	 * Set and cleared by SubxDesktopManager around drags and resizes.
	 */
	private boolean isDragging = false;

	public void setIsDragging(boolean b) {
		isDragging = b;
	}

	public boolean isDragging() {
		return isDragging;
	}

}
