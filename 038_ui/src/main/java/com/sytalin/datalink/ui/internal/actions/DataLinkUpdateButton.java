/*
 * Adds a toolbar pulldown button that refreshes data links on matrices, with three menu entries:
 * update the matrices in the current context, pick matrices from a dialog, or update every matrix
 * of the model. A context listener tracks the frame and the set of updatable matrices as the
 * selection changes, then refreshes each entry's enabled state and then the main button's. A click
 * on the main button goes to the single-update entry if it is enabled, otherwise to the
 * multi-update entry. Every update path ends in updateSelectedDataLinks, which runs the update as
 * an async task and reports per-matrix failures in a details dialog.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.IHasProjections;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.data.ui.iapi.AuthInfoDialog;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.dialogs.SelectionDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.widgets.InspectorCheckBoxMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorMenuItem;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class DataLinkUpdateButton extends InspectorToolBarPulldownButton
{
    /**
     * Last non-null frame seen in a context; a later context with no frame leaves it unchanged, so
     * the multi-update entries keep working on the previous frame.
     */
    private QModelDocumentFrame modelFrame;
    /**
     * Matrices from the current projections whose data link can be updated; null until the first
     * context change, which the single-update entry's enable check allows for.
     */
    private Set<QMatrix> currentMatrices;
    /**
     * Kept so unwireActions can detach the same listener that configure attached.
     */
    private IActionContext context;
    
    /**
     * Recomputes the frame and updatable matrices on each context change, then refreshes the
     * actions whose state depends on them.
     */
    private IActionContext.Listener listener = new IActionContext.Listener()
    {
        public void contextChanged(IActionContext context)
        {
            QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
            
            if (frame != null)
                modelFrame = frame;
            
            IHasProjections hp = context.getInterface(IHasProjections.class);
            
            if (hp != null)
            {
                // Each projection is mapped to its matrix only when canUpdateDataLink accepts it;
                // otherwise the converter yields null for that projection.
                currentMatrices = CollectionUtilities.convertToSet(hp.getProjections(), new Converter<QProjection, QMatrix>()
                {
                    @Override
                    public QMatrix convert(QProjection value)
                    {
                        if (QDataLinkManager.cInstance.canUpdateDataLink(value.getMatrix()))
                            return value.getMatrix();
                        else
                            return null;
                    }
                });
            }
            else
            {
                // Single-projection case: the set ends up holding at most one matrix, and stays
                // empty when there is no projection or its matrix cannot be updated.
                currentMatrices = CollectionUtilities.createHashSet();
                IHasProjection shp = context.getInterface(IHasProjection.class);
                
                if (shp != null && QDataLinkManager.cInstance.canUpdateDataLink(shp.getProjection().getMatrix()))
                    currentMatrices.add(shp.getProjection().getMatrix());
            }

            updateAction.update();
            updateMultipleAction.update();
            updateAllAction.update();

            // Runs after the three pulldown actions because the main action's updateAction reads
            // their isEnabled state; in the other order it would use stale values.
            getInspectorAction().update();
        }
    };
    
    final PullDownAction updateAction = new UpdateSingleAction(sUpdateLabel);
    /**
     * The all flag chooses between the selection dialog (false) and updating every model matrix
     * (true).
     */
    final PullDownAction updateMultipleAction = new UpdateMultipleAction(sUpdateMultipleLabel, false);
    final PullDownAction updateAllAction = new UpdateMultipleAction(sUpdateAllLabel, true);

    @Override
    public void configure(Map<String, Object> config, IActionContext context)
    {
        // A fresh popup is built on each configure call, and its entries appear in the fixed order
        // single, multiple, all.
        popup = new JPopupMenu();
        
        updateAction.setTooltip(Messages.getString("DataLinkUpdateButton_UpdateTooltip"));
        updateMultipleAction.setTooltip(Messages.getString("DataLinkUpdateButton_MultiUpdateTooltip"));
        updateAllAction.setTooltip(Messages.getString("DataLinkUpdateButton_UpdateAllTooltip"));

        popup.add(new InspectorMenuItem(updateAction));
        popup.add(new InspectorMenuItem(updateMultipleAction));
        popup.add(new InspectorMenuItem(updateAllAction));

        // Stored before the listener is registered so unwireActions can remove it later.
        this.context = context;
        context.addListener(listener);
        
        super.configure(config, context);
        
        setInspectorAction(new AbstractInspectorAction<Object>()
        {
            @Override
            protected void init()
            {
                super.init();
                setName(Messages.getString("DataLinkUpdateButton_UpdateButtonLabel"));
                setIcon(Images.instance().getIcon("Update.png"));
            }

            protected void performAction(ActionEvent e)
            {
                // Single update takes priority; when neither entry is enabled the click does
                // nothing.
                if (updateAction.isEnabled())
                    updateAction.performAction(e);
                else if (updateMultipleAction.isEnabled())
                    updateMultipleAction.performAction(e);
            }
            
            protected void updateAction()
            {
                boolean updateEnabled = updateAction.isEnabled();
                setEnabled(updateEnabled || updateMultipleAction.isEnabled());
                // The tooltip names the single-update entry when it is enabled and the
                // multi-update entry otherwise, even while the button is disabled.
                setTooltip(updateEnabled ? sUpdateLabel : sUpdateMultipleLabel );
            }
        });
    }
    
    @Override
    public void showPopup()
    {
        if (popup != null)
        {
            // Refreshes the action of each checkbox item in the popup before it opens, so its
            // state reflects the current context.
            for (int ct = 0; ct < popup.getComponentCount(); ct++)
            {
                if (popup.getComponent(ct) instanceof InspectorCheckBoxMenuItem)
                {
                    ((InspectorCheckBoxMenuItem) popup.getComponent(ct)).getInspectorAction().update();
                }
            }
        }
        
        super.showPopup();
    }

    @Override
    public void unwireActions()
    {
        // Null when configure never ran, in which case no listener was added.
        if (context != null)
            context.removeListener(listener);
        
        super.unwireActions();
    }

    /**
     * Base for the popup entries: the constructor sets the visible name, and a click goes straight
     * to the subclass's updateDataLinks.
     */
    private abstract class PullDownAction extends AbstractInspectorAction<Boolean>
    {
        protected PullDownAction(String name)
        {
            putValue(Action.NAME, name);
        }

        protected void performAction(ActionEvent e)
        {
            updateDataLinks();
        }

        protected abstract void updateDataLinks();
    }
    
    private class UpdateSingleAction extends PullDownAction
    {
        private UpdateSingleAction(String value)
        {
            super(value);
        }
        
        @Override
        protected void updateDataLinks()
        {
            updateSelectedDataLinks(currentMatrices);
        }
        
        protected void updateAction()
        {
            // Enabled once the context yields at least one updatable matrix; for example, two
            // projections of which one is updatable still enable it.
            setEnabled(currentMatrices != null && currentMatrices.size() > 0);
        }
        
    }
    
    private class UpdateMultipleAction extends PullDownAction
    {
        private boolean all;
        
        private UpdateMultipleAction(String value, boolean all)
        {
            super(value);
            this.all = all;
        }
        
        @Override
        protected void updateDataLinks()
        {
            final List<QMatrix> matrices = CollectionUtilities.createArrayList();

            if (!all)
            {
                // Relies on modelFrame having been set by an earlier context change and on its
                // document being an internal model document.
                QInternalModelDocument doc = (QInternalModelDocument) modelFrame.getModelDocument();

                // Candidates are only the accessible matrices whose link canUpdateDataLink
                // accepts.
                for (QMatrix matrix : doc.getAccessibleMatrices())
                {
                    if (QDataLinkManager.cInstance.canUpdateDataLink(matrix))
                        matrices.add(matrix);
                }

                // The user's choice from the candidates, each labeled by matrix name, is what gets
                // updated.
                Collection<QMatrix> selected = SelectionDialog.selectObjects
                    (modelFrame.getFrame(), 
                     Messages.getString("DataLinkUpdateButton_SelectionDialogTitle"),
                     Messages.getString("DataLinkUpdateButton_SelectionDialogMessage"),
                     matrices, matrices, new SelectionDialog.LabelGenerator<QMatrix>()
                     {
                        @Override
                        public String getLabel(QMatrix value)
                        {
                            return value.getName();
                        }
                     });
                
                updateSelectedDataLinks(selected);
            }
            else
            {
                // Passes every matrix of the model, without the canUpdateDataLink filter used for
                // the dialog candidates.
                updateSelectedDataLinks(modelFrame.getModel().getMatrices());
            }
        }
        
        protected void updateAction()
        {
            boolean well = model != null 
                           && modelFrame != null 
                           && modelFrame.getModel() != null; 
            // Both multi entries share this rule: a frame with a model must exist and canUpdateAll
            // must accept its document.
            setEnabled(well && QDataLinkManager.cInstance.canUpdateAll(modelFrame.getModelDocument()));
        }
    }
    
    protected void updateSelectedDataLinks(Collection<? extends QMatrix> matrices)
    {
        // Copied up front so the task works on a fixed list whatever later happens to the caller's
        // collection.
        final List<QMatrix> tables = new ArrayList<QMatrix>(matrices);

        AbstractAsyncTask<Collection<QDataLinkManager.UpdateProblem>> task = new AbstractAsyncTask<Collection<QDataLinkManager.UpdateProblem>>()
        {
            @Override
            public Collection<QDataLinkManager.UpdateProblem> run() throws Exception
            {
                // Updates the whole list in one call, with an AuthInfoDialog owned by the frame,
                // and returns the problems found per matrix.
                return QDataLinkManager.cInstance.updateDataLinks(modelFrame.getDocument(), new AuthInfoDialog(modelFrame.getFrame()), tables);
            }

            @Override
            public void success(Collection<QDataLinkManager.UpdateProblem> errors)
            {
                // A null or empty result means success with no dialog.
                if (errors != null && errors.size() > 0)
                {
                    StringBuffer details = new StringBuffer();

                    Iterator<QDataLinkManager.UpdateProblem> iterator = errors.iterator();

                    while (iterator.hasNext())
                    {
                        QDataLinkManager.UpdateProblem prob = iterator.next();
                        // One line per problem, the bold matrix name followed by the exception
                        // message; a matrix named Sales failing with "timeout" gives "<B>Sales</B>
                        // - timeout".
                        details.append("<B>" + prob.getMatrix().getName() + "</B> - " + prob.getException().getMessage() + "\n");
                    }

                    SubxOptionPane.showNotifyWithDetailsDialog(modelFrame.getFrame(),
                                                               Messages.getString("DataLinkUpdateAction_ErrorMessage"),
                                                               Messages.getString("DataLinkUpdateAction_ErrorMessageTitle"),
                                                               details.toString(),
                                                               false);
                }
            }
        };

        // The button itself is passed as the owner, together with the progress title.
        AsyncUtilities.run(this, 
                           Messages.getString("DataLinkUpdateButton_UpdateProgressTitle"),
                           task);
    }

    /**
     * Loaded once when the class initializes; these labels serve as menu names and as the main
     * button's tooltip.
     */
    private static String sUpdateLabel = Messages.getString("DataLinkUpdateButton_UpdateLabel");
    private static String sUpdateMultipleLabel = Messages.getString("DataLinkUpdateButton_MultiUpdateLabel");
    private static String sUpdateAllLabel = Messages.getString("DataLinkUpdateButton_UpdateAllLabel");
}
