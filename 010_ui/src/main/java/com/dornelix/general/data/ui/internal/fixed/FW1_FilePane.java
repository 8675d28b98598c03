/*
 * Shows the first step of the fixed width file wizard, where the user picks the file to read. The
 * file field reports each choice through the SetFileName action, which stores the file on the data
 * source and remembers its folder for later panes. The pane can advance only once a file is set
 * and exists. A forward move is vetoed with a warning when the source cannot read data from that
 * file, and otherwise goes on to the column setup pane built in the constructor.
 */
package com.dornelix.general.data.ui.internal.fixed;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSource;
import com.dornelix.general.data.ui.iapi.AbstractDataSourceWizletPane;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.FileNameField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.io.File;
import java.security.AccessController;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * A wizlet that lets you select a file for a fixed width file data source
 * configuration.
 * 
 */
public class FW1_FilePane
extends AbstractDataSourceWizletPane
implements SubxLayoutConstants
{
    FileNameField   fileNameField;

    /**
     * Static, so every instance shares the folder of the last chosen file, and each new file field
     * starts there; null until a file has been chosen.
     */
    private static File lastDir = null;
    
    /**
     * Basic wizlet pane constructor
     */
    public FW1_FilePane()
    {
        // The next step is created together with this pane, so each file pane gets its own column
        // setup pane.
        setNextPane(new FW2_ColumnSetupPane());
        
        SubxLayout layout = new SubxLayout();
        setLayout(layout);
        
        String helpMsg = Messages.getString("FW1_FilePane_HelpMsg");
        add(getHelpArea(helpMsg), sHelpArea);
        
        add(new Label(Messages.getString("FW1_FilePane_FileLabel")), "file-label");
        SimpleWidgetAction<File> action = new SimpleWidgetAction<File>("SetFileName", this);
        addAction(action);
        // Only names ending in .raw, .txt or .dat, in upper or lower case, pass the filter.
        fileNameField = new FileNameField(action, Pattern.compile("^(.*\\.raw)|(.*\\.txt)|(.*\\.dat)$", Pattern.CASE_INSENSITIVE), 
                Messages.getString("FW1_FilePane_FileFilterDescription"));
        fileNameField.setDirectory(lastDir);        
        add(fileNameField, "file-field");
        
        layoutHelpArea(layout);

        layout.addConstraint("file-label", cLeft, sHelpArea, cLeft);
        layout.addConstraint("file-label", cTop, sHelpArea, cBottom, 5);
        layout.addConstraint("file-field", cLeft, "file-label", cLeft);
        layout.addConstraint("file-field", cTop, "file-label", cBottom);
        layout.addConstraint("file-field", cRight, "_container", cRight, -8);
        
        // Runs once so the widgets show the source's current state from the start.
        update();
    }
    
    /**
     * @return the fixed width file data source for this wizlet's widgets
     */
    public XFixedWidthFileDataSource getSource()
    {
        return (XFixedWidthFileDataSource) super.getSource();
    }

    public void actionDoSetFileName(IWidget<File> target) 
    {
        File f = target.getValue();
        getSource().setFile(f);
        // A cleared field gives null; the source is still set to null, but the remembered folder
        // is kept.
        if (f != null)
        {
            lastDir = f.getParentFile();
        }
    }
    
    public void actionUpdateSetFileName(SimpleWidgetAction<File> target) 
    {
        // The source may not be attached yet when the update first runs, so nothing is shown then.
        if (getSource() != null)
        {
            target.setCurrentValue(getSource().getFile());
        }
    }
    
    public boolean canAdvance()
    {
        // The existence check runs inside AccessController.doPrivileged, so it is made with this
        // code's own permissions.
        if (super.canAdvance()  && getSource().getFile() != null &&
                AccessController.doPrivileged(new FileExists(getSource().getFile())))
        {
            return true;
        }
        return false;
    }

    @Override
    public void transition(boolean advance, XWizard.Transition t)
    {
        // Only forward moves are checked; going back always passes straight to the superclass.
        if (advance && !getSource().canGetData())
        {
            // Vetoing keeps the wizard on this pane, and the message names the file that gave no
            // data.
            t.veto();
            String msg = Printf.format(
                    Messages.getString("FW1_FilePane_NoDataMsg"),
                    new Object[]{getSource().getFile()});
            JOptionPane.showMessageDialog(this, msg, Messages.getString("FW1_FilePane_NoDataTitle"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        super.transition(advance, t);
    }
}
