/*
 * Declares a manager that is both a document manager and an expression manager, so it can back the
 * expression strings of a document. It is set up with a slicer, matrix and environment, can be
 * invalidated, and can be reset to its just-initialized state. The shared factory is a
 * GenericFactory bound to ProxyDocumentManager.
 */
package com.sytalin.core.iapi.document;

import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.internal.document.ProxyDocumentManager;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * Interface for expression document managers
 */
public interface QExpressionDocumentManager extends XDocumentManager, QExpressionManager {
	IFactory<QExpressionDocumentManager> cFactory = new GenericFactory<QExpressionDocumentManager>(ProxyDocumentManager.class);

	void setup(QCategorySlicer slicer, QInternalMatrix matrix, QEnvironment environment);
	
	void invalidate();

	/**
	 * Returns the manager to its just-initialized state, detached from its slicer.
	 */
	void reset();

}
