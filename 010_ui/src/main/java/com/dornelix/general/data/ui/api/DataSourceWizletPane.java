/*
 * Base pane for data-source wizard steps: it reads the shared source through the wizard context
 * and by default leads to a preview pane.
 */
package com.dornelix.general.data.ui.api;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.ui.iapi.DataSourcePreviewPane;
import com.dornelix.general.ui.api.wizard.WizardPane;

import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class DataSourceWizletPane extends WizardPane
{
    /**
     * Default width used when building help text areas.
     */
    protected static int         sMagicWidth = 450;

    protected DataSourceWizletPane nextPane;

    protected void setNextPane(DataSourceWizletPane pane)
    {
        this.nextPane = pane;
    }

    public WizardPane getNextPane()
    {
        // Without an explicit next pane, a preview pane is created once and reused on later calls.
        if (nextPane == null)
        {
            nextPane = new DataSourcePreviewPane();
        }
        return nextPane;
    }

    public DataSourceWizletPane()
    {
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    public DataSourceWizlet getWizardContext()
    {
        return (DataSourceWizlet) super.getWizardContext();
    }

    public ITwoDimensionalDataSource getSource()
    {
        return getWizardContext() != null ? getWizardContext().getSource() : null;
    }

    public boolean canFinish()
    {
        // Finishing needs a source in the context as well as the base pane's own approval.
        return getSource() == null || !super.canFinish() ? false : true;
    }

    public JTextArea getHelpArea(String text)
    {
        return getHelpArea(text, sMagicWidth, getBackground());
    }
}
