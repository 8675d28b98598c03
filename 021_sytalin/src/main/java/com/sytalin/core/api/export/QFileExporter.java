/*
 * isExportable checks a single view, and exportToFile writes a model and a list of its views to
 * one file and may throw IOException.
 */
package com.sytalin.core.api.export;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface QFileExporter {
	public boolean isExportable(QDocumentView docView);
	public String getExportTitle();
	public void exportToFile(QModelDocument model, List<QDocumentView> docViews, File exportFile) throws IOException;
}
