package com.sytalin.aggregation.ui.api;

import com.dornelix.general.ui.api.selection.ISelection;

import java.util.List;

/**
 * QDataSourceTreeSelection is an ISelection created by an IDataSourceBrowser and used to perform drops.
 */

public interface QDataSourceTreeSelection extends ISelection
{
    /**
     * @return nodes currently selected.
     */

    public List<?> getSelectedNodes ();

    /**
     * The element type of the returned list follows cls.
     */
    public <T> List<T> getObjectsOfClass (Class<T> cls);
}
