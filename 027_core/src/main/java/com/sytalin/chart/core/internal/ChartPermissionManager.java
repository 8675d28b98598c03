/*
 * Enforces the chart-edit permission by asking the current session for a charts grant built from
 * the sender's model and chart. Any other permission returns without a check.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.ChartGrants;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.role.CurrentSession;

public class ChartPermissionManager implements IPermissionManager {

    @Override
    public <S, C> void assertPermission(XPermission<S, C> permission, S sender, C context) throws PermissionException {
        if (permission == IHasChart.cCanEditChart) {
            QModel model;
            // A non-null sender is cast to IHasChart. A null sender gives a null model and a null
            // chart to the grant.
            if (sender != null)
                model = ((IHasChart)sender).getModel();
            else
                model = null;
            CurrentSession.assertGrant(ChartGrants.cCharts.create(model, (IHasChart) sender));
        }
    }
    
}
