/*
 * Shows a borderless button that paints only its icon, centered, using the disabled icon when
 * disabled and one is set; any look and feel is replaced by the basic button UI.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/** 
 * <p>A borderless button that paints only its icon, centered, without
 * filling its content area.</p>
 */
@SuppressWarnings("serial")
public class IconButton extends JButton {

	public IconButton() {
		this(null, null);
	}
	public IconButton(String text) {
		this(text, null);
	}
	public IconButton(Action action) {
		this(null, null);
		setAction(action);
	}
	public IconButton(Icon icon) {
		this(null, icon);
	}
	public IconButton(String text, Icon icon) {
		super(text, icon);
		setOpaque(false);
		setContentAreaFilled(false);
		setBorder(null);
	}
	

	@Override
	public void setUI(ButtonUI ui) {
		super.setUI((ButtonUI) BasicButtonUI.createUI(this));
		// Clears the border again, since installing the UI can add one.
		setBorder(null);
	}

	@Override
	public void paintComponent(Graphics g) {
		Icon icon = isEnabled() || getDisabledIcon() == null ? getIcon() : getDisabledIcon();
		if (icon != null) {
			// An icon wider than the button gives a negative offset: width 10, icon 16 gives x =
			// -3.
			int x = (getWidth() - icon.getIconWidth()) / 2;
			int y = (getHeight() - icon.getIconHeight()) / 2;
			icon.paintIcon(this, g, x, y);
		}
	}
	
	
}
