/*
 * Hosts the header/footer editor as a tab of the page setup dialog, built in full by the
 * constructor from the dialog's page format source, model document and model frame.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.inspector.TabPanel;

import java.awt.BorderLayout;

public class PageSetupHeaderFooterPanel extends TabPanel {
	PageSetupDialog dialog;
	PageSetupHeaderFooter headerFooterComponent;
	
	public PageSetupHeaderFooterPanel (PageSetupDialog dialog) {
		
		super(dialog.borderWidth);
		setName("HeaderFooterPanel");
		this.dialog = dialog;
	
		initComponents();
	}
	
	private void initComponents() {
		
		setLayout(new BorderLayout());
		
		// getModelFrame() must return a ModelFrame, or the cast throws; construct() must run
		// before the component is added.
		headerFooterComponent = new PageSetupHeaderFooter(dialog.getPageFormatSource(),
				dialog.getModelDocument(), (ModelFrame)dialog.getModelFrame(), dialog);
		headerFooterComponent.construct();
		add (headerFooterComponent, BorderLayout.CENTER);
		
	}
}
