/*
 * Pageable for one category slice of a matrix, exposing the slice's items, a QCategorySlicer and a
 * matrix narrowed to QInternalMatrix.
 */
package com.sytalin.core.iapi.print;

import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.iapi.print.SubxPageable;

import java.util.List;

public interface QCategoryPageable extends SytalinPageable, SubxPageable {

	public List<QInternalItem> getSlice();

	@Override
	public QInternalMatrix getMatrix();
	
	public QCategorySlicer getSlicer();
}
