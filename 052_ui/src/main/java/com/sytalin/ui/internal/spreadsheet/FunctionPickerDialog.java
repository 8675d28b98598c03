/*
 * Dialog for choosing a function from a DetailedFunctionPickerPane. pickName builds one with
 * create, runs it and returns the chosen function's name, or null when the dialog ends without OK.
 * The pane lists the owner's local registry when the owner is a ModelFrame, and the global
 * registry otherwise. The static loc makes each new dialog open where the last one was closed.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.QFunctionRegistry;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.inspector.DetailedFunctionPickerPane;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Specializes SubxDialog to provide a dialog that encompasses a FunctionPickerPane
 */
public class FunctionPickerDialog extends SubxDialog
{
    private DetailedFunctionPickerPane functionPickerPane;

    /**
     * Shared by all instances: null until the first dispose, after which new dialogs open at this
     * point instead of centred on their owner.
     */
    static Point loc = null;

    public static String pickName(Component parent)
    {
        IFunction function = create(parent).run();
        if (function != null) {
            return function.getName();
        }
        else {
            return null;
        }
    }

    /**
     * Creates an appropriate FunctionPickerDialog based on the given parent.
     *
     * @param parent parent component of this FunctionPicker
     * @return the newly created FunctionPickerDialog
     */
    public static FunctionPickerDialog create(Component parent)
    {
        // The owner is the window holding parent: a frame or dialog is used as it is, and any
        // other window, or none, gives a dialog with a null frame.
        Window window = SwingUtilities.getWindowAncestor(parent);
        FunctionPickerDialog dialog;
        if (window instanceof JFrame) {
            dialog = new FunctionPickerDialog((JFrame)window);
        }
        else if (window instanceof JDialog) {
            dialog = new FunctionPickerDialog((JDialog)window);
        }
        else {
            dialog = new FunctionPickerDialog((JFrame)null);
        }
        return dialog;
    }

    public FunctionPickerDialog(JFrame frame)
    {
        super(frame, Messages.getString("FunctionPickerDialog0"), true); //$NON-NLS-1$
        init();
    }

    public FunctionPickerDialog(JDialog parent)
    {
        super(parent, Messages.getString("FunctionPickerDialog0"), true); //$NON-NLS-1$
        init();
    }

    private void init()
    {
        QFunctionRegistry registry;
        // getParent here is the owner window passed to the constructor.
        if (getParent() instanceof ModelFrame) {
            registry = ((ModelFrame)getParent()).getModel().getLocalFunctionRegistry();
        }
        else {
            registry = QFunctionRegistry.cSingleton.getInstance();
        }
        functionPickerPane = new DetailedFunctionPickerPane(registry, this);
        functionPickerPane.setOpaque(false);
        getContentPane().add(functionPickerPane, BorderLayout.CENTER);

        pack();
        setResizable(false);
        pack();

        if (loc == null)
            centerToOwner(this);
        else
            setLocation(loc);
        // Closing from the window's close button disposes the dialog, which also saves its
        // location.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
        });
    }

    /**
     * Runs the dialog asking for a function and returns it
     */
    public IFunction run()
    {
        // The dialog state is read only after setVisible returns; any result other than OK gives
        // null.
        setVisible(true);
        if (getDialogState().result == ReturnState.State.OK) {
            return (IFunction)getDialogState().value;
        }
        else {
            return null;
        }
    }

    /** Remember where the user puts us */
    @Override
    public void dispose() {
        // The location is stored before disposing so the next dialog reopens at this point.
        loc = getLocation();
        super.dispose();
    }
}
