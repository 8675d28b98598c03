/*
 * Joins two or more selected matrix canvas objects into one snap glue along columns or rows. setup
 * reads the orientation into vertical; canSnap sorts the selected matrices by position and
 * requires each adjacent pair to share identical categories on the joined axis, and at least one
 * pair to differ in synchronizers on both axes. performAction shows a one-page wizard whose
 * SnapSettings decide whether headers are hidden and spacing collapsed, then, inside an operation
 * run through the context, reuses, merges or creates glue for the matrices. SettingsPane edits the
 * wizard's SnapSettings through two checkbox actions that it refreshes on each update.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.core.iapi.MatrixSnapGlue;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.wizard.SimpleWizlet;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectionSnapAction extends AbstractTypedContextAction<XCanvasSelection> {

    /**
     * True only when the "orientation" setting equals "vertical" ignoring case; any other or
     * missing value means horizontal. It picks the compared axis, the sort coordinate and the glue
     * direction.
     */
    protected boolean vertical;

    /**
     * The only wizard page, since getNextPane returns null; its checkboxes read and write the
     * SnapSettings held as the wizard state.
     */
    private static class SettingsPane extends WizardPane {
        /**
         * Holds the two checkbox value actions so _update can refresh them after the state
         * changes.
         */
        private Set<IUpdatable> updatables = CollectionUtilities.createHashSet();

        public SettingsPane(String headerName) {
            SubxLayout layout = new SubxLayout();
            setLayout(layout);

            String message = Printf.format(Messages.getString("ProjectionSnapAction_Message"), headerName);
            TextArea area = new TextArea(message, false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setBackground(getBackground());
            add(area, "message");

            AbstractValueAction<Boolean> hideHeaderAction = new AbstractValueAction<Boolean>(Printf.format(Messages.getString("ProjectionSnapAction_HideHeaderCheckBoxLabel"), headerName)) {
                @Override
                protected Boolean getValue() {
                    return SettingsPane.this.getState().isHideHeader();
                }
                @Override
                protected void setValue(Boolean value) {
                    SettingsPane.this.getState().setHideHeader(value);
                }
            };
            CheckBox box = new CheckBox(hideHeaderAction);
            updatables.add(hideHeaderAction);
            add(box, "hide");

            AbstractValueAction<Boolean> spacingAction = new AbstractValueAction<Boolean>(Messages.getString("ProjectionSnapAction_SpacingCheckBoxLabel")) {
                @Override
                protected Boolean getValue() {
                    return SettingsPane.this.getState().isCollapseSpacing();
                }

                @Override
                protected void setValue(Boolean value) {
                    SettingsPane.this.getState().setCollapseSpacing(value);
                }
            };
            box = new CheckBox(spacingAction);
            updatables.add(spacingAction);
            add(box, "collapse");

            // The message spans the full width at the top; the hide box sits 10 below it, indented
            // 5; the collapse box is 5 below that with the same indent; a spacer is pinned 10
            // below the collapse box.
            layout.addConstraint("message", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
            layout.addConstraint("message", SubxLayoutConstants.cTop, "_container", SubxLayoutConstants.cTop);
            layout.addConstraint("message", SubxLayoutConstants.cRight, "_container", SubxLayoutConstants.cRight);

            layout.addConstraint("hide", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft, 5);
            layout.addConstraint("hide", SubxLayoutConstants.cTop, "message", SubxLayoutConstants.cBottom, 10);
            layout.addConstraint("collapse", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft, 5);
            layout.addConstraint("collapse", SubxLayoutConstants.cTop, "hide", SubxLayoutConstants.cBottom, 5);

            layout.addConstraint("spacer", SubxLayoutConstants.cTop, "collapse", SubxLayoutConstants.cBottom, 10);
            layout.addConstraint("spacer", SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
        }

        @Override
        public SnapSettings getState() {
            return (SnapSettings) super.getState();
        }
        public WizardPane getNextPane() {
            return null;
        }
        @Override
        protected void _update() {
            super._update();
            for (IUpdatable updatable : updatables) {
                updatable.update();
            }
        }
    }

    public ProjectionSnapAction() {
        super(XCanvasSelection.class);
    }

    @Override
    public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
        super.setup(action, settings);
        String along = (String) settings.get("orientation");
        this.vertical = "vertical".equalsIgnoreCase(along);
    }

    @Override
    protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent event) {
        // The check is repeated here and nothing happens when it fails.
        if (canSnap(target)) {
            XCanvasUI canvasUI = target.getCanvasUI();
            String headerName = vertical ? Messages.getString("ProjectionSnapAction_ColumnHeader") : Messages.getString("ProjectionSnapAction_RowHeader");
            final SnapSettings settings = showWizard(canvasUI.getCanvasComponent().getComponent(), Messages.getString("ProjectionSnapAction_WizardTitle"),headerName);
            // A null result means the wizard was not accepted, so the canvas is left unchanged.
            if (settings == null) {
                return;
            }
            context.perform(Messages.getString("ProjectionSnapAction_SnapOperation"), new VoidOperation() {
                public void execute() {
                    // The first matrix supplies the glue: its existing one, or a new glue built
                    // with the collapse-spacing choice. Each later matrix either has its own glue
                    // merged in through subsume or is added as a member. For example, with two
                    // unglued matrices A and B a new glue is made from A and B is then added. The
                    // collapse setting only affects a newly built glue, not one that is reused.
                    MatrixSnapGlue glue = null;
                    List<QInternalMatrixCanvasObject> matrices = getMatrices(target);
                    for (QInternalMatrixCanvasObject matrix : matrices) {
                        MatrixSnapGlue glue1 = matrix.getMatrixSnapGlue(vertical);
                        if (glue == null) {
                            if (glue1 != null) {
                                glue = glue1;
                            } else {
                                glue = new MatrixSnapGlue(matrix, vertical, settings.isCollapseSpacing());
                            }
                        } else if (glue1 != null) {
                            glue.subsume(glue1);
                        } else {
                            glue.addMatrixCanvasObject(matrix);
                        }
                    }
                    // glue is non-null here because canSnap required at least two matrices, so the
                    // first loop pass always assigns it.
                    if (settings.isHideHeader()) {
                        glue.hideHeaders();
                    }
                }
            });
        }
    }

    @Override
    protected boolean isEnabled(XCanvasSelection selection) {
        return canSnap(selection);
    }

    public boolean runSynchronously() {
        return true;
    }

    /**
     * No separate transaction is used; the change runs as the named operation passed to
     * context.perform.
     */
    public boolean runInTransaction() {
        return false;
    }
    /**
     * Pairs are compared in sorted order and the loop stops at the first mismatch on the joined
     * axis. The synchronizer flag is set when any adjacent pair differs on both its column and row
     * synchronizers, e.g. of three matrices, a difference between the first two is enough even if
     * the last two share synchronizers.
     */
    protected boolean canSnap(XCanvasSelection selection) {
        List<QInternalMatrixCanvasObject> matrices = getMatrices(selection);
        boolean enabled = matrices.size() > 1;
        if (enabled) {
            boolean hasDifferentSynchronizers = false;
            for (int ct = 1; ct < matrices.size() && enabled; ct++) {
                QInternalProjection pa = matrices.get(ct - 1).getProjection();
                QInternalProjection pb = matrices.get(ct).getProjection();
                if (vertical) {
                    enabled &= equals(pa.getColumnAxis(), pb.getColumnAxis());
                } else {
                    enabled &= equals(pa.getRowAxis(), pb.getRowAxis());
                }
                hasDifferentSynchronizers |= pa.getColumnAxis().getSynchronizer() != pb.getColumnAxis().getSynchronizer() && pa.getRowAxis().getSynchronizer() != pb.getRowAxis().getSynchronizer();
            }
            enabled &= hasDifferentSynchronizers;
        }
        return enabled;
    }

    /**
     * Keeps only matrix canvas objects from the selection and sorts them ascending by canvas y
     * when vertical, otherwise by x, so neighbours in the list are neighbours on the canvas along
     * the snap direction.
     */
    List<QInternalMatrixCanvasObject> getMatrices(XCanvasSelection selection) {
        List<QInternalMatrixCanvasObject> matrices = CollectionUtilities.createArrayList();
        for (XCanvasObject object : selection.getSelectedCanvasObjects()) {
            if (object instanceof QInternalMatrixCanvasObject) {
                matrices.add((QInternalMatrixCanvasObject) object);
            }
        }
        QuickSort.sort(matrices, new Comparator<QInternalMatrixCanvasObject>() {

            public int compare(QInternalMatrixCanvasObject o1, QInternalMatrixCanvasObject o2) {
                SubxPoint loc1 = o1.getCanvasLocation();
                SubxPoint loc2 = o2.getCanvasLocation();
                if (vertical) {
                    return loc1.y() - loc2.y();
                } else {
                    return loc1.x() - loc2.x();
                }
            }
        });

        return matrices;
    }

    /**
     * Two axes match only if they have the same number of categories and the very same category
     * objects, by reference, in the same order: [a, b] against [a, b] matches, [a, b] against [b,
     * a] does not, and two empty axes match.
     */
    protected boolean equals(QCategoryAxis axis1, QCategoryAxis axis2) {
        List<? extends QCategory> cats1 = axis1.getCategories();
        List<? extends QCategory> cats2 = axis2.getCategories();
        boolean same = cats1.size() == cats2.size();
        for (int ct = 0; same && ct < cats1.size(); ct++) {
            same = cats1.get(ct) == cats2.get(ct);
        }
        return same;
    }

    /**
     * A wizard result of 1 counts as accepted and returns the wizard's state; any other result
     * returns null.
     */
    public SnapSettings showWizard(Component component, String title, String headerName) {
        SytalinWizard wizard = new SytalinWizard(title);
        SimpleWizlet wizlet = new SimpleWizlet(wizard, new SnapSettings(), new SettingsPane(headerName));
        wizard.setInitialWizlet(wizlet);
        int result = wizard.run(component);
        return result == 1 ? (SnapSettings) wizard.getState() : null;
    }

    /**
     * Both options start as true, so the checkboxes open ticked.
     */
    private static class SnapSettings {
        boolean hideHeader = true;
        boolean collapseSpacing = true;

        public boolean isHideHeader() {
            return hideHeader;
        }
        public void setHideHeader(boolean hide) {
            this.hideHeader = hide;
        }
        public boolean isCollapseSpacing() {
            return collapseSpacing;
        }

        public void setCollapseSpacing(boolean collapse) {
            this.collapseSpacing = collapse;
        }
    }
}
