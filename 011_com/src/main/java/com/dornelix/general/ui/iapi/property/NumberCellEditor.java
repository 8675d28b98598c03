/*
 * Provides text-field editors for Double, Long, Float and Integer values. Each nested subclass
 * only chooses the matching number text field, and the shared constructor installs it as the
 * widget.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.iapi.widgets.DoubleTextField;
import com.dornelix.general.ui.iapi.widgets.FloatTextField;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.LongTextField;
import com.dornelix.general.ui.iapi.widgets.NumberTextField;

/**
 * A NumberCellEditor wraps a concrete number text field in a PropertyEditor.
 *
 * @param <T>
 *            the type of number edited.
 */
public abstract class NumberCellEditor<T extends Number> extends TextPropertyEditor<T> {
    public static class DoubleCellEditor extends NumberCellEditor<Double> {
        protected NumberTextField<Double> createWidget() {
            return new DoubleTextField(null, null, 4, false);
        }
    }

    public static class LongCellEditor extends NumberCellEditor<Long> {
        protected NumberTextField<Long> createWidget() {
            return new LongTextField(null, null, 3, false);
        }
    }

    public static class FloatCellEditor extends NumberCellEditor<Float> {
        protected NumberTextField<Float> createWidget() {
            return new FloatTextField(null, null, 3, false);
        }
    }

    public static class IntegerCellEditor extends NumberCellEditor<Integer> {
        protected NumberTextField<Integer> createWidget() {
            return new IntegerTextField(null, null, 3, false);
        }
    }

    public NumberCellEditor() {
        // createWidget runs while this constructor is still executing, before any subclass field
        // initialisers, so an override must not rely on fields of its own subclass.
        setWidget(createWidget());
    }

    protected abstract NumberTextField<T> createWidget();
}
