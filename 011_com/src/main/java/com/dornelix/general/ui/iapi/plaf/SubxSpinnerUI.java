/*
 * Spinner delegate that swaps the basic arrow buttons for flat ones and sets up font antialiasing
 * before each paint. The buttons keep the names the basic UI gives them and get BasicSpinnerUI's
 * listeners, so they still step the value.
 */
package com.dornelix.general.ui.iapi.plaf;

import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class SubxSpinnerUI extends BasicSpinnerUI {

    public static ComponentUI createUI(final JComponent c) {
        return new SubxSpinnerUI();
    }

    @Override
    protected Component createPreviousButton() {
        // The previous button points down and the next button points up.
        final Component c = new FlatArrowButton(SwingConstants.SOUTH);
        c.setName("Spinner.previousButton");
        // Without these listeners the button would be drawn but clicking it would not change the
        // value.
        installPreviousButtonListeners(c);
        return c;
    }

    @Override
    protected Component createNextButton() {
        final Component c = new FlatArrowButton(SwingConstants.NORTH);
        c.setName("Spinner.nextButton");
        installNextButtonListeners(c);
        return c;
    }

    @Override
    public void paint(final Graphics g, final JComponent c) {
        // Antialiasing is set on the Graphics for the component's font before the superclass
        // paints with it.
        FontUtilities.setupAntialiasing(g, c.getFont());
        super.paint(g, c);
    }

}
