package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.QFormat;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;

/**
 * A single-valued format with a number format. It adds no members.
 */
public interface QSingleCellFormat extends QFormat.Single, IHasNumberFormat.Single
{
}
