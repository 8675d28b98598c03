/*
 * Offers chart symbols in a list editor. Each call to createAction builds a new option list, with
 * one symbol created from each name in ChartSymbol.possibleSymbolNames, in that order.
 */
package com.sytalin.chart.ui.internal.inspector;

import com.sytalin.chart.core.iapi.ChartSymbol;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.property.ListPropertyEditor;

import java.util.List;

/**
 * A PropertyEditor for ChartSymbol properties.
 */
public class
SymbolPropertyEditor extends ListPropertyEditor<ChartSymbol>
{
    // ListPropertyEditor overrides
    @Override
    public
    AbstractInspectorAction<ChartSymbol>
    createAction()
    {
        AbstractInspectorAction<ChartSymbol> action = super.createAction();
        List<ChartSymbol> options = CollectionUtilities.createArrayList();

        for (String name : ChartSymbol.possibleSymbolNames()) {
            options.add(ChartSymbol.createNamedSymbol(name));
        }

        action.setCurrentOptions(options);
        return action;
    }


}
