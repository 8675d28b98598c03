/*
 * Shows a dialog for editing one cell format, with a Font tab and a Fill tab that both work on a
 * private mutable copy of the format passed in. The actionUpdate methods hand that copy to the two
 * panels, and update refreshes every registered action. OK stores the copy in dialogState with
 * result OK and disposes the dialog; Cancel sets result Cancel and disposes it, leaving the copy
 * unused. The caller reads getDialogState once setVisible returns.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.format.QBasicFormat;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.FillPropPanel;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextFormatPanel;

import java.awt.Dialog;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class ConditionalFormatSetDialog extends SubxDialog implements IUpdatable
{
    protected QBasicFormat.Mutable format;
    /**
     * Actions that update refreshes; filled while the content pane is built.
     */
    protected Set<IUpdatable> actions = new HashSet<IUpdatable>();


    public ConditionalFormatSetDialog(Dialog owner, QBasicFormat.Mutable format)
    {
        super(owner, Messages.getString("ConditionalFormatSetDialog0"), true); //$NON-NLS-1$

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The dialog state starts out holding the original format, so its value changes only when
        // OK replaces it with the edited copy.
        dialogState = new DialogState(format);

        // Edits go to this copy and never to the caller's object.
        this.format = format.mutableCopy();

        // Must come after the copy is made, because building the content calls update, which hands
        // the copy to the panels.
        setContentPane(createContentPane());
    }


    protected JPanel createContentPane()
    {
        JTabbedPane tabbedPane = new JTabbedPane();

        SimpleWidgetAction<IHasFont.Mutable> textAction = 
                new SimpleWidgetAction<IHasFont.Mutable>("SetTextFormat", this); //$NON-NLS-1$
        actions.add(textAction);
        TextFormatPanel textPanel = new TextFormatPanel(textAction);
        tabbedPane.add(textPanel, "Font"); //$NON-NLS-1$
        SimpleWidgetAction<IHasBackground.Mutable> colorAction = 
                new SimpleWidgetAction<IHasBackground.Mutable>("SetFillColor", this); //$NON-NLS-1$
        actions.add(colorAction);
        FillPropPanel fillPanel = new FillPropPanel(colorAction);
        tabbedPane.add(fillPanel, "Fill"); //$NON-NLS-1$

        SimpleWidgetAction<Void> okAction = 
                new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatSetDialog5"), "OK", this); //$NON-NLS-1$ //$NON-NLS-2$
        actions.add(okAction);
        SimpleWidgetAction<Void> cancelAction = 
                new SimpleWidgetAction<Void>(Messages.getString("ConditionalFormatSetDialog8"), "Cancel", this); //$NON-NLS-1$ //$NON-NLS-2$
        actions.add(cancelAction);
        AbstractSubxAction[] actionArr = {okAction, cancelAction};
        MigButtonPanel buttonPanel = new MigButtonPanel.HorizontalButtonPanel(actionArr, 0, false, "ok, cancel"); //$NON-NLS-1$

        JPanel contentPane = new JPanel(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 1"))); //$NON-NLS-1$

        contentPane.add(tabbedPane);
        contentPane.add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

        // Loads the copy into the font and fill panels once both of their actions exist.
        update();
        return contentPane;
    }


    /**
     * Empty; the text panel is given the mutable copy itself through actionUpdateSetTextFormat.
     */
    public void actionDoSetTextFormat(IWidget<IHasFont.Mutable> widget) 
    {}


    public void actionUpdateSetTextFormat(SimpleWidgetAction<IHasFont.Mutable> action)
    {
        action.setCurrentValue(format);
    }


    public void actionDoSetFillColor(IWidget<IHasBackground.Mutable> widget) 
    {}


    public void actionUpdateSetFillColor(SimpleWidgetAction<IHasBackground.Mutable> action)
    {
        action.setCurrentValue(format);
    }


    public void actionDoOK()
    {
        dialogState.result = ReturnState.State.OK;
        // The edited copy becomes the result, which the calling panel installs with setFormat.
        dialogState.value = format;
        dispose();
    }


    public void actionDoCancel()
    {
        // Leaves dialogState.value at the original format.
        dialogState.result = ReturnState.State.Cancel;
        dispose();
    }


    public void update()
    {
        Iterator<IUpdatable> iterator = actions.iterator();
        while (iterator.hasNext())
        {
            iterator.next().update();
        }
    }


}
