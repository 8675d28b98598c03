/*
 * Extends the file exporter with delimited-text options: flags for view names, formulas, row and
 * column headers and full precision, plus the delimiter character. cFactory, named
 * DelimitedTextExport, builds ExportProperties.CSVExportProperties.
 */
package com.sytalin.core.api.export;

import com.sytalin.core.iapi.file.ExportProperties;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QDelimitedTextExporter extends QFileExporter {
	public static IFactory<QDelimitedTextExporter> cFactory = GenericFactory.create("DelimitedTextExport", ExportProperties.CSVExportProperties.class);

	public boolean isIncludeViewNames();
	public void setIncludeViewNames(boolean flag);

	public boolean isIncludeFormulas();
	public void setIncludeFormulas(boolean flag);

	public boolean isIncludeRowHeaders();
	public void setIncludeRowHeaders(boolean flag);

	public boolean isIncludeColumnHeaders();
	public void setIncludeColumnHeaders(boolean flag);

	public boolean isFullPrecision();
	public void setFullPrecision(boolean flag);

	/**
	 * The delimiter is a single char, so a multi-character delimiter cannot be set.
	 */
	public char getDelimiter();
	public void setDelimiter(char ch);
}
