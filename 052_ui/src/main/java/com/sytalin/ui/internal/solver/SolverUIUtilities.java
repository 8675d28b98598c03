/*
 * Shows an OK/Cancel warning about constraints on input cells and returns true only when the user
 * picks OK; any other answer returns false. The message is wrapped in an HTML paragraph with a
 * fixed width so long text wraps.
 */
package com.sytalin.ui.internal.solver;

import com.dornelix.general.ui.api.swing.SOptionPane;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class SolverUIUtilities {

    public static boolean warnUserAboutCellConstraints(Component parent) {
        int goahead = SOptionPane.showOptionDialog(parent,
                MessageFormat.format("<html><body><p style='width:320 px'>{0}</p></body></html>",
                        Messages.getString("SolverUIUtilities_InputCellConstraintWarning")),
                Messages.getString("SolverUIUtilities_InputCellConstraintWarningTitle"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                null,
                null);
        return goahead == JOptionPane.OK_OPTION;
    }

}
