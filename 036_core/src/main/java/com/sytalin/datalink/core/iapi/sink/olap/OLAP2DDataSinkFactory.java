/*
 * Supplies the two-dimensional OLAP data sink. It creates an OLAP2DDataSink for a given model and
 * passes itself to the sink. It also provides a localized name and a description that inserts the
 * application's short name into a message template.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.sytalin.core.iapi.Globals;
import com.sytalin.datalink.core.api.AbstractDataLinkSourceSinkFactory;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.iapi.Printf;

public class OLAP2DDataSinkFactory extends AbstractDataLinkSourceSinkFactory implements TwoDimensionalDataSinkFactory {

	public OLAP2DDataSinkFactory() {	
	}

	public OLAP2DDataSink createDataSink(QModel inModel) {
		return new OLAP2DDataSink(inModel,this);
	}
	
	public String getName() {
		return Messages.getString("OLAP2DDataSinkFactory0"); //$NON-NLS-1$
	}
	
	public String getDescription() {
		return Printf.format(Messages.getString("OLAP2DDataSinkFactory1"),new Object[] { Globals.cApplicationShortName }); //$NON-NLS-1$
	}
		
}
