/*
 * Shows a popup menu of SimpleActions when a popup gesture happens on a wired component. Actions
 * are collected in order with withAction, and each popup is rebuilt from them so it reflects their
 * state at that moment.
 */
package com.dornelix.general.ui.api.swing;

import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Contextual menu implementation that pops up a local menu when the user clicks in some part of the UI.
 */
public class LocalContextMenu {

	private List<SimpleAction> actions = new ArrayList<SimpleAction>();

	public LocalContextMenu() {
	}

	public void wire(Component comp) {
		comp.addMouseListener(new MouseAdapter() {
			// Both press and release are checked because platforms differ on which of them is the
			// popup trigger.
			public void mousePressed(MouseEvent e) { tryPopup(e); }
			public void mouseReleased(MouseEvent e) { tryPopup(e); }
			private void tryPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
					// Consumed only when the trigger fired, so ordinary clicks still reach other
					// listeners.
					e.consume();
				}
			}
		});
	}
	
	public LocalContextMenu withAction(SimpleAction a) {
		actions.add(a);
		return this;
	}
	
	public void showPopup(MouseEvent e) {
		JPopupMenu popupMenu = new JPopupMenu();
		boolean hasAtLeastOneEnabledAction = false;
		AbstractSimpleAction action = null;
		for (int i = 0; i < actions.size(); i++) {
			action = (AbstractSimpleAction)actions.get(i);
			// Refreshed first so the enabled and visible checks below use current state.
			action.update();
			if (action.isEnabled() && action.isVisible()) {
				hasAtLeastOneEnabledAction = true;
				popupMenu.add(action);
			}
		}
		// With no action both enabled and visible, nothing is shown rather than an empty menu.
		if (hasAtLeastOneEnabledAction) {
			Point point = e.getPoint();
			// Coordinates are in the space of the component that received the event.
			popupMenu.show(e.getComponent(), point.x, point.y);
		}
	}
}
