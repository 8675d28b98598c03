/*
 * setVisible and setSelectionVisible discard their arguments and recompute both flags from the
 * supplier. Owners therefore change the supplied state and then call updateVisibility.
 */
package com.sytalin.ui.iapi.widgets;

import java.util.function.Supplier;

import javax.swing.text.DefaultCaret;

public class DrivenCaret extends DefaultCaret {
    // Caret and selection visibility are managed entirely via the Supplier.
    
    public Supplier<Boolean> driver;
    
    public DrivenCaret(Supplier<Boolean> driver) {
        this.driver = driver;
    }

    @Override
    public void setSelectionVisible(boolean vis) {
        updateVisibility();
    }

    @Override
    public void setVisible(boolean vis) {
        updateVisibility();
    }
    
    public void updateVisibility() {
        super.setSelectionVisible(driver.get());
        super.setVisible(driver.get());
    }
}
