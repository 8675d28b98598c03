/*
 * Adapts the document print component to model frames and gives each printed page a header view
 * and a footer view built from the page format.
 */
package com.sytalin.ui.iapi.print;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.print.SytalinHeaderFooterView;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.print.DocumentPrintComponent;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.iapi.print.SubxPageable;

public class SytalinPrintComponent extends DocumentPrintComponent
{
	public SytalinPrintComponent(QModelDocumentFrame	modelFrame, String title)
	{
		// Throws ClassCastException unless the frame passed in is a ModelFrame.
		super((ModelFrame) modelFrame, title);
	}

	public SytalinPrintComponent(XPageFormat format, SubxPageable pageable, DocumentFrame docFrame, String title) {
		super(format, pageable, docFrame, title);
	}

	/**
	 * Both views use the current pageable and the document frame; only their header or footer
	 * content from the format differs.
	 */
	protected void createHeaderFooter(XPageFormat pageFormat) {
		headerView = new SytalinHeaderFooterView(pageFormat.getHeader(), currentPageable, (DocumentFrame)documentFrame);
		footerView = new SytalinHeaderFooterView(pageFormat.getFooter(), currentPageable, (DocumentFrame)documentFrame);
	}
}
