package com.sytalin.core.iapi.view;

import com.sytalin.core.api.grid.QProjection;

import java.util.List;

/**
 * Implemented by objects that expose a list of <code>QProjection</code>s.
 */
public interface IHasProjections {

	/**
	 * The projections are typed as the public QProjection.
	 */
	List<QProjection> getProjections( );
}
