/*
 * Replaces the whole format of its range with one fixed CellFormat instead of editing the existing
 * one.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;

class CellFormatSetter extends CellFormatDelta {

	CellFormat format;
	
	CellFormatSetter(CellFormat format, XRange range) {
		super(range);
		this.format = format;
	}

	@Override
	public CellFormat apply(CellFormat target) {
		return format;
	}

    @Override
    public void notifyChanged(Projection projection) {
    	// Every bean property of CellFormat is reported over the range, since any of them may have
    	// changed.
    	for (XProperty<?, ?> property : XPropertyIntrospector.cInstance.getBeanProperties(CellFormat.class)) {
    		projection.cellRangeFormatChanged((XProperty<? super QHasCellFormatProperties,?>) property, range);
    	}
    }

}
