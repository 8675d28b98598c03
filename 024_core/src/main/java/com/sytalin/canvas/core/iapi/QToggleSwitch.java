/*
 * Toggle switch widget contract: through QToggleWidget it gets on and off values from
 * QHasToggleState.Single, and it adds a visual switch type from ToggleSwitchType plus label, text
 * format and number format access.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.IHasLabel;

public interface QToggleSwitch extends IComponentModelCanvasObject, QToggleWidget, IHasLabel.Single,
        IHasTextFormat.SingleMutable, IHasNumberFormat.SingleMutable
{

    public enum ToggleSwitchType
    {
        ToggleSwitch(Messages.getString("QToggleSwitch_ToggleSwitch")),
        LightSwitch(Messages.getString("QToggleSwitch_LightSwitch")), PowerSwitch(Messages.getString("QToggleSwitch_PowerSwitch")),
        /**
         * PushButton reads its label from the key QToggleSwitch_PushButtonSwitch, which does not
         * repeat the constant name exactly like the others.
         */
        PushButton(Messages.getString("QToggleSwitch_PushButtonSwitch"));

        private String label;

        ToggleSwitchType(String aLabel)
        {
            label = aLabel;
        }

        public String toString()
        {
            return label;
        }
    };

    ToggleSwitchType getSwitchType();

    boolean canSetSwitchType();

    void setSwitchType(ToggleSwitchType value);

    /**
     * The field is named cTypeProperty, but its property name string is "switchType", matching
     * getSwitchType and setSwitchType.
     */
    XProperty<QToggleSwitch, ToggleSwitchType> cTypeProperty = XProperty.cFactory.create(QToggleSwitch.class, "switchType",
            ToggleSwitchType.class);

    String getLabel();

    Position getLabelPosition();

}
