/*
 * Adds spreadsheet export options to the file exporter: masters only, formulas, conditional
 * formatting, current page only, and opening the file after export. cFactory, named ExelExport,
 * builds ExportProperties.ExcelExportProperties.
 */
package com.sytalin.core.api.export;

import com.sytalin.core.iapi.file.ExportProperties;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QExcelExporter extends QFileExporter {
	public static IFactory<QExcelExporter> cFactory = GenericFactory.create("ExelExport", ExportProperties.ExcelExportProperties.class);

	public boolean isExportMastersOnly();
	public void setExportMastersOnly(boolean exportMastersOnly);

	public void setIncludeFormulas(boolean flag);
	public boolean isIncludeFormulas();

	public void setCanUseConditionalFormat(final boolean useConditionalFormat);
	/**
	 * Uses a get prefix for a boolean, unlike the is getters around it.
	 */
	public boolean getCanUseConditionalFormat();

	public void setCurrentPageOnly(final boolean flag);
	public boolean isCurrentPageOnly();

	public boolean isOpenExcelAfterExport();
	public void setOpenExcelAfterExport(boolean flag);
}
