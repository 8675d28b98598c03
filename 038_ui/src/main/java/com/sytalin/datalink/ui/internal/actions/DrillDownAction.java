/*
 * Opens a drill-down preview for a grid selection on a data-linked matrix: it creates a drilldown
 * data source aimed at the link's source, adds a filter for each imported category whose selected
 * span is narrower than the whole category, and shows a preview dialog. update walks the
 * categories the same way to decide whether the action is enabled and visible: it needs a link,
 * exactly one contiguous range, a sink that is not a Matrix2DDataSink, and at least one named item
 * in every narrowed span. performAction beeps and stops when a narrowed span has no named items.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.datalink.core.api.QDataLink;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.sink.matrix.Matrix2DDataSink;
import com.sytalin.datalink.core.iapi.sink.olap.ImportPropertyKeys;
import com.sytalin.datalink.core.iapi.source.drilldown.Drilldown2DDataSource;
import com.sytalin.datalink.ui.iapi.DrillDownPreviewDialog;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Toolkit;
import java.util.HashSet;
import java.util.Set;

public class DrillDownAction extends AbstractContextAction
{
    public void performAction(IActionContext context, XActionEvent event)
    {
        QMatrixGridUISelection slice = context.getInterface(QMatrixGridUISelection.class);
        
        if (slice != null)
        {
            // The data source comes from the registry factory registered under that name, then is
            // cast to the drilldown type.
            Drilldown2DDataSource ds = (Drilldown2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory("drilldown-data-source").create();

            QInternalProjectionRange selection = slice.getSelectedProjectionRange();

            QMatrix table = selection.getProjection().getMatrix();
            QDataLink link = QDataLinkManager.cInstance.getLinkFor(table);
            ds.setTarget(link.getSource());

            // Only the first contiguous range is used; update enables the action only when there
            // is exactly one.
            XRange range = selection.getContiguousCoordinateRanges().get(0);

            // Dimension index ii is also the category's position in the matrix, so range and
            // category line up.
            int arity = range.getArity();

            // for each category in the selection, add a filter.
            for (int ii = 0; ii < arity; ii++)
            {
                QCategory category = table.getCategoryAt(ii);

                // Only categories carrying an import name can be filtered on.
                String name = DataLink.getProperty(category, ImportPropertyKeys.cImportNameKey);

                // if no name, don't bother trying. this is likely an item category.
                if (name == null || "__ItemCategory".equals(name))
                {
                    continue;
                }

                Set<String> values = new HashSet<String>();

                // Inclusive item indices of the selection in this dimension.
                int min = range.getMin(ii);
                int max = range.getMax(ii);

                // if the min is the first item and the max is the last item, there is no point
                // adding the column.
                if (!((min <= 0) && (max >= category.getItemCount() - 1)))
                {
                    for (int jj = min; jj <= max; jj++)
                    {
                        // Items without an import name are ignored rather than added as null.
                        String value = DataLink.getProperty(category.getItemAt(jj), ImportPropertyKeys.cImportNameKey);

                        if (value != null)
                            values.add(value);
                    }

                    // it doesn't make sense to continue if we get empty sets of values to filter on.
                    if (values.size() == 0)
                    {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    else
                    {
                        // The category's number format goes with the filter along with the
                        // collected item names.
                        INumberFormat nf = (INumberFormat) DataLink.getProperty(category, ImportPropertyKeys.cCategoryNumberFormatKey);
                        ds.setFilter(name, nf, values);
                    }
                }
            }

            // The preview dialog receives the model frame and the fully filtered data source.
            new DrillDownPreviewDialog(ActionUtilities.getModelFrame(context), ds).run();
        }
    }
    
    @Override
    public void update(XAction action, IActionContext context)
    {
        // Base behavior runs first; the enabled and visible state is then set below.
        super.update(action, context);
        
        QMatrixGridUISelection slice = context.getInterface(QMatrixGridUISelection.class);
        boolean enabled = false;
        
        if (slice != null)
        {
            QInternalProjectionRange selection = slice.getSelectedProjectionRange();

            QMatrix table = selection.getProjection().getMatrix();
            QDataLink link = QDataLinkManager.cInstance.getLinkFor(table);

            // Drill-down needs a link, one contiguous range and a sink that is not a
            // Matrix2DDataSink; otherwise the action stays disabled.
            if ((link != null) && (selection.getContiguousCoordinateRanges().size() == 1) && (!(link.getSink() instanceof Matrix2DDataSink)))
            {
                XRange range = selection.getContiguousCoordinateRanges().get(0);

                int arity = range.getArity();
                // Starts enabled and is cleared by the first narrowed span with no named item, the
                // same case in which performAction beeps.
                enabled = true;

                for (int ii = 0; ii < arity; ii++)
                {
                    QCategory category = table.getCategoryAt(ii);

                    String name = DataLink.getProperty(category, ImportPropertyKeys.cImportNameKey);
                    
                    if (name == null || "__ItemCategory".equals(name))
                        continue;

                    int min = range.getMin(ii);
                    int max = range.getMax(ii);

                    if (!(min <= 0 && max >= category.getItemCount() - 1))
                    {
                        boolean found = false;
                        
                        // Stops at the first named item, since only its existence matters here.
                        for (int jj = min; jj <= max; jj++)
                        {
                            String value = DataLink.getProperty(category.getItemAt(jj), ImportPropertyKeys.cImportNameKey);

                            if (value != null)
                            {
                                found = true;
                                break;
                            }
                        }
                        
                        if (!found)
                        {
                            enabled = false;
                            break;
                        }
                    }
                }
            }
        }

        action.setEnabled(enabled);
        // Visibility follows the enabled state, so the action is hidden whenever it cannot run.
        action.setVisible(enabled);
    }

    public boolean runSynchronously()
    {
        return true;
    }

    public boolean runInTransaction()
    {
        return false;
    }
}
