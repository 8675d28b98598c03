package com.dornelix.general.data.ui.iapi.jdbc;

import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.data.core.api.jdbc.SQLValidationException;
import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog with an interface for controlling SQL validation.
 * 
 *
 */
public class SQLValidationDialog extends DialogContentPane {
    
    /**
     * The dialog edits this source directly, so a toggle takes effect at once and is not tied to
     * the OK button.
     */
    private JDBC2DDataSource source;
    

    /**
     * Displays the content of this dialog and blocks.
     * 
     * @param parent the parent component
     * @param source the JDBC datasource
     */
    public static void showSQLValidationDialog(Component parent, JDBC2DDataSource source) {
        // The dialog is modal, so setVisible below blocks until it is closed.
        SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("SQLValidationDialog.Title"), true); //$NON-NLS-1$
        SQLValidationDialog content = new SQLValidationDialog(dialog, source);
        dialog.setContentPane(content);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
        // Runs only after the modal dialog closes, so an updatable parent such as the indicator
        // shows the new setting.
        if(parent instanceof IUpdatable)
            ((IUpdatable)parent).update();
    }
    
    
    /**
     * Opens a dialog that is used to display full response of validation error.
     * @param parent the parent component
     * @param source the JDBC datasource
     * @param error the exception returned from SQL validation
     */
    public static void showSQLValidationError(Component parent, JDBC2DDataSource source,
            SQLValidationException error) {
        SubxDialog dialog = SubxDialog.createDialog(parent, "Validation Error", true); //$NON-NLS-1$
        DialogContentPane contents = new DialogContentPane(dialog,new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
        
        // Only the first 10 lines of the message are shown, so a long database response cannot
        // stretch the dialog.
        String message = StringUtilities.truncateLines(error.getMessage(), 10);
        JTextArea area = UIUtilities.createNonInteractiveTextArea(message);
        contents.add(area,"growx, pushx, growy, pushy, w :360:, wrap 10"); //$NON-NLS-1$
        // Matches the 360 minimum width given in the layout constraint.
        area.setSize(new Dimension(360,200));
        
        String boxLabel = Messages.getString("SQLValidationDialog.CheckBoxLabel"); //$NON-NLS-1$
        JCheckBox box = new JCheckBox(boxLabel);
        contents.add(box,"wrap 20"); //$NON-NLS-1$
        
        // Closes this dialog first. The settings dialog is queued with invokeLater so it opens
        // after this handler returns, not nested inside it.
        SimpleAction okAction = new SimpleAction(Messages.getString("SQLValidationDialog.OKLabel"), () -> {
            dialog.close();
            if(box.isSelected())
                SwingUtilities.invokeLater(() -> showSQLValidationDialog(parent,source));
        }); 
        contents.add(contents.createButtonPanel(new AbstractSubxAction[] { okAction }, "ok"), "pushx, growx, wrap");  //$NON-NLS-1$//$NON-NLS-2$
        
        dialog.setContentPane(contents);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
    }

    /**
     * Constructor for SQLValidationDialog
     * 
     * @param dialog the SubxDialog
     * @param dataSource the JDBC datasource
     */
    public SQLValidationDialog(SubxDialog dialog, JDBC2DDataSource dataSource) {
        super(dialog);
        setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
        source = dataSource;
        
        //two labels for two possible options
        JLabel enabledLabel = new JLabel(getMessage(true));
        JPanel enabledPanel = new JPanel(new MigLayout("insets 0"));  //$NON-NLS-1$
        enabledPanel.add(enabledLabel, "pushx,growx,pushy,aligny top"); //$NON-NLS-1$

        JLabel disabledLabel = new JLabel(getMessage(false));
        JPanel disabledPanel = new JPanel(new MigLayout("insets 0"));   //$NON-NLS-1$
        disabledPanel.add(disabledLabel, "pushx,growx,pushy,aligny top");           //$NON-NLS-1$

        // Each message is shown depending on what the state is, changes dynamically
        JPanel panel = new JPanel();
        // Both messages are built up front as cards; a state change only switches the visible card
        // and never rebuilds a label.
        CardLayout layout = new CardLayout();
        panel.setLayout(layout);
        panel.add(enabledPanel, "enabled"); //$NON-NLS-1$
        panel.add(disabledPanel, "disabled"); //$NON-NLS-1$

        // Registered as an updatable, so every update() shows the card matching the source's
        // current flag.
        this.addUpdatable(() -> layout.show(panel, source.shouldValidateSQL() ? "enabled" : "disabled"));                      //$NON-NLS-1$ //$NON-NLS-2$
        
        add(panel, "growx, pushx, growy, wrap 20"); //$NON-NLS-1$
      
        //button action listener
        JButton button = new JButton(new AbstractSubxAction() {
            @Override
            protected void performAction(ActionEvent e) {
                // Flips the flag on the source, then update() switches the message card.
                source.setShouldValidateSQL(! source.shouldValidateSQL());
                SQLValidationDialog.this.update();
            }
            
            @Override
            protected void updateAction() {
                setName(getButtonLabel());
            }
            
        });
 
        add(button,"pushx, alignx center, wrap 20");         //$NON-NLS-1$
 
        add(createButtonPanel(new AbstractSubxAction[] { createOKAction() }, "ok"), "pushx, growx, wrap");         //$NON-NLS-1$//$NON-NLS-2$
        // Selects the first card for the flag's state when the dialog opens.
        update();
    }
    
    /**
     * Function to return button label 
     */
    protected String getButtonLabel(){
        // The label offers the opposite of the current state: Turn Off while validation is
        // enabled.
        boolean enabled = source.shouldValidateSQL();
        
        //if function is enabled then button label should allow user to disable 
        return enabled ? Messages.getString("SQLValidationDialog.TurnOffButton")         //$NON-NLS-1$
        //else enabled
                        : Messages.getString("SQLValidationDialog.TurnOnButton");  //$NON-NLS-1$
    }

    /**
     * Function to return the message to create JLabel
     */
    public String getMessage(boolean enabled) {
        StringBuilder b = new StringBuilder();
        
        // Swing renders JLabel text that starts with <html> as HTML, which allows the bullet list
        // and word wrapping.
        b.append("<html><div>"); //$NON-NLS-1$
        
        if(enabled) {
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage1")); //$NON-NLS-1$
            b.append("<ul><li>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage2")); //$NON-NLS-1$
            b.append("<li>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage3")); //$NON-NLS-1$
            b.append("<li>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage4")); //$NON-NLS-1$
            b.append("<li>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage5")); //$NON-NLS-1$
            b.append("<li>"); //$NON-NLS-1$
            // EnabledMessage7 is the last bullet; EnabledMessage6 is the paragraph after the list,
            // so the keys are not in numeric order.
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage7")); //$NON-NLS-1$
            b.append("</ul>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.EnabledMessage6")); //$NON-NLS-1$
        } else {
            b.append(Messages.getString("SQLValidationDialog.DisabledMessage1")); //$NON-NLS-1$
            b.append("<ul><li>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.DisabledMessage2")); //$NON-NLS-1$
            b.append("<li>"); //$NON-NLS-1$
            b.append(Messages.getString("SQLValidationDialog.DisabledMessage3")); //$NON-NLS-1$
            b.append("</ul>"); //$NON-NLS-1$
        }
        
        b.append("</div></html>"); //$NON-NLS-1$
        
        return b.toString();
    }

}
