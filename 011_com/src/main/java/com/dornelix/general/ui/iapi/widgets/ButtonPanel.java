package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.layout.LayoutPanel;
import com.dornelix.general.ui.iapi.layout.SubxLayout;

import java.awt.Dimension;

/**
 * A base class for a panel of buttons.
 */
public abstract class ButtonPanel extends LayoutPanel {

    protected AbstractInspectorAction<?>[] actionArr;

    protected Button<?>[] buttonArr;

    protected int gap;

    /**
     * @param actions
     *            - Array where each element supplies the associated button,
     *            whose name is the action's name
     */

    public ButtonPanel(AbstractInspectorAction<?>[] actions, int gap) {
        this.gap = gap;
        // At least one action is required; doSetup reads buttonArr[0] for the height.
        if (actions == null || actions.length < 1) {
            throw new RuntimeException("Array must exist and have contents.");
        }
        actionArr = actions;
        setBorder(null);

        // Runs inside the base constructor, before any subclass fields are assigned. Subclasses
        // therefore call doSetup themselves, after setting their fields.
        createButtons();
    }

    public ButtonPanel(AbstractInspectorAction<?>[] actions) {
        this(actions, 0);
    }

    /** Create the buttons for this panel. */
    private void createButtons() {
        buttonArr = new Button<?>[actionArr.length];
        for (int i = 0; i < actionArr.length; i++) {
            buttonArr[i] = Button.createFromAction(actionArr[i]);
            // Layout constraints refer to each button by this name, taken from its action.
            buttonArr[i].setName(actionArr[i].getName());
            buttonArr[i].setRequestFocusEnabled(true);
        }

    }

    /**
     * Lay out the buttons; subclasses call this from their constructor.
     */
    abstract protected void doSetup();

    /**
     * The name of the button at the given index.
     */
    protected String name(int i) {
        return buttonArr[i].getName();
    }

    /* Length of the array */
    protected int length() {
        return actionArr.length;
    }

    public AbstractInspectorAction<?>[] getActionArr() {
        return actionArr;
    }

    public Button<?>[] getButtonArr() {
        return buttonArr;
    }

    /**
     * A horizontal panel of buttons, with alignment options.
     */
    public static class HorizontalButtonPanel extends ButtonPanel {

        int topShim = 0;

        Alignment.HorizontalAlignment alignment;

        /**
         * Default. Panel is aligned right.
         * 
         * @param actions
         *            - array of actions, each of which supplies the
         *            associated button and its name.
         * @param gap
         *            - horizontal gap to put between buttons.
         */
        public HorizontalButtonPanel(AbstractInspectorAction<?>[] actions, int gap) {
            this(actions, gap, 0, Alignment.HorizontalAlignment.Right);
        }

        public HorizontalButtonPanel(AbstractInspectorAction<?>[] actions, int gap, int shim) {
            this(actions, gap, shim, Alignment.HorizontalAlignment.Right);
        }

        /**
         * @param actions
         *            - array of actions, each of which supplies the
         *            associated button and its name.
         * @param gap
         *            - horizontal gap to put between buttons.
         * @param shim
         *            - extra height added to the preferred height
         * @param align
         *            - where to put the buttons
         */
        public HorizontalButtonPanel(AbstractInspectorAction<?>[] actions, int gap, int shim,
                Alignment.HorizontalAlignment align) {
            super(actions, gap);
            topShim = shim;
            alignment = align;
            // Called here rather than in the base constructor because doSetup reads topShim and
            // alignment.
            doSetup();
        }

        protected void doSetup() {
            // Every button is widened to the largest preferred width, and that width is returned.
            int pWidth = Utils.setPreferredWidthsToExistingMax(buttonArr);
            int pHeight = buttonArr[0].getPreferredSize().height;

            // Assumes the LayoutPanel's layout is a SubxLayout.
            SubxLayout layout = (SubxLayout) getLayout();
            for (int i = 0; i < length(); i++) {
                add(buttonArr[i], name(i));
                layoutHorizontal(layout, i);
                // All buttons align to the container's bottom, so the extra topShim height lies
                // above them.
                layout.addConstraint(name(i), cBottom, "_container", cBottom);
            }
            // Worked example: 3 buttons of width 80 with gap 5 give 80 * 3 + 5 * 2 = 250.
            setPreferredSize(new Dimension(pWidth * length() + gap * (length() - 1), pHeight + topShim));
        }

        protected void layoutHorizontal(SubxLayout layout, int i) {
            // The middle button is anchored and the others chain outward from it. With 4 buttons,
            // button 2's left edge sits gap/2 right of center, so the gap before it straddles the
            // center. With 3 buttons, button 1 is centered.
            if (alignment == Alignment.HorizontalAlignment.Center) {
                if (i == length() / 2) {
                    if (length() % 2 == 0)
                        layout.addConstraint(name(i), cLeft, "_container", cHorizontalCenter, gap / 2);
                    else
                        layout.addConstraint(name(i), cHorizontalCenter, "_container", cHorizontalCenter);
                } else if (i < length() / 2)
                    layout.addConstraint(name(i), cRight, name(i + 1), cLeft, -gap);
                else
                    layout.addConstraint(name(i), cLeft, name(i - 1), cRight, gap);
            } else {
                // Any alignment other than Center or Left is laid out as Right.
                if (alignment == Alignment.HorizontalAlignment.Left) {
                    // aligned left: each button follows the previous one
                    if (i == 0)
                        layout.addConstraint(name(i), cLeft, "_container", cLeft);
                    else
                        layout.addConstraint(name(i), cLeft, name(i - 1), cRight, gap);
                } else {
                    // aligned right: each button precedes the next one
                    if (i == length() - 1)
                        layout.addConstraint(name(i), cRight, "_container", cRight);
                    else
                        layout.addConstraint(name(i), cRight, name(i + 1), cLeft, -gap);
                }
            }
        }
    }
}
