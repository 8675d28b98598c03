/*
 * Declares a selection over a full projection that can report cell-format changes as property
 * changes. It also exposes a user delegate and the underlying projection. The nested listener
 * forwards format-change events from the projection to its parent selection.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionRange;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;

public interface CellProjectionSelection extends QInternalFullProjectionRange 
{	
	public static class CellFormatPropertyListener extends QFullProjection.ListenerAdapter
	{
		CellProjectionSelection parent; 
		/**
		 * While true, format-change events are dropped; the field is package-visible and starts
		 * false.
		 */
		boolean suppress = false;
		
		public CellFormatPropertyListener(CellProjectionSelection parent)
		{ this.parent = parent; }
		
		/**
		 * The sender and range are ignored; only the property is passed on, and only while the
		 * parent reports itself valid.
		 */
		public <V> void cellRangeFormatChanged(
			QFullProjection sender, XRange range, XProperty<? super QHasCellFormatProperties, V> property) 
		{ if(!this.suppress)
			if(this.parent.getIsValid()) this.parent.notifyPropertyChanged(property);
		}
	}	
	
	public IUserDelegate getUserDelegate();
	public Projection getProjection();
	public <V> void notifyPropertyChanged(XProperty<? super QHasCellFormatProperties, V> p);
}
