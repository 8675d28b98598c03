/*
 * A JButton whose look is drawn by LaunchPanelButtonUI, plus a nested variant that keeps a
 * selected state between clicks by using a toggle model.
 */
package com.sytalin.app.launchpanel;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

@SuppressWarnings("serial") public class LeftPanelButton extends JButton
{
    public LeftPanelButton(Action action)
    {
        super(action);
    }

    public LeftPanelButton(Icon icon)
    {
        super(icon);
    }

    public LeftPanelButton(String text)
    {
        super(text);
    }

    /**
     * JButton's constructor and look-and-feel switches call this, so the custom delegate replaces
     * the one the look and feel would install.
     */
    @Override public void updateUI()
    {
        setUI(new LaunchPanelButtonUI());
    }

    @SuppressWarnings("serial") static class LeftPanelToggleButton extends LeftPanelButton
    {
        public LeftPanelToggleButton(Action action)
        {
            super(action);
            setModel(new JToggleButton.ToggleButtonModel());
        }
    }

}
