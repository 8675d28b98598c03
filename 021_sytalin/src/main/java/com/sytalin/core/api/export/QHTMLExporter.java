/*
 * Adds HTML export settings to the file exporter: header and footer content with their heights, a
 * background color, whether to write MHT, and whether to open the result in a browser. cFactory,
 * named HTMLExport, builds ExportProperties.HTMLExportProperties.
 */
package com.sytalin.core.api.export;

import com.sytalin.core.iapi.file.ExportProperties;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.awt.Color;

public interface QHTMLExporter extends QFileExporter {
	public static IFactory<QHTMLExporter> cFactory = GenericFactory.create("HTMLExport", ExportProperties.HTMLExportProperties.class);

	public XPrintHeaderFooter getHeader();
	public void setHeader(XPrintHeaderFooter header);

	public int getHeaderHeight();
	public void setHeaderHeight(int pageHeaderHeight);

	public int getFooterHeight();
	public void setFooterHeight(int pageFooterHeight);

	public XPrintHeaderFooter getFooter();
	public void setFooter(XPrintHeaderFooter footer);

	/**
	 * A plain Color here, unlike the SubxPaint background in QLabelFormat.
	 */
	public Color getBackgroundColor();
	public void setBackgroundColor(Color bgColor);

	public boolean isExportMHT();
	public void setExportMHT(boolean isExportMHT);

	public boolean isOpenInBrowser();
	public void setOpenInBrowser(boolean doOpen);
}
