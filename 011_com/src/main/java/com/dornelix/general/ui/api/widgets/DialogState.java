package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.core.api.ReturnState;

/**
 * A DialogState object passes some simple information about a modal dialog and
 * the initial configuration of the dialog to classes invoking new dialogs.  The
 * initial value from a previous dialog gets bundled into this class so that it
 * can be used in succeeding dialogs.  And null can be passed to the first dialog
 * opened in the sequence.
 */
public class DialogState extends ReturnState
{
    /**
     * The initial value set when the dialog state is created.
     */
    public Object 
        initialValue = null;
    
    /**
     * This constructor takes the value from a previous dialog.  The return
     * state will be initialized with a value of Cancel.
     * @param value an initial value entered from a previous dialog.
     */
    public DialogState(Object value)
    {
        // Cancel is the default state, so a dialog closed without an explicit choice reports
        // cancellation unless it sets another state.
        super(ReturnState.State.Cancel, value);
        // initialValue keeps the starting value in its own field, apart from whatever the dialog
        // later stores in the return state.
        this.initialValue=value;
    }
    
    /**
     * This allows initializing the ReturnState with the currently configured
     * ReturnState in the call to the dialog.
     * @param state The current return state
     * @param value The current value
     */
    public DialogState(State state, Object value)
    {
        super(state, value);
        // As above, initialValue holds the value given here whatever state is passed.
        this.initialValue=value;
    }
}
