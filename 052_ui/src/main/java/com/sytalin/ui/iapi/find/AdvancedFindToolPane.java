/*
 * Tool pane that hosts an advanced find panel, created in setup and filling the whole pane; the
 * other methods forward to that panel, so none of them may be called before setup.
 */
package com.sytalin.ui.iapi.find;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;

import net.miginfocom.swing.MigLayout;

public class AdvancedFindToolPane extends AbstractToolPane {
	private AdvancedFindPanel panel;
	
	public AdvancedFindToolPane() {
		setName("advanced-find");
	}
	@Override
	public void setup(QModelDocumentFrame frame) {
		setLayout(new MigLayout("insets 0"));
		add(panel = new AdvancedFindPanel(frame), "push, grow");
	}
	
	public void setSearchText(String searchText) {
		panel.setSearchText(searchText);
	}
	
	public void clearResults() {
		panel.clearResults();
	}
	
	public void focusSearchBox() {
		panel.focusSearchField();
	}
}
