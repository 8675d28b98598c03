/*
 * A dialog that is disposed rather than hidden when closed. The two-argument constructor always
 * makes it modeless.
 */
package com.sytalin.ui.internal.constraint;

import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Frame;
import java.awt.HeadlessException;

public class ConstraintDialog extends SubxDialog {

    // Constructors
    public ConstraintDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public ConstraintDialog(Frame frame, String string) throws HeadlessException {
        super(frame, string, false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

}
