package com.dornelix.general.ui.api.swing;

import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Component to display a message that when clicked toggles the visibility of some other component.
 */
public class ShowHidePanel extends UpdatablePanel {

	/**
	 * The default bar colour, also restored when setLabelColor is given null.
	 */
	protected static final Color DEFAULT_LABEL_COLOR = Color.decode("#2074F1");

	protected ClickableLabelBar labelBar;
	protected JComponent contents;
	protected Callback callback;

	@FunctionalInterface
	public interface Callback {
		public void expandedStateChanged(JComponent contents, boolean expanded);
	}
	
	/**
	 * A callback that resizes the enclosing window after the contents expand or collapse.
	 */
	public static class WindowResizeCallback implements Callback {
	    public void expandedStateChanged(JComponent contents, boolean exapnded) {
	        final Window parentDialog = SwingUtilities.getWindowAncestor(contents);
	        if (parentDialog != null) {
	            // Deferred to the event queue so that the sizes are read after the current event
	            // has been handled.
	            XSwingUtilities.invokeLater(parentDialog, () -> {
                    Dimension prefSize = parentDialog.getPreferredSize();
                    Dimension size = parentDialog.getSize();
                    int maxHeight = contents.getGraphicsConfiguration().getBounds().height;
                    // Height grows to the preferred size but never shrinks and is capped at the
                    // screen height. For example: preferred 600, current 400, screen 1080 gives
                    // 600; preferred 300 gives 400; preferred 1500 gives 1080.
                    final int newHeight = Math.min(Math.max(prefSize.height, size.height), maxHeight);
                    parentDialog.setSize(size.width, newHeight);
                    // The window may have grown past the screen edge, so it is moved back on
                    // screen.
                    UIUtilities.ensureOnScreen(parentDialog);
                });
	        }
	    }
	}
	
	/**
	 * Basic constructor for a show/hide panel.
	 * 
	 * @param message the message to display in the narrow bar
	 * @param toolTip the tool tip for the label 
	 */
	public ShowHidePanel(JComponent contents, String message, String toolTip) {
		super();
		setLayout(new BorderLayout());
		labelBar = new ClickableLabelBar(message, toolTip);
		add(labelBar, BorderLayout.NORTH);
		// setContents also collapses the contents, so a new panel always starts collapsed.
		setContents(contents);
	}

	/**
	 * Simple label subclass that adds the actual visibility toggling when clicked. 
	 */
	protected class ClickableLabelBar extends JLabel {
		protected ClickableLabelBar(String message, String toolTip) {
			super(message);
			setBorder(new EmptyBorder(4,0,4,0));
			setFont(getFont().deriveFont(Font.BOLD, 12.0f));
			setForeground(DEFAULT_LABEL_COLOR);
			// When called from the ShowHidePanel constructor, contents is still null, so the
			// expand icon is chosen.
			if (isContentsVisible())
				setIcon(Images.instance().getIcon("clickToCollapseIcon.png"));
			else
				setIcon(Images.instance().getIcon("clickToExpandIcon.png"));
			if (toolTip != null)
				setToolTipText(toolTip);

			setLayout(new MigLayout("insets 0"));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					toggleVisibility();
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					setCursor(Cursor.getDefaultCursor());
				}
			});

		}
	}

	/**
	 * Update the color of the label bar.
	 * 
	 * @param newColor the color to change it to
	 */
	public void setLabelColor(Color newColor) {
		// Null restores the default colour.
		if (newColor == null)
			newColor = DEFAULT_LABEL_COLOR;
		labelBar.setForeground(newColor);
	}

	/**
	 * Set the font style and format for the label bar.
	 * 
	 * @param newStyle the font style
	 * @param newSize the font size
	 */
	public void setLabelFont(int newStyle, float newSize) {
		labelBar.setFont(labelBar.getFont().deriveFont(newStyle, newSize));
	}

	/**
	 * Set the component affected by the visibility toggle.  Try to ensure that the component has 
	 * some text describing what this is (it is not added to the panel as the "title").  To re-use 
	 * components, you can remove one set of contents before you add new contents.
	 * 
	 * @param newContents the component to toggle visibility
	 */
	public void setContents(JComponent newContents) {
		// The old contents are removed first so that only one component ever occupies CENTER.
		if (contents != null)
			remove(contents);
		contents = newContents;
		if (contents != null)
			add(contents, BorderLayout.CENTER);
		// Every change of contents resets it to collapsed and fires the callback if one is set.
		setContentsVisible(false);
	}

	/**
	 * Set the visibility of the contents.
	 * 
	 * @param isVisible show the contents, if true
	 */
	public void setContentsVisible(boolean isVisible) {
		// With no contents, nothing changes and the callback is not fired.
		if (contents != null) {
			contents.setVisible(isVisible);
			// The icon follows the visibility actually reported after setVisible.
			if (isContentsVisible())
				labelBar.setIcon(Images.instance().getIcon("clickToCollapseIcon.png"));
			else
				labelBar.setIcon(Images.instance().getIcon("clickToExpandIcon.png"));
			// This only marks the layout invalid; resizing the window is left to the callback,
			// such as WindowResizeCallback.
			contents.invalidate();
			if (callback != null)
			    callback.expandedStateChanged(contents, isVisible);
		}
	}

	/**
	 * Toggle the visibility of the contents component.
	 */
	public void toggleVisibility() {
		setContentsVisible(!isContentsVisible());
	}

	/**
	 * State query for whether the contents are visible or not.
	 * 
	 * @return true if the contents are visible
	 */
	public boolean isContentsVisible() {
		// Null contents count as hidden.
		return contents != null && contents.isVisible();
	}

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
	
    @Override
    public Dimension getPreferredSize() {
        // The width is widened to the contents' preferred width even while collapsed, since
        // BorderLayout ignores hidden components, so toggling does not change the width.
        Dimension pref = super.getPreferredSize();
        if (contents != null)
            pref.width = Math.max(contents.getPreferredSize().width, pref.width);
        return pref;
    }
    
}
