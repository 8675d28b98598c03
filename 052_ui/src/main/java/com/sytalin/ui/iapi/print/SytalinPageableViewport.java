package com.sytalin.ui.iapi.print;

import com.sytalin.core.iapi.print.SytalinPageable;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.ui.iapi.print.SubxPaginatedPageableViewport;

/**
 * A paginated pageable viewport that exposes the environment and matrix
 * of its contents.
 */

public class SytalinPageableViewport extends SubxPaginatedPageableViewport implements SytalinPageable {

	public SytalinPageableViewport(SytalinPaginatedPageable pageableComponent) {
		super(pageableComponent);
	}
	
	public QEnvironment getEnvironment() {
		// The contents must implement SytalinPageable or this cast throws. Both getters hand the
		// call on to them.
		return ((SytalinPageable)getContents()).getEnvironment();
	}

	public QInternalMatrix getMatrix() {
		return ((SytalinPageable)getContents()).getMatrix();
	}

}
