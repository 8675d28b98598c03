/*
 * Gives print code a matrix and an environment, plus two string constants, "Page" and "Pages".
 */
package com.sytalin.core.iapi.print;

import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalMatrix;

public interface SytalinPageable {
	public static final String cPageVariable = "Page";
	public static final String cPagesVariable = "Pages";

	public QInternalMatrix getMatrix();

	/**
	 * @return The environment used for evaluating headers/footers.
	 */
	public QEnvironment getEnvironment();
}
