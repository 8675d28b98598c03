/*
 * Action that refreshes every modifiable cached data source registered with the current model's
 * data source manager. It walks the list under task progress and records the text of any exception
 * instead of stopping. After the loop, it posts one dialog to the Swing event thread that lists
 * all failures. getDataSources is shared with isEnabled, which enables the action when at least
 * one listed source can be modified.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.ICachedAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class DeepRefreshAllAction extends AbstractContextAction {

    //-----------------------------------------------------------------------------------------
    //                                            Public Methods
    //-----------------------------------------------------------------------------------------

    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(final IActionContext context,
                                 XActionEvent event) {
        List<ICachedAggregatedDataSource> sources = getDataSources(context);
        // The task length is the number of cached sources, including those skipped as not
        // modifiable, so the increment below runs once per source in every case.
        TaskProgress.beginTask(Messages.getString("DeepRefreshAllAction_TaskName"), sources.size());
        final List<String> problems = new ArrayList<String>();
        for (ICachedAggregatedDataSource source : sources) {
            // A source that cannot be modified gets no progress message and no refresh, but it is
            // still counted.
            if (source.canModify()) {
                TaskProgress.update(Printf.format(
                    Messages.getString("DeepRefreshAllAction_RefreshMsg"), new Object[]{source.getLabel()}));
                // Catching each failure lets the remaining sources refresh. For example, if the
                // second of three sources throws, the first and third still refresh and one line
                // is reported.
                try {
                    source.refresh();
                } catch (Exception e) {
                    problems.add(e.toString());
                }
            }
            TaskProgress.increment();
        }

        if (problems.size() > 0) {
            // show the problems
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    StringBuilder details = new StringBuilder();
                    for (String problem : problems) {
                        // Each exception text becomes one line of the details text.
                        details.append(problem.toString()).append("\n"); //$NON-NLS-1$
                    }
                    // The parent component comes from the context; the message and title are
                    // fixed, and the collected lines are passed as the details.
                    SubxOptionPane.showNotifyWithDetailsDialog(
                        context.getInterface(Component.class),
                        Messages.getString("DeepRefreshAllAction_RefreshProblemMsg"),  //$NON-NLS-1$
                        Messages.getString("DeepRefreshAllAction_RefreshProblemTitle"), //$NON-NLS-1$
                        details.toString(), false);
                }
            });
        }
    }

    //-----------------------------------------------------------------------------------------
    //                                            Protected Methods
    //-----------------------------------------------------------------------------------------

    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        List<ICachedAggregatedDataSource> sources = getDataSources(context);
        // Returns on the first modifiable source; an empty list, as when there is no frame or
        // model, disables the action.
        for (ICachedAggregatedDataSource source : sources) {
            if (source.canModify()) {
                return true;
            }
        }
        return false;
    }

    protected List<ICachedAggregatedDataSource> getDataSources(IActionContext context) {
        List<ICachedAggregatedDataSource> sources = new ArrayList<ICachedAggregatedDataSource>();
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        // Without a frame or model an empty list is returned, never null, so callers can iterate
        // without checking.
        if (frame != null && frame.getModel() != null) {    
            XAggregatedDataSourceManager manager = XAggregatedDataSourceManager.cFactory.getManager(frame.getModel());
            for (IAggregatedDataSource dataSource : manager.getDataSources()) {
                // Only cached sources are collected; other data sources are left out.
                if (dataSource instanceof ICachedAggregatedDataSource) {
                    sources.add((ICachedAggregatedDataSource)dataSource);
                }
            }
        }
        return sources;
    }
}
