/*
 * Status light widget contract: isOn reports whether the light is on, and the object carries an on
 * value, a comparison kind from Comparison, and on, off and border colors. Each settable item
 * pairs a canSet query with a setter, and valueComparison, onValue and the three colors each have
 * an XProperty descriptor keyed by QStatusLight.class.
 */
package com.sytalin.canvas.core.iapi;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.IHasLabel;

import java.awt.Color;

public interface QStatusLight extends IComponentModelCanvasObject, IHasLabel.Single, QCanvasWidget,
        IHasTextFormat.SingleMutable
{

    boolean isOn();

    public enum Comparison
    {
        /**
         * Each label is looked up through Messages.getString when the enum initializes; toString
         * returns it in place of the constant name.
         */
        Equal(Messages.getString("QStatusLight_Equal")), GreaterThan(Messages.getString("QStatusLight_GreaterThan")),
        LessThan(Messages.getString("QStatusLight_LessThan")), GreaterOrEqual(Messages.getString("QStatusLight_GreaterOrEqual")),
        LessOrEqual(Messages.getString("QStatusLight_LessOrEqual"));

        private String label;

        Comparison(String aLabel)
        {
            label = aLabel;
        }

        public String toString()
        {
            return label;
        }

    };

    Comparison getValueComparison();

    boolean canSetValueComparison();

    void setValueComparison(Comparison comparison);

    /**
     * Descriptor for the comparison kind, named "valueComparison" to match getValueComparison and
     * setValueComparison.
     */
    XProperty<QStatusLight, Comparison> valueComparison = XProperty.cFactory.create(QStatusLight.class, "valueComparison",
            Comparison.class);

    QValue getOnValue();

    boolean canSetOnValue();

    void setOnValue(QValue value);

    /**
     * Carries the engine's QValue type, the same type the toggle-state interfaces use for their on
     * and off values.
     */
    XProperty<QStatusLight, QValue> onValue = XProperty.cFactory.create(QStatusLight.class, "onValue", QValue.class);

    /** The light's colors, labelled by the canvas ui plug-in */
    XProperty<QStatusLight, Color> onColor = XProperty.cFactory.create(QStatusLight.class, "onColor", Color.class);
    /**
     * Color descriptors use java.awt.Color as their value type.
     */
    XProperty<QStatusLight, Color> offColor = XProperty.cFactory.create(QStatusLight.class, "offColor", Color.class);
    XProperty<QStatusLight, Color> borderColor = XProperty.cFactory.create(QStatusLight.class, "borderColor", Color.class);

    /**
     * Each color accessor trio below lines up with one of the three color descriptors above.
     */
    Color getOnColor();

    boolean canSetOnColor();

    void setOnColor(Color color);

    Color getOffColor();

    boolean canSetOffColor();

    void setOffColor(Color color);

    Color getBorderColor();

    boolean canSetBorderColor();

    void setBorderColor(Color color);

    String getLabel();

    Position getLabelPosition();

}
