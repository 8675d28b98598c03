package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.core.api.actionable.IHasNotes;

/**
 * Extension of the ProjectionSelection class that adds
 * additional operations that can be performed on items on a
 * projection.
 *
 */
public abstract class SummarizableSelection extends ProjectionSelection implements IHasNotes {
    /**
     * Subclasses decide both whether a summary item can be inserted and how it is created.
     */
    public abstract boolean canInsertSummaryItem();
    
    public abstract QItem insertSummaryItem(SummaryType summary);        
}
