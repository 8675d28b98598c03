/*
 * Runs the solver for every saved configuration found on the selected grid cells, one after
 * another, as a cancelable background task. The same selection lookup feeds both the enabled check
 * and the run. performAction asks the user to confirm when any configuration constrains input
 * values, then hands the list to _perform. _perform switches the model to the RANGE calculation
 * strategy, waits for recalculation and opens one long transaction that the successful solves are
 * committed through together. A failing solve or a cancel after that point rolls the transaction
 * back, and the finally block ends progress reporting and restores the earlier strategy.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.calculation.CalculationStrategy;
import com.sytalin.engine.api.solver.QHasValidity;
import com.sytalin.engine.api.solver.QSolver;
import com.sytalin.engine.api.solver.QSolverConfiguration;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.engine.internal.model.Model;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

public class RunSolverConfigurationsAction extends AbstractContextAction {

    /**
     * Collects the non-null saved configurations from every cell of the selected full-projection
     * range. The result is empty when there is no grid selection or the selection has no such
     * range. Cells without the configuration property are dropped, so a 3-cell selection with one
     * saved configuration yields a one-element list.
     */
    protected List<QInternalSolverConfiguration.Immutable> getSelectedConfigurations(IActionContext context) {
        return Stream.of(context.getInterface(MatrixGridUISelection.class))
                .filter(Objects::nonNull)
                .map(t -> t.getInterface(QInternalFullProjectionCellRange.class))
                .filter(Objects::nonNull)
                .flatMap(r -> r.getCellIterator().stream())
                .map(c -> c.getCellProperty(QInternalSolverConfiguration.CELL_CONFIG_PROPERTY))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Enabled only when at least one configuration is selected and every selected one reports
     * itself valid, so a single invalid configuration disables the whole run.
     */
    protected boolean isEnabled(IActionContext context) {
        List<QInternalSolverConfiguration.Immutable> configs = getSelectedConfigurations(context);
        return !configs.isEmpty() && configs.stream().allMatch(QHasValidity::isValid);
    }

    /**
     * Gathers the frame and configurations before scheduling the work, so _perform gets a fixed
     * list even if the selection changes while it runs.
     */
    public void performAction(IActionContext context, XActionEvent event) {
        QModelDocumentFrame frame = ActionUtilities.getModelFrame(context);
        List<QInternalSolverConfiguration.Immutable> configs = getSelectedConfigurations(context);
        // need to warn the user if they have any constraints on a bounded cell
        if (configs.stream().anyMatch(QInternalSolverConfiguration.Immutable::hasInputValueConstraints) &&
                !SolverUIUtilities.warnUserAboutCellConstraints(frame.getFrame())) {
            // Cancelling the warning stops the action before any strategy change or solving.
            return;
        }
        // The completion callback is empty; results reach the user through dialogs shown inside
        // _perform.
        AsyncUtilities.run(frame.getFrame(),
                           Messages.getString("SolverSetupPanel_ProgressPanelText"),
                           IAsyncTask.<Void>create(() -> _perform(frame, configs), r -> {
                           }).cancelable());
    }

    /**
     * Returns null on every path. solver holds the most recently created solver so a cancel can
     * stop it, and strategy keeps the model's prior calculation strategy for the finally block.
     */
    protected Void _perform(QModelDocumentFrame frame, List<QInternalSolverConfiguration.Immutable> configs) {
        QSolver solver = null;
        Model m = (Model) frame.getModel();
        String strategy = m.getCalculationStrategy();
        ITransaction transaction = null;
        try {
            // solve with the RANGE calculation strategy; the original strategy is restored afterwards
            if (!CalculationStrategy.RANGE.getKey().equals(strategy)) {
                m.setCalculationStrategy(CalculationStrategy.RANGE.getKey());
            }
            // as an async task, we can pause here and wait for the model to recalc before we start the solver
            m.waitForCalculationToComplete();
            transaction = frame.beginLongTransaction(Messages.getString("SolverSetupPanel_SolveUndoName"));
            // Progress has one step per configuration, labelled with the objective cell's name and
            // advanced only after a successful solve, so three configurations give three steps.
            TaskProgress.beginTask(configs.size());
            for (QInternalSolverConfiguration.Immutable config : configs) {
                TaskProgress.update(config.getObjectiveCell().getCellName());
                solver = QSolver.FACTORY.create((QSolverConfiguration) config, m);
                QSolver.Solution result = solver.solve();
                // The first failing configuration stops the loop and shows its error. Returning
                // here leaves transaction non-null, so the finally block also rolls back changes
                // from the earlier successful solves.
                if (!result.isSuccess()) {
                    SOptionPane.showMessageDialog(frame.getFrame(),
                                                  result.getErrorMessage(),
                                                  Messages.getString("SolverSetupPanel_SolverFailedTitle"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                    return null;
                }
                TaskProgress.increment();
            }
            // take our changes and make them part of the normal undo stack
            transaction.commit();
            // Cleared after the commit so the finally block does not roll back committed work.
            transaction = null;
            SOptionPane.showMessageDialog(frame.getFrame(),
                                          Messages.getString("RunSolverConfigurationsAction_SolutionsFoundText"),
                                          Messages.getString("SolverSetupPanel_SolutionFoundTitle"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return null;
        } catch (QSolver.CircularReferencesException cre) {
            // Circular references or an invalid configuration end the whole run with a dialog; any
            // open transaction is rolled back in the finally block.
            SOptionPane.showMessageDialog(frame.getFrame(),
                                          cre.getMessage(),
                                          Messages.getString("SolverSetupPanel_CircularReferencesDetectedTitle"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return null;
        } catch (QSolver.InvalidConfigurationException ice) {
            SOptionPane.showMessageDialog(frame.getFrame(),
                                          ice.getMessage(),
                                          Messages.getString("SolverSetupPanel_InvalidConfigurationTitle"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return null;
        } catch (OperationCanceledException oce) {
            // solver is still null if cancellation arrives before the first solver is created, for
            // example while waiting for recalculation.
            if (solver != null) {
                solver.cancel();
            }
            return null;
        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
            transaction = null;
            TaskProgress.endTask();
            // Uses the same comparison as the switch above, so the strategy is only restored when
            // it was actually changed.
            if (!CalculationStrategy.RANGE.getKey().equals(strategy)) {
                m.setCalculationStrategy(strategy);
            }
        }
    }

    /**
     * No framework transaction is wanted here because _perform opens and commits or rolls back its
     * own long transaction.
     */
    public boolean runInTransaction() {
        return false;
    }

    /**
     * The action itself runs synchronously; the solving work is still moved to an async task by
     * performAction.
     */
    public boolean runSynchronously() {
        return true;
    }

}
