/*
 * Defines a rotation property using the property framework's read, writable and single-valued
 * split. The base getter may throw MultipleValueException, Single narrows it to one value, and
 * Mutable adds a guarded setter.
 */
package com.dornelix.canvas.core.api;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasRotation
    extends IPropertyObject
{
    public static final XProperty<IHasRotation, Angle> rotation =
        XProperty.cFactory.create(
                IHasRotation.class,
                "rotation",
                Angle.class);

    public Angle getRotation() throws MultipleValueException;

    interface Mutable
        extends IHasRotation, IPropertyObject.Mutable
    {
        boolean canSetRotation();

        void setRotation(Angle aRotation);

    }

    interface Single
        extends IHasRotation, IPropertyObject.Single
    {

        /**
         * Narrows the getter so that a single object never throws MultipleValueException.
         */
        @Override
        Angle getRotation();

    }

    interface SingleMutable
        extends Single, Mutable, IPropertyObject.SingleMutable
    {
    }

}
