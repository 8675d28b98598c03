package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.iapi.layout.LayoutPanel;

/**
 * Transparent layout panel without a border.
 */
public class ComponentPanel extends LayoutPanel {

	/**
	 * Not opaque and without a border, so the parent's background shows through and children sit
	 * flush with its edges.
	 */
	public ComponentPanel() {
		setOpaque(false);
		setBorder(null);
	}

}
