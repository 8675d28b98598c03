/*
 * Adds the showingInputCells flag to the projection properties, as a setter, a can-set check, a
 * getter and an XProperty key.
 */
package com.sytalin.core.api.grid;

import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Additional properties available on the full projection.
 */
public interface QHasFullProjectionProperties extends QHasProjectionProperties
{
    void setShowingInputCells(boolean showingInputCells);

    boolean canSetShowingInputCells();

    /**
     * Declares MultipleValueException like the inherited getters; QFullProjection redeclares this
     * getter without it.
     */
    boolean isShowingInputCells() throws MultipleValueException;

    XProperty<QHasFullProjectionProperties, Boolean> showingInputCells = XProperty.cFactory.create(QHasFullProjectionProperties.class,
            "showingInputCells", Boolean.class);
}
