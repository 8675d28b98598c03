/*
 * Script entry point for an open model. It lists the model's presentations, matrices and views,
 * refreshes DataLinks, saves and closes the model, controls calculation and hands out exporters.
 * Presentations and matrices come in lists that can create entries, while matrix views, charts and
 * views come in named lists.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

@ScriptVisible( doc = "The currently active model." )
public interface Model
{
    @ScriptVisible( doc = "The list of all presentations in this model." )
    SNamedCreateList<Presentation> getPresentations();

    @ScriptVisible( doc = "The list of all matrices in this model." )
    SNamedCreateList<Matrix> getMatrices();

    @ScriptVisible( doc = "The list of all matrix views in this model." )
    SNamedList<MatrixView> getMatrixViews();

    @ScriptVisible( doc = "The list of all charts in this model." )
    SNamedList<Chart> getCharts();

    @ScriptVisible( doc = "The list of all views in this model." )
    SNamedList<View> getViews();

    @ScriptVisible( doc = "True if this model can update all its DataLinks." )
    boolean canUpdateAllDataLinks();

    @ScriptVisible(doc = "Updates all DataLinks according to their respective DataLink configurations.")
    void updateAllDataLinks();

    @ScriptVisible( doc = "Saves this model." )
    void save();

    /**
     * Afterwards the new file is the working file, so later save calls write to it.
     */
    @ScriptVisible(doc = "Saves a copy of this model to the specified file, which becomes the new working file.", args = "filename")
    void saveAs( String filename );

    @ScriptVisible( doc = "Closes this model." )
    void close();

    @ScriptVisible( doc = "True if autocalculate is currently enabled for this model." )
    boolean isAutoCalculate();

    /**
     * Write side of autoCalculate; ensureCalculated forces pending calculations to finish either
     * way.
     */
    void setAutoCalculate( boolean autoCalculate );

    @ScriptVisible( doc = "Forces completion of any pending calculations for this model, and returns only after " +
                          "they have finished." )
    void ensureCalculated();

    /**
     * Each call returns a new exporter, so options set on one do not carry over to the next.
     */
    @ScriptVisible( doc = "Returns a new excel exporter for this model." )
    ExcelExporter exportExcel();

    //csv support
    @ScriptVisible( doc = "Returns a new delimited text exporter for this model." )
    DelimitedTextExporter exportDelimitedText();
}
