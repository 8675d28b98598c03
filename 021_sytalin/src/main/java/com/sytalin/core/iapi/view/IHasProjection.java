/*
 * Contract for objects that expose one internal projection through getProjection.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;

public interface IHasProjection {

	QInternalProjection getProjection();
	
}
