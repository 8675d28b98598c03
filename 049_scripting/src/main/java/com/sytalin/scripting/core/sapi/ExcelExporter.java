/*
 * Fluent builder for spreadsheet export, parallel to the delimited-text exporter. The narrowing
 * options each return the exporter for chaining, and export writes the file.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface ExcelExporter
{
    @ScriptVisible(
            args="name ...",
            doc = "Sets this exporter to include only the specified matrices and views." )
    ExcelExporter onlyViews( String... names );

    @ScriptVisible( doc = "Sets this exporter to include cell formulae." )
    ExcelExporter withCalculations();

    @ScriptVisible( doc = "Sets this exporter to include only MASTER worksheets." )
    ExcelExporter mastersOnly();

    /**
     * Ends the chain; the option calls made on this exporter beforehand decide what is written.
     */
    @ScriptVisible(
            args = "filename",
            doc = "Exports to the specified file, overwriting it if it already exists. " +
                  "Any directories included in the file name that do not yet exist will be created. " +
                  "If a file name is given with no directory, the file will be created in the current user's " +
                  "Documents folder."
    )
    void export( String filename );
}
