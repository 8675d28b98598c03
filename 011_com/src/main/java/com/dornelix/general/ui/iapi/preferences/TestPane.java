/*
 * A placeholder pane showing only a label numbered in creation order, the first instance being 0;
 * reset, commit and cancel do nothing.
 */
package com.dornelix.general.ui.iapi.preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class TestPane extends AbstractPreferencesPane {

    static int sCount = 0;
    
    int value = sCount++;
    
    @Override
    public void reset() {
    }

    @Override
    public JComponent getPane() {
        return new JLabel("Test Pane " + value);
    }

    @Override
    public void commit() {
    }

    @Override
    public void cancel() {
    }

}
