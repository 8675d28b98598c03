/*
 * Refreshes each matrix in a script model's underlying engine model that exposes an aggregation
 * interface and reports it can update, using the same checks as Matrix_DataNAV.updateDataNAV.
 */
package com.sytalin.datanav.scripting.core;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;
import com.dornelix.scripting.core.api.ScriptVisible;

public class Model_DataNAV {

	@ScriptVisible(args = "model", doc = "Updates any matrices in the given model that reference a data source and can be updated.")
	public static void refreshAllDataNAVMatrices(Model model) {
		QModel qModel = ((ModelImpl) model).getDocument().getModel();
		QAggregationMatrix agg = null;
		for (QMatrix matrix : qModel.getMatrices()) {
			agg = matrix.getInterface(QAggregationMatrix.class);
			// Matrices without the aggregation interface are skipped, so they do not stop the
			// loop.
			if(agg != null) {
				if(agg.canUpdate()){
					agg.update();
				}
			}
		}
	}

}
