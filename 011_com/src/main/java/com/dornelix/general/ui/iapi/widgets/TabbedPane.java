/*
 * Tab pane that never takes keyboard focus and pads short tab titles with spaces on both sides,
 * which widens their tabs.
 */
package com.dornelix.general.ui.iapi.widgets;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class TabbedPane extends JTabbedPane {

	public TabbedPane() {
		setFocusable(false);
	}
	private String padIfNeeded(String title) {
		// Example: "Ab" gives lack (7-2)/2 = 2 and becomes "  Ab  "; titles of six or more
		// characters give 0 and pass unchanged.
		int lack = (7 - title.length()) / 2;
		if (lack > 0) {
			StringBuffer s = new StringBuffer(title);
			for(int i = 0;i<lack;++i) {
				s.insert(0,' ');
				s.append(' ');
			}
			return s.toString();
		}
		return title;
	}



	@Override
	public void addTab(String title, Icon icon, Component component, String tip) {
		super.addTab(padIfNeeded(title),icon,component,tip);
	}

}
