package com.sytalin.render.api.grid;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;

import java.util.List;

/**
 * Context in which category cells can be drawn.
 * 
 */
public interface QCategoryContext extends  QCellContext

{
    /**
     * Category cell context. A linked category lists the matrices it links to.
     */
    boolean isGhost();
	QCategory getCategory();
	
	boolean isLinked();
	
	List<? extends QMatrix> getLinkedMatrices();
	
}
