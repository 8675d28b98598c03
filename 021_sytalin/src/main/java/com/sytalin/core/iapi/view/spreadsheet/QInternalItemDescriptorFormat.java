/*
 * Declares an item descriptor format that is also an internal level format and supports cloning
 * and overlaying. Instances come from the ItemDescriptorFormat factory.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.internal.view.spreadsheet.ItemDescriptorFormat;
import com.dornelix.general.core.api.factory.IFactory;

public interface QInternalItemDescriptorFormat extends QItemDescriptorFormat, QInternalLevelFormat
	{
	static IFactory<QInternalItemDescriptorFormat> cFactory = new ItemDescriptorFormat.Factory();

    QInternalItemDescriptorFormat clone();

    /**
     * Returns a format built over the given mutable single node format.
     */
    QInternalItemDescriptorFormat createOverlayedFormat(QHasNodeFormat.SingleMutable in_singleFormat);
	}
