/*
 * Provides double-valued table cell editors for chart axis settings that are greyed out while the
 * setting is at its default. The abstract base lets the superclass build the editor or renderer
 * component, then sets that component's enabled state from isEnabled. Each nested subclass answers
 * isEnabled by asking the owner's context for an axis interface and checking whether its own
 * setting is at default. A missing axis, a default value and a MultipleValueException all give a
 * disabled component, so the cell is only enabled when an axis is found and reports a non-default
 * value without throwing.
 */
package com.sytalin.chart.ui.internal.inspector;

import com.sytalin.chart.core.api.axis.QHas2DAxisProperties;
import com.sytalin.chart.core.api.axis.QHasNumberAxisProperties;
import com.sytalin.chart.core.api.axis.QHasValueAxisProperties;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.iapi.property.NumberCellEditor;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Editor for chart axis values that can be left at their default. Different from
 * a value editor because it disables the value while it is at default.
 *
 */
public abstract class AxisHasDefaultPropertyEditor extends NumberCellEditor.DoubleCellEditor
{
    /**
     * Only subclasses create instances; the base adds no state of its own and relies on the
     * inherited owner for context.
     */
    protected
    AxisHasDefaultPropertyEditor()
    {
    }


    /**
     * Return true only when the current value may be edited; it is asked again each time a cell is
     * edited or drawn, so the result follows the axis state as it changes.
     */
    protected abstract
    boolean
    isEnabled();


    protected
    Component
    getEditorComponent(JTable table,
                       Object   value,
                       boolean  isSelected,
                       int      row,
                       int      column)
    {
        // The superclass builds and fills the component first; the enabled flag is applied
        // afterwards so it overrides whatever state that component was left in.
        Component c = super.getEditorComponent(table,
                                               value,
                                               isSelected, row, column);

        c.setEnabled(isEnabled());

        return c;
    }


    protected
    Component
    getRendererComponent(JTable  table,
                         Object  value,
                         boolean isSelected,
                         boolean hasFocus,
                         int     row,
                         int     column)
    {
        // The renderer is disabled by the same rule as the editor, so a default value also looks
        // greyed out when the cell is only being displayed.
        Component c = super.getRendererComponent(table, value, isSelected, hasFocus, row, column);

        c.setEnabled(isEnabled());

        return c;
    }


    static
    public
    class
    AxisMinimumEditor extends AxisHasDefaultPropertyEditor
    {
        protected
        boolean
        isEnabled()
        {
            // The context may not provide a number axis, in which case this is null and the check
            // below disables the cell.
            QHasNumberAxisProperties axis =
                (QHasNumberAxisProperties)owner.getContext().
                    getInterface(QHasNumberAxisProperties.class);

            try {
                // isMinimumDefault may throw MultipleValueException, so the null check and the
                // default check share one try block.
                if (axis == null || (axis != null && axis.isMinimumDefault())) {
                    // Disabled when there is no axis or the value is at default
                    return false;
                }
            }
            catch (MultipleValueException e) {
                // When the default state cannot be read, the cell stays disabled, the same as the
                // default case.
                return false;
            }

            return true;
        }
    }


    static
    public
    class
    AxisMaximumEditor extends AxisHasDefaultPropertyEditor
    {
        protected
        boolean
        isEnabled()
        {
            // Same lookup as the minimum editor; only the default check differs.
            QHasNumberAxisProperties axis =
                (QHasNumberAxisProperties)owner.getContext().
                getInterface(QHasNumberAxisProperties.class);

            try {
                if (axis == null || (axis != null && axis.isMaximumDefault())) {
                    // Disabled when there is no axis or the value is at default
                    return false;
                }
            }
            catch (MultipleValueException e) {
                return false;
            }

            return true;
        }
    }


    static
    public
    class
    AxisGridSpacingEditor extends AxisHasDefaultPropertyEditor
    {
        protected
        boolean
        isEnabled()
        {
            // Grid spacing is read from the 2D axis interface rather than the number axis
            // interface.
            QHas2DAxisProperties axis =
                (QHas2DAxisProperties)owner.getContext()
                    .getInterface(QHas2DAxisProperties.class);

            try {
                if (axis == null || (axis != null && axis.isGridSpacingDefault())) {
                    // Disabled when there is no axis or the value is at default
                    return false;
                }
            }
            catch (MultipleValueException e) {
                return false;
            }

            return true;
        }
    }


    static
    public
    class
    AxisTickSpacingEditor extends AxisHasDefaultPropertyEditor
    {
        protected
        boolean
        isEnabled()
        {
            // Tick spacing uses the same 2D axis interface as grid spacing.
            QHas2DAxisProperties axis =
                (QHas2DAxisProperties)owner.getContext()
                    .getInterface(QHas2DAxisProperties.class);

            try {
                if (axis == null || (axis != null && axis.isTickSpacingDefault())) {
                    // Disabled when there is no axis or the value is at default
                    return false;
                }
            }
            catch (MultipleValueException e) {
                return false;
            }

            return true;
        }
    }


    static
    public
    class
    AxisNumberSpacingEditor extends AxisHasDefaultPropertyEditor
    {
        protected
        boolean
        isEnabled()
        {
            // Number spacing and origin are read from the value axis interface.
            QHasValueAxisProperties axis =
                (QHasValueAxisProperties)owner.getContext()
                    .getInterface(QHasValueAxisProperties.class);

            try {
                if (axis == null || (axis != null && axis.isNumberSpacingDefault())) {
                    // Disabled when there is no axis or the value is at default
                    return false;
                }
            }
            catch (MultipleValueException e) {
                return false;
            }

            return true;
        }
    }


    static
    public
    class
    AxisOriginEditor extends AxisHasDefaultPropertyEditor
    {
        protected
        boolean
        isEnabled()
        {
            // A null lookup result, a default origin or a MultipleValueException each disable the
            // cell.
            QHasValueAxisProperties axis =
                (QHasValueAxisProperties)owner.getContext().
                getInterface(QHasValueAxisProperties.class);

            try {
                if (axis == null || (axis != null && axis.isOriginDefault())) {
                    // Disabled when there is no axis or the value is at default
                    return false;
                }
            }
            catch (MultipleValueException e) {
                return false;
            }

            return true;
        }
    }
}
