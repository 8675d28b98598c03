/*
 * Exporter contract where SELF is the implementing type, so onlyViews returns that type and calls
 * can chain, as in exporter.onlyViews("A", "B").export("report").
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface Exporter<SELF extends Exporter<SELF>> {

    @ScriptVisible(args = "name ...", doc = "Sets this exporter to include only the specified matrices and views.")
    SELF onlyViews(String... name);

    @ScriptVisible(args = "filename", doc = "Exports to the specified file, overwriting it if it already exists. Any " +
                                            "directories included in the file name that do not yet exist will be created. " +
                                            "If a file name is given with no directory, the file will be created in the " +
                                            "current user's Documents folder.")
    void export(String fileName);

}
