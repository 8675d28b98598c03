/*
 * Builds a Matrix2DDataSink for a model, passing itself to the sink, and supplies a localized
 * display name plus a localized description filled in with the application's short name.
 */
package com.sytalin.datalink.core.iapi.sink.matrix;

import com.sytalin.core.iapi.Globals;
import com.sytalin.datalink.core.api.AbstractDataLinkSourceSinkFactory;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.iapi.Printf;

public class Matrix2DDataSinkFactory extends AbstractDataLinkSourceSinkFactory implements TwoDimensionalDataSinkFactory
{
	@Override
	public Matrix2DDataSink createDataSink(QModel model)
	{
		return new Matrix2DDataSink(model, this);
	}

	@Override
	public String getName()
	{
		return Messages.getString("Matrix2DDataSinkFactory0");
	}

	public String getDescription()
	{
		// Printf.format puts Globals.cApplicationShortName into the first placeholder of the
		// message.
		return Printf.format(Messages.getString("Matrix2DDataSinkFactory1"), new Object[] {Globals.cApplicationShortName});
	}
}
