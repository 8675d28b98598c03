/*
 * Hosts the solver setup panel in a frame's tool pane keyed "solver-pane" and gives other solver
 * code static access to that panel by document. findPane goes from the document to its UI frame,
 * fetches the tool pane and yields the panel only while the pane is showing on screen. setup
 * builds the panel for the frame and registers a listener that calls update() on each
 * action-context change, plus once during setup. Hiding the pane ends any edit in progress.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.iapi.solver.QInternalSolverConfiguration;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.AbstractToolPane;
import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;
import java.util.Optional;

import net.miginfocom.swing.MigLayout;

/**
 * A tool pane hosting the {@link SolverSetupPanel} used to edit solver configurations.
 */
public class SolverToolPane extends AbstractToolPane {

    protected ModelFrame modelFrame;
    protected SolverSetupPanel pane;

    /**
     * Empty when the document has no UI frame, no solver pane, or a pane that is not showing. This
     * lookup never creates a pane.
     */
    public static Optional<QInternalSolverConfiguration> findCurrentConfiguration(QModelDocument doc) {
        return findPane(doc, false).map(SolverSetupPanel::getCurrentConfiguration);
    }

    /**
     * Asks for the pane to be created and shown before applying config. It does nothing if the
     * document has no UI frame or the pane is still not showing afterwards.
     */
    public static void setCurrentConfiguration(QModelDocument doc, QInternalSolverConfiguration.Immutable config) {
        findPane(doc, true).ifPresent(pane -> pane.setCurrentConfiguration(config));
    }

    /**
     * With create true, the tool pane is requested with creation and set showing. The final
     * isShowing filter still yields empty for a pane that is not on screen.
     */
    protected static Optional<SolverSetupPanel> findPane(QModelDocument doc, boolean create) {
        return Optional
                .ofNullable(doc)
                .map(d -> Optional.ofNullable(QApplicationUI.getInstance().getUIForDocument(d, false)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(QInternalModelDocumentFrame.class::cast)
                .map(frame -> {
                    IToolPane pane = frame.getToolPane("solver-pane", create);
                    if (create) {
                        frame.setToolPaneShowing(true, "solver-pane");
                    }
                    return pane;
                })
                .map(SolverToolPane.class::cast)
                .filter(Component::isShowing)
                .map(tp -> tp.pane);
    }

    private IActionContext.Listener listener = context -> update();

    public SolverToolPane() {
        // Uses the same string that findPane passes to getToolPane.
        setName("solver-pane");
    }

    @Override
    public void setup(QModelDocumentFrame frame) {
        // pane is assigned only here, so findPane yields the panel only for a pane whose setup has
        // run.
        this.modelFrame = (ModelFrame) frame;
        setLayout(new MigLayout("insets 0"));

        add(pane = new SolverSetupPanel(this.modelFrame), "push, grow");
        this.modelFrame.addListener(listener);
        update();
    }

    @Override
    public void onHide() {
        pane.endCurrentEdit();
    }

}
