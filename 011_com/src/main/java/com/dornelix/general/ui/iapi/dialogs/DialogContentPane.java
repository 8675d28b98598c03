package com.dornelix.general.ui.iapi.dialogs;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * <code>DialogContentPane</code> is a class that simplifies
 * the job of placing contents in dialogs.
 *
 */
public class DialogContentPane extends WidgetPanel {
    
    /**
     * The dialog parent.
     */
    protected SubxDialog dialog;
    
    /**
     * The default button that is hooked to the return key.
     */
    protected JButton defaultButton;
    
    /**
     * Create an empty content pane.
     */
    public DialogContentPane() {
        this(new BorderLayout());
    }
    
    /**
     * Create an empty content pane for the given dialog.
     * 
     * @param dialog The dialog for which to make this the content pane.
     */
    public DialogContentPane(SubxDialog dialog) {
        this(dialog, new BorderLayout());
    }
    
    /**
     * Create an empty content pane with the given layout.
     * 
     * @param layout The layout for this panel.
     */
    public DialogContentPane(LayoutManager layout) {
        super(layout);
    }
    
    /**
     * Create an empty content pane for the given dialog with
     * the given layout. 
     * 
     * @param dialog The dialog for which to make this the content pane.
     * @param layout The layout for this panel.
     */
    public DialogContentPane(SubxDialog dialog, LayoutManager layout) {
        this(layout);
        setDialog(dialog);
    }
    
    /**
     * Set the dialog whose content this will be. This method should be called prior
     * to attaching this panel to the dialog. The actual dialog may not
     * be available at the time the constructor is called.
     * 
     * @param dialog The dialog.
     */
    public void setDialog(SubxDialog dialog) {
        this.dialog = dialog;   
        // The default button may be set before or after the dialog. Whichever call comes second
        // applies it to the root pane.
        if(dialog!=null && defaultButton!=null) {
            dialog.getRootPane().setDefaultButton(defaultButton);
        }
    }
    
    /**
     * 
     * Configure the given dialog: packs it and makes it non-resizable.
     * Subclasses should override this method if they need to set any other parameters
     *  
     * @param dialog The dialog.
     */
    public void configureDialog(JDialog dialog) {
        // The second pack runs after the resizability change, so the final size is computed with
        // that setting in effect.
        dialog.pack();
        dialog.setResizable(false);
        dialog.pack();
    }
    
    /**
     * Perform whatever actions are associated with the OK button of this dialog.
     */
    public void performOKAction() {
        // The result is written only when a dialog and state exist. dismiss runs either way and
        // does nothing without a dialog.
        if(this.dialog!=null && this.dialog.getDialogState()!=null)
            dialog.getDialogState().result = ReturnState.State.OK;
        dismiss();
    }
    
    /**
     * Perform whatever actions are associated with the Cancel button of this dialog.
     */
    public void performCancelAction() {
        if(this.dialog!=null && this.dialog.getDialogState()!=null)
            dialog.getDialogState().result = ReturnState.State.Cancel;
        dismiss();
    }
    
    /**
     * Return true if the OK button should be enabled. By default,
     * the OK button is enabled. Subclasses may override this method determine
     * if they can enable the OK button at a given time.
     * 
     * @return True if OK should be enabled.
     */
    public boolean canPerformOKAction() {
        return true;
    }
    
    /**
     * Set the default button that is activated by the return key.
     * 
     * @param button The button to make default.
     */
    public void setDefaultButton(JButton button) {
        this.defaultButton=button;
        if(this.dialog!=null) {
            dialog.getRootPane().setDefaultButton(defaultButton);
        }
    }
    
    /**
     * Create the button panel. By default, this creates an "Ok" and "Cancel"
     * button. Subclasses can override to provide different buttons. In this
     * implementation, the Ok button is set as the default button.
     * 
     * @return The newly created button panel.
     */
    public MigButtonPanel createButtonPanel() {

        return createOKCancelButtons();
    }
    
    /**
     * Create a new button panel with the provided actions and tags. Callers can then
     * access the underlying buttons through the <code>getButtons()</code> method.
     * 
     * @param actions The actions to place in the buttons.
     * @param tags The MigButton tags.
     * @return The newly created button panel.
     */
    public MigButtonPanel createButtonPanel(AbstractSubxAction[] actions, String tags) {
        // Default insets are used only when this panel is not itself laid out by MigLayout.
        boolean useDefaultInsets = !(getLayout() instanceof MigLayout);
        return new MigButtonPanel.HorizontalButtonPanel(actions, SwingConstants.CENTER, useDefaultInsets, tags);
    }
    
    protected MigButtonPanel createOKCancelButtons() {        
        AbstractSubxAction[] actions = new AbstractSubxAction[2];
        actions[0] = createOKAction();
        actions[1] = createCancelAction();
        
        MigButtonPanel buttons = createButtonPanel(actions, "ok,cancel");
        // Button order follows the actions array: index 0 is OK and index 1 is Cancel. The names
        // let the buttons be found by name.
        buttons.getButtons()[0].setName("ok");
        buttons.getButtons()[1].setName("cancel");
        setDefaultButton(buttons.getButtons()[0]);
        return buttons;
    }
    
    /**
     * Create an OK action. Subclasses may override to provide a different action.
     * 
     * @return The OK action.
     */
    protected AbstractSubxAction createOKAction() {
        
        return new AbstractSimpleAction(Messages.getString("DialogContentPane0")) {
            protected void perform() {
                DialogContentPane.this.performOKAction();
            }
    
            // Overriding canPerformOKAction is how subclasses gate the OK button.
            protected boolean getIsEnabled() {
                return DialogContentPane.this.canPerformOKAction();
            }
        };
    }
    
    /**
     * Create a Cancel action. Subclasses may override to provide a different action.
     * 
     * @return The Cancel action.
     */
    protected AbstractSubxAction createCancelAction() {
        return new AbstractSimpleAction(Messages.getString("DialogContentPane1")) {
            protected void perform() {
                DialogContentPane.this.performCancelAction();
            }
        };
    }
    
    /**
     * Dismiss the dialog.
     */
    public void dismiss() {
        if(dialog!=null) {
            // The dialog is hidden before its resources are released.
            dialog.setVisible(false);
            dialog.dispose();
        }
    }
}
