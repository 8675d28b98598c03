/*
 * Supplies the first wizard page for matrix sinks. A Matrix2DDataSinkFactory gets a new general
 * options page; any other factory gets null, and so does a null factory, since instanceof is false
 * for it.
 */
package com.sytalin.datalink.ui.internal.sink.matrix;

import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.sink.matrix.Matrix2DDataSinkFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;

public class MatrixWizletFactory implements DataLinkSinkWizletFactory
{
	@Override
	public DataLinkSinkWizletPane getInitialWizletPane(TwoDimensionalDataSinkFactory sinkFactory) {
		if (sinkFactory instanceof Matrix2DDataSinkFactory) {
			return new MW1_GeneralOptions();
		}
		return null;
	}

}
