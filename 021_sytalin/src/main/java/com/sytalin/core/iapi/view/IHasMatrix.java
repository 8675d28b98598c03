/*
 * Contract for objects that expose one QMatrix through getMatrix.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.engine.api.QMatrix;

public interface IHasMatrix {

	QMatrix getMatrix();
	
}
