/*
 * Declares the contract for objects bound to a defining source range or coordinate: a "source"
 * property plus accessors for the source and its XBinding. On the base interface, getSource and
 * getBinding may throw MultipleValueException. The Single subinterface, for single mutable
 * property objects, redeclares both without that checked exception, so callers such as
 * BindingHandle read the source directly.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.XBinding;

/**
 * Objects that have a property that is a link to their defining
 * source range or coordinate.
 */
public interface IHasBindingSource extends IPropertyObject.Mutable
{
    /** The source this object is bound to. */
    public static final XProperty<IHasBindingSource, IPropertyObject.Mutable> source =
                                    XProperty.cFactory.create(IHasBindingSource.class, "source", IPropertyObject.Mutable.class);

    public boolean canSetSource(IPropertyObject.Mutable anySourceObject);
    public IPropertyObject.Mutable getSource() throws MultipleValueException;
    public void setSource(IPropertyObject.Mutable source);
    public XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> getBinding() throws MultipleValueException;

    public interface Single extends IHasBindingSource, IPropertyObject.SingleMutable
    {
        @Override
        public IPropertyObject.Mutable getSource();
        @Override
        public XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> getBinding();
    }
}
