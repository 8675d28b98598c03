/*
 * Lets the user pick a series axis by name while the property itself stores an Integer index. A
 * static list of ten names is built once from two localized format strings. getDelegateForValue
 * turns an index into a name, getValueFromDelegate turns a name back into its position, and
 * createAction offers the whole list.
 */
package com.sytalin.chart.ui.internal.inspector;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.property.AbstractPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.ComboBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for the axis to display the series on.
 * We expose an int value associated with the name of the axis to the clients, while
 * the user manipulates the name.
 *
 */
public class
SeriesAxisPropertyEditor extends AbstractPropertyEditor<Integer, String>
{
    public final static String sLeft = Messages.getString("ChartSeriesPropAction0");
    public final static String sRight = Messages.getString("ChartSeriesPropAction1");
    private static List<String> sAxisNames = new ArrayList<String>(10);

    static {
        // Indices 0 to 4 use the left format numbered 1 to 5; indices 5 to 9 use the right format,
        // also numbered 1 to 5. For example, ct = 7 gives the right format with 7 - 5 + 1 = 3.
        int bp = 5;

        for (int ct = 0; ct < 10; ct++) {
            if (ct < bp) {
                sAxisNames.add(
                    Printf.format(sLeft, new Object[] {ct + 1}));
            }
            else {
                sAxisNames.add(
                    Printf.format(sRight, new Object[] {ct - bp + 1}));
            }
        }
    }


    public
    SeriesAxisPropertyEditor()
    {
        super(new ComboBox<String>(null));
    }


    protected
    String
    getDelegateForValue(Object value)
    {
        Integer index = AdaptableUtilities.getInterface(value, Integer.class);

        // An index outside 0 to 9 makes the list lookup throw IndexOutOfBoundsException.
        return index == null ? null : sAxisNames.get(index.intValue());
    }

    protected
    Integer
    getValueFromDelegate(String delegate)
    {
        // A name that is not in the list maps to -1.
        return Integer.valueOf(sAxisNames.indexOf(delegate));
    }


    // overrides AbstractPropertyEditor
    @Override
    public
    AbstractInspectorAction<String>
    createAction()
    {
        AbstractInspectorAction<String> action = super.createAction();

        action.setCurrentOptions(sAxisNames);
        return action;
    }

}
