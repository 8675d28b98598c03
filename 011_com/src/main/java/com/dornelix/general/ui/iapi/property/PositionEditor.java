/*
 * Edits a label position and picks its widget once the owner is set, taking the position options
 * from the IHasLabel interface of the owner's context. Exactly two options are shown as radio
 * buttons, and any other count as a combo box. In the radio group, every button's action reads and
 * writes the group's single current position.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.awt.Color;
import java.awt.Insets;
import java.util.List;

import net.miginfocom.swing.MigLayout;

public class PositionEditor extends AbstractValueBasedPropertyEditor<Position> {
    public class RadioButtonGroup extends PanelWidget<Position> {
        /**
         * Current selection, shared by every option action of this group.
         */
        private Position position;

        private class OptionAction extends AbstractSimpleInspectorAction<Boolean> {
            private Position option;

            public OptionAction(Position option) {
                super(option.toString());
                this.option = option;
            }

            @Override
            public Boolean getValue() {
                // Selection is decided by identity with the group's position: with options A and B
                // and position B, only B's button reports true.
                if (RadioButtonGroup.this.position == option) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void setValue(Boolean value) {
                // The Boolean is ignored; any set selects this button's option, fires the group's
                // action and then updates the owner with true.
                RadioButtonGroup.this.position = option;
                RadioButtonGroup.this.fireAction();
                PositionEditor.this.owner.update(true);
            }
        }

        public RadioButtonGroup(List<Position> options) {
            setLayout(new MigLayout("insets 0"));

            // The first option is selected until setValue is called, so the list must be
            // non-empty, which the two-option case guarantees.
            position = options.get(0);

            for (Position option : options) {
                RadioButton button = new RadioButton(new OptionAction(option));
                button.setBackground(Color.white);
                button.setMargin(new Insets(0, 0, 0, 0));
                add(button);
            }
        }

        public Position getValue() {
            return position;
        }

        public void setValue(Position value) {
            this.position = value;
            update();
        }
    }

    @Override
    public void setOwner(XPropertyInspectorWidget owner) {
        super.setOwner(owner);

        List<Position> options = owner.getContext().getInterface(IHasLabel.class)
                .getPositionOptions();

        // Two options give radio buttons; one, three or more go to a combo box whose action
        // carries the full option list.
        if (options.size() == 2) {
            setWidget(new RadioButtonGroup(options));
        } else {
            setWidget(new ComboBox<Position>(createAction(options)));
        }
    }

    protected AbstractInspectorAction<Position> createAction(List<Position> options) {
        AbstractInspectorAction<Position> a = super.createAction();
        a.setCurrentOptions(options);
        return a;
    }
}
