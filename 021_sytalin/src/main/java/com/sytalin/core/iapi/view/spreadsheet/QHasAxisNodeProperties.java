/*
 * Declares manual width and manual height flags for axis nodes as property keys with matching
 * accessors, in read-only, single-valued, mutable and single-mutable variants. The base getters
 * may throw MultipleValueException, while Single redeclares them without it, so a caller holding
 * one object need not handle that exception.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasAxisNodeProperties extends IPropertyObject
{
    XProperty<QHasAxisNodeProperties, Boolean> manualWidth = XProperty.cFactory.create(QHasAxisNodeProperties.class, "manualWidth",
            Boolean.class);
    XProperty<QHasAxisNodeProperties, Boolean> manualHeight = XProperty.cFactory.create(QHasAxisNodeProperties.class, "manualHeight",
            Boolean.class);

    boolean isManualWidth() throws MultipleValueException;
    boolean isManualHeight() throws MultipleValueException;

    interface Single extends QHasAxisNodeProperties, IPropertyObject.Single
    {
        boolean isManualWidth();
        boolean isManualHeight();

    }
    interface Mutable extends IPropertyObject.Mutable, QHasAxisNodeProperties
    {
        void setManualWidth(boolean width);
        void setManualHeight(boolean height);
    }
    interface SingleMutable extends Single, Mutable
    {

    }


}
