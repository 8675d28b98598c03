/*
 * Script-callable helpers that reach the aggregation interface behind a script matrix, and either
 * refresh it or report whether a refresh is possible.
 */
package com.sytalin.datanav.scripting.core;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.dornelix.scripting.core.api.IScriptingCategory;
import com.dornelix.scripting.core.api.ScriptVisible;

public class Matrix_DataNAV implements IScriptingCategory {

	@ScriptVisible(doc = "Updates the data in this matrix based on the current state of its data source.")
	public static void updateDataNAV(Matrix matrix) {
		// The cast assumes the script matrix is a MatrixImpl; any other implementation throws
		// ClassCastException.
		QAggregationMatrix agg = ((MatrixImpl) matrix)._getMatrix().getInterface(QAggregationMatrix.class);
		if(agg != null) {
			if(agg.canUpdate()) {
				agg.update();
			}
		}
	}

	@ScriptVisible(doc = "Returns true if this matrix can be updated.")
	public static boolean canUpdateDataNAV(Matrix matrix) {
		QAggregationMatrix agg = ((MatrixImpl) matrix)._getMatrix().getInterface(QAggregationMatrix.class);
		// A missing interface and a refusing canUpdate both give false, matching exactly when
		// updateDataNAV would call update.
		if(agg != null) {
			if(agg.canUpdate()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
