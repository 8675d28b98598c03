package com.sytalin.canvas.core.iapi;

import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Common properties for a canvas object that maintains a toggle state, for
 * example, a radio button or a check box.
 */

public interface QHasToggleState extends IPropertyObject.Mutable
{
    /**
     * Narrows the on and off getters so they no longer throw MultipleValueException. QToggleWidget
     * builds on this view.
     */
    public interface Single extends QHasToggleState, IPropertyObject.Single
    {
        QValue getOnValue();

        QValue getOffValue();
    }

    // These are the values that will be actually placed in model
    QValue getOnValue() throws MultipleValueException;

    /**
     * Setters sit on the base interface, because it already extends IPropertyObject.Mutable.
     */
    void setOnValue(QValue value);

    XProperty<QHasToggleState, QValue> onValue = XProperty.cFactory.create(QHasToggleState.class, "onValue", QValue.class);

    void setOffValue(QValue value);

    QValue getOffValue() throws MultipleValueException;

    XProperty<QHasToggleState, QValue> offValue = XProperty.cFactory.create(QHasToggleState.class, "offValue", QValue.class);

}
