/*
 * Supplies the docking framework's windows: dialogs come from SubxDialog.createDialog with the
 * given parent, a null second argument and false, and frames are new SubxFrame instances.
 */
package com.sytalin.ui.internal.general;

import com.dornelix.docking.ui.WindowFactory;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.SubxFrame;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SytalinWindowFactory implements WindowFactory {

    @Override
    public JDialog createDialog(Component parent) {
        return SubxDialog.createDialog(parent, null, false);
    }

    @Override
    public JFrame createFrame() {
        return new SubxFrame();
    }

}
