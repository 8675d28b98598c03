package com.sytalin.ui.internal.export.wizard;

import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.file.filter.DataFileFilter;
import com.sytalin.core.iapi.file.filter.Excel2007FileFilter;
import com.sytalin.core.iapi.file.filter.ExcelFileFilter;
import com.dornelix.general.ui.api.swing.XFileChooser;

import javax.swing.filechooser.FileFilter;

public class ExportUIUtils {

  /**
   * Sets up the xFileChooser based on the information in the export file
   * properties.
   *
   * @param exportChooser - file chooser to set up
   * @param properties - properties with info for setup
   * @return the XFileChooser
   */
  public static XFileChooser setupExportFileChooser(XFileChooser exportChooser, ExportProperties properties) {
    // Any other ExportProperties subtype leaves the chooser unchanged, but it is still returned.
    if (properties instanceof ExportProperties.CSVExportProperties) {
      setupCSVExportFileChooser(exportChooser, properties);
    }
    else if (properties instanceof ExportProperties.ExcelExportProperties) {
      setupExcelExportFileChooser(exportChooser, properties);
    }
    return exportChooser;
  }

  /**
   * Sets up the xFileChooser for CSV file type
   *
   * @param exportChooser - file chooser to set up
   * @param properties - properties with info for setup
   */
  private static void setupCSVExportFileChooser(XFileChooser exportChooser, ExportProperties properties) {
    FileFilter filter = new DataFileFilter();
    // Filters left from an earlier setup are removed first, so only the data filter stays
    // choosable.
    removeFileFilters(exportChooser);
    exportChooser.addChoosableFileFilter(filter);
    // With the accept-all filter off, the user can only pick one of the filters added here.
    exportChooser.setAcceptAllFileFilterUsed(false);
    exportChooser.setFileFilter(filter);
    exportChooser.setSelectedFile(properties.getFile());
  }

  /**
   * Sets up the xFileChooser for Excel file type
   *
   * @param exportChooser - file chooser to set up
   * @param properties - properties with info for setup
   */
  private static void setupExcelExportFileChooser(XFileChooser exportChooser, ExportProperties properties) {
    FileFilter legacyExcelFileFilter = new ExcelFileFilter();
    FileFilter excel2007FileFilter = new Excel2007FileFilter();
    removeFileFilters(exportChooser);
    exportChooser.addChoosableFileFilter(legacyExcelFileFilter);
    exportChooser.addChoosableFileFilter(excel2007FileFilter);
    exportChooser.setAcceptAllFileFilterUsed(false);
    // A null file, or one the legacy filter rejects, falls through to the 2007 filter, so that is
    // the default.
    if (properties.getFile() != null && legacyExcelFileFilter.accept(properties.getFile())) {
      exportChooser.setFileFilter(legacyExcelFileFilter);
    } else {
      exportChooser.setFileFilter(excel2007FileFilter);
    }
    exportChooser.setSelectedFile(properties.getFile());
  }

  /**
   * Helper method to remove all filters on a file chooser
   *
   * @param chooser - file chooser to remove filters
   */
  protected static void removeFileFilters(XFileChooser chooser) {
    // Every filter listed at this point is removed, including any accept-all filter.
    FileFilter[] filters = chooser.getChoosableFileFilters();
    for (int i = 0; i < filters.length; i++) {
      chooser.removeChoosableFileFilter(filters[i]);
    }
  }
}
