/*
 * Internal node format that also exposes the single-valued manual width and height flags, plus a
 * deprecated integer property for the minimum height used with word wrap.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.format.QNodeFormat;
import com.dornelix.general.core.api.property.XProperty;

public interface QInternalNodeFormat extends QNodeFormat, QHasAxisNodeProperties.Single
{
    @Deprecated
    XProperty<QInternalNodeFormat, Integer> minHeightForWordWrap = XProperty.cFactory.create(QInternalNodeFormat.class, "minHeightForWordWrap", Integer.class);

    @Deprecated
    void setMinHeightForWordWrap(int minHeightForWordWrap);

    @Deprecated
    Integer getMinHeightForWordWrap();
}
