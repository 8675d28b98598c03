package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.engine.api.QCategory;

/**
 * This is a marker interface for virtual categories.
 */
public interface QVirtualCategory extends QCategory
{
}
