/*
 * Base for the matrix sink pages, giving them the wizard context's sink cast to Matrix2DDataSink,
 * or null when no context is set.
 */
package com.sytalin.datalink.ui.internal.sink.matrix;

import com.sytalin.datalink.core.iapi.sink.matrix.Matrix2DDataSink;
import com.sytalin.datalink.ui.iapi.AbstractDataLinkSinkWizletPane;

public class MatrixWizletPane extends AbstractDataLinkSinkWizletPane
{

	protected Matrix2DDataSink getSink() {
		if (getWizardContext() == null) {
			return null;
		}
		return (Matrix2DDataSink) getWizardContext().getSink();
	}
}
