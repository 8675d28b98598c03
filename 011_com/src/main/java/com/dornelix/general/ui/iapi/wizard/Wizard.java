/*
 * Hosts a chain of wizlets, linked through setNext and setPrevious, inside a dialog and reports
 * how the run ended. The current wizlet supplies the pane shown in the centre and answers the
 * canAdvance, canGoBack and canFinish checks behind the Back, Next, Finish and Cancel buttons at
 * the bottom, whose action names match the suffixes of the actionCan and actionDo method pairs
 * here. A caller adds wizlets, then calls run, which blocks while the dialog is visible and
 * returns cFinish or cCancel. transition swaps in a new pane and wizlet, while finish, cancel and
 * the window's close button each end the run by disposing the dialog, after which dispose releases
 * the current wizlet.
 */
package com.dornelix.general.ui.iapi.wizard;

import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.api.wizard.IWizlet;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxOptionPane;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard 
 * 
 *
 * A modal dialog that steps through a chain of wizlets.
 */
public class Wizard extends UpdatablePanel
implements WindowListener, XWizard {

    // RETURN VALUES OF run()
    public final static int cFinish     = 1;
    /**
     * cCancel equals the default of an unassigned int field, so on a first run returnValue reads
     * as cancel unless finish stores cFinish.
     */
    public final static int cCancel     = 0;

    // WIZARD INTERNALS
    protected String			title;
    /**
     * Created by createButtonActions during construction; findButtonForAction matches buttons to
     * these objects by identity.
     */
    protected SimpleWidgetAction<Void> nextAction, backAction, finishAction, cancelAction;
    /**
     * Direct children of the button panel, looked up once in createButtonPane and used only to
     * choose which button gets focus.
     */
    protected AbstractButton 	nextButton, finishButton;
    /**
     * Set by createConfiguredDialog and cleared by dispose; actionDoCancel, finish and dispose
     * dereference it, so they work only while a run is in progress.
     */
    protected SubxDialog		dialog = null;
    protected IWizlet			firstWizlet;
    /**
     * Wizlet whose pane is shown; it is null until the first wizlet is set, which is why each
     * actionCan method checks it.
     */
    protected IWizlet			current;
    protected int				returnValue;
    /**
     * Read only in createConfiguredDialog, so a change takes effect on the next run, not on a
     * dialog already showing.
     */
    protected boolean			resizable = false;

    // KEY COMPONENTS
    private JPanel      	contents;

	/** 
	 * Create a new wizard with the default title. 
	 */
	public Wizard() {
	    this(Messages.getString("Wizard0")); //$NON-NLS-1$
	}
	
	/** 
	 * Create a new wizard with the given title. 
	 */
	public Wizard(String title) {
		this.title = title;
		setLayout(new BorderLayout());
	    contents = new JPanel(new BorderLayout());
	    add(contents, BorderLayout.CENTER);
	    setBorder(BorderFactory.createEmptyBorder(10, 10, 12, 12));
		// Keeps keyboard focus traversal cycling among the wizard's own components.
		setFocusCycleRoot(true);
		// The overridable createButtonActions runs from this constructor, so a subclass override
		// runs before the subclass's own field initializers and constructor body.
		WizardButtonPanel buttons = createButtonPane();
        add(buttons, BorderLayout.SOUTH);
        // No wizlet exists yet, so getCurrentPane returns null here and only the panel's own
        // update runs.
        update();
    }
    
	/**
	 * Set the initial wizlet.
	 */
    public void setInitialWizlet(IWizlet wizlet) {
    	// With an existing chain the new wizlet is linked in front of the old first one; either
    	// way it becomes first and current, replacing whatever was current.
    	if (firstWizlet != null) {
	    	wizlet.setNext(firstWizlet);
	    	firstWizlet.setPrevious(wizlet);
    	}
    	setFirstWizlet(wizlet);
    }
    
	/**
	 * Set the first wizlet as the current, etc.
	 */
    private void setFirstWizlet(IWizlet wizlet) {
    	wizlet.setParentWizard(this);
    	firstWizlet = wizlet;
    	current		= firstWizlet;
    	current.advanceToFirst(null);
    }
    
    /**
     * Add the given wizlet to the end of the list.
     */
    public void addWizlet(IWizlet wizlet) {
    	// Only an empty chain changes current; appending to a non-empty chain leaves the shown
    	// wizlet as it is.
    	if (firstWizlet != null) {
	    	wizlet.setParentWizard(this);
	    	IWizlet last;
	    	// Walks the next links to the tail, so the chain must end in a null next link and each
	    	// append costs one pass over it.
	    	for (last = firstWizlet; last.getNext() != null; last = last.getNext())
	    		;
	    	last.setNext(wizlet);
	    	wizlet.setPrevious(last);
    	} else {
    		setFirstWizlet(wizlet);
    	}
    }
    
    /* BUILD BUTTON PANEL */
    protected WizardButtonPanel createButtonPane() {
        AbstractInspectorAction[] buttonActions = createButtonActions();
    	WizardButtonPanel buttons = new WizardButtonPanel(buttonActions);
	    buttons.setName("WizardButtons"); //$NON-NLS-1$
        // Buttons are found by action identity, which relies on createButtonActions having
        // assigned nextAction and finishAction.
        nextButton = findButtonForAction(nextAction, buttons);
        finishButton = findButtonForAction(finishAction, buttons);
        return buttons;
    }
    
    /**
     * Create the actions for the buttons. Subclasses may override to provide a custom set.
     */
    protected AbstractInspectorAction<?>[] createButtonActions() {
        // SETUP BUTTONS
        AbstractInspectorAction[] buttonActions = new AbstractInspectorAction[4];
        backAction = new SimpleWidgetAction<Void>(
                Messages.getString("Wizard1"), //$NON-NLS-1$
                "GoBack", //$NON-NLS-1$
                this);
        addUpdatable(backAction);
        nextAction = new SimpleWidgetAction<Void>(
                Messages.getString("Wizard2"), //$NON-NLS-1$
                "Advance", //$NON-NLS-1$
                this);
        addUpdatable(nextAction);
        finishAction = new SimpleWidgetAction<Void>(
                Messages.getString("Wizard3"), //$NON-NLS-1$
                "Finish", //$NON-NLS-1$
                this);
        addUpdatable(finishAction);
        cancelAction = new SimpleWidgetAction<Void>(
                Messages.getString("Wizard4"), //$NON-NLS-1$
                "Cancel", //$NON-NLS-1$
                this);
        addUpdatable(cancelAction);
        
        // Indices run opposite to screen order: WizardButtonPanel adds from the last index down,
        // so Back appears leftmost and Cancel rightmost except on OSX.
        buttonActions[3] = backAction;
        buttonActions[2] = nextAction;
        buttonActions[1] = finishAction;
        buttonActions[0] = cancelAction;
        return buttonActions;
    }
    
    /**
     * Return the button for the given action
     */
    protected AbstractButton findButtonForAction(AbstractAction action, JComponent comp) {
		// Scans only direct children and compares actions by identity; returns null when no button
		// carries the action.
		int end = comp.getComponentCount();
		for (int ct=0; ct<end; ct++) {
		    Component c = comp.getComponent(ct);
		    if ((c instanceof AbstractButton) && (((AbstractButton)c).getAction() == action))
		        return (AbstractButton)c;
		}
		return null;
	}
    
	/** Update the current pane, then the panel itself. */
	@Override
	public void update() {
        WizardPane wp = getCurrentPane();
        if (wp != null)
            wp.update();
		super.update();
	}
	
	/**
	 * Each actionCan method returns false when there is no current wizlet, and each actionDo
	 * method rechecks its actionCan before delegating, so a press made when the wizlet no longer
	 * allows the step does nothing.
	 */
	public boolean actionCanAdvance() {
	    if (current != null && current.canAdvance()) return true;
	    return false;
	}
	
	public void actionDoAdvance() {
	    if (actionCanAdvance()) current.advance();
	}
	
	public boolean actionCanGoBack() {
	    if (current != null && current.canGoBack()) return true;
	    return false;
	}
	
	public void actionDoGoBack() {
	    if (actionCanGoBack()) current.goBack();
	}
	
	public void transition(WizardPane newPane, IWizlet newWizlet) {
		// Clears the content panel first so that only one pane is shown at a time.
		contents.removeAll();
	    contents.add(newPane, BorderLayout.CENTER);
	    // current is assigned before update because getCurrentPane and the actionCan checks read
	    // it.
	    current = newWizlet;
		update();
		focusNextButton();
		// The contents changed after layout, so both the pane and the wizard are revalidated and
		// then repainted.
		newPane.revalidate();
		this.revalidate();
        repaint();
	}
	
	protected void focusNextButton() {
		// Prefers Next, then Finish; when both are disabled, focus stays where it was.
		if (nextButton.isEnabled())
			nextButton.requestFocus();
		else if (finishButton.isEnabled())
			finishButton.requestFocus();
	}

	public boolean actionCanFinish() {
	    if (current != null && current.canFinish()) return true;
	    return false;
	}
	
	public WizardPane getCurrentPane() {
	    return (current != null ? current.getCurrent() : null);
	}
	
	public void actionDoFinish() {
	    if (actionCanFinish()) current.finish();
	}

	public boolean actionCanCancel() { return true; }
	
	/**
	 * After notifying the wizlet, if any, disposing the dialog lets the blocked setVisible in run
	 * return, and run then returns cCancel.
	 */
	public void actionDoCancel() {
		if (current != null) 
			current.cancel();
		returnValue = cCancel;
		dialog.dispose();
	}
	
	public void paneContentsChanged(WizardPane pane) {
	    update();
	}
	
	/**
	 * Compares by identity with the pane that the current wizlet reports.
	 */
	public boolean isShowing(WizardPane pane) {
		if (pane == getCurrentPane()) 
			return true;
		else 
			return false;
	}
	
	/**
	 * setVisible blocks while the modal dialog is shown; once it is disposed by finish, cancel or
	 * the close button, the wizlet is released and the stored code is returned.
	 */
	public int run(Component owner) {
		createConfiguredDialog(owner);
		dialog.setVisible(true);
		dispose();
		return returnValue;
	}
	
	/**
	 * Builds, packs and centres the dialog holding this wizard, not yet shown; subclasses may
	 * adjust it after calling this.
	 */
	protected void createConfiguredDialog(Component owner) {
		dialog = SubxDialog.createDialog(owner, title, true);
		dialog.setName(title);
		// Closing the window disposes it without going through actionDoCancel, so the wizlet's
		// cancel is not called and returnValue keeps whatever value it held.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(this);
		dialog.addWindowListener(this);
		dialog.pack();
		dialog.pack();	// packed twice on purpose
		SubxDialog.centerToOwner(dialog);
		// Applied last, after packing and centring, from the field set through setResizable.
		dialog.setResizable(resizable);
	}

	public void dispose() {
		dialog.removeWindowListener(this);
		dialog = null;
		current.dispose();
	}
	
	/**
	 * Delegates to the current wizlet, which after finish is the wizlet that finished.
	 */
	public Object getState() { 
		return (current != null ? current.getState() : null); 
	}
	
	public AbstractInspectorAction<Void> getAction() {
		return null;
	}
	
	public JDialog getDialog() { return dialog; }
	
	public void setTitle(String string) {
		this.title = string;
	}
	
	public void windowActivated(WindowEvent e) { }
	public void windowClosed(WindowEvent e) { }
	public void windowClosing(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) {
		focusNextButton();
	}
	
	public void showMessageDialog(String message, String title, int type) {
		// Parents the message on the wizard's dialog, which is null outside a run.
		SubxOptionPane.showWrappedMessageDialog(dialog, message, title, type);
	}
	
	public boolean getResizable() { return resizable; }
	public void setResizable(boolean resizable) { this.resizable = resizable; }
	
	/**
	 * Records the finishing wizlet as current so that getState and dispose act on it, then
	 * disposing the dialog ends run with cFinish.
	 */
	public void finish(IWizlet wizlet) {
		current = wizlet;
		returnValue = cFinish;
		dialog.dispose();
	}
	
	public XWizard getWizard() {
		return this;
	}
	
	public Component getComponent() {
		return this;
	}
	

	/**
	 * Lays out the wizard's 4 or 5 buttons in a single row pushed to the right, in the reverse of
	 * array order.
	 */
	@SuppressWarnings("serial")
    public static class WizardButtonPanel extends MigButtonPanel {

	    public WizardButtonPanel(AbstractSubxAction[] actionArr) {
	        super(actionArr, 5);
            // Replaces the superclass's layout before doSetup adds the buttons; the tags argument
            // is passed as null.
            setLayout(new MigLayout("insets 0,fillx", "", "[]"));
            doSetup(null);
	    }

        /**
         * Overridden to add some special behaviors.
         */
        protected void doSetup(String tags) {
            // Any other action count is rejected with a RuntimeException before any button is
            // added.
            if (length() != 4 && length() != 5)
                throw new RuntimeException("WizardButtonPanel action array must have 4 or 5 elements.");

            // REARRANGE FOR OSX
    		if (Platform.isOSX()) {
    			// Swaps indices 0 and 1, so on OSX Finish ends the row and Cancel sits just before
    			// it.
    			JButton button = buttonArr[0];
    			buttonArr[0] = buttonArr[1];
    			buttonArr[1] = button;
    		}

    		// Every button gets the returned width and the first button's height, so all buttons
    		// share one size.
    		int buttonWidth = Utils.setPreferredWidthsToExistingMax(buttonArr);
            int buttonHeight = buttonArr[0].getPreferredSize().height;

    		// ADD FIRST BUTTONS JUSTIFIED RIGHT
    		int i;
    		// Walks from the last index down: with 4 actions the filler comes first and pushes
    		// Back, Next, Finish and Cancel to the right; with 5, index 4 sits left of the filler.
    		for (i = length()-1; i >= 0; i--) {
    			if (i == 3) add(new JPanel(), "growx,pushx");	// filler
    			buttonArr[i].setPreferredSize(new Dimension(buttonWidth, buttonHeight));
    			String gap = "gapx 4";
    			// Only index 1 gets the wider gap, which separates the last two buttons from Next.
    			if (i == 1) gap = "gapx 12";	// space out from next button
    			add(buttonArr[i], gap);
    		}
        }

	}

}
