/*
 * Declares the slider settings a canvas object exposes through the property framework: a base view
 * whose getters are declared to throw MultipleValueException, a Single view with plain getters, a
 * Mutable view pairing each setter with a canSet query, and SingleMutable joining the two. Each of
 * the seven settings also has a static XProperty descriptor built by XProperty.cFactory from
 * QHasSlider.class, the property name string and the value type.
 */
package com.sytalin.canvas.core.iapi;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Common properties for a canvas object that displays a slider that lets the
 * user enter a value either by dragging the slider thumb or clicking on the
 * slider bar.
 */

public interface QHasSlider extends IPropertyObject
{

    /**
     * Redeclares the base getters without the throws clause, so code holding a Single need not
     * catch MultipleValueException.
     */
    public interface Single extends QHasSlider, IPropertyObject.Single
    {
        boolean isDisplayLabels();

        boolean isDisplayTicks();

        boolean isSnapToTicks();

        boolean isInverted();

        double getMajorTickSpacing();

        double getMinorTickSpacing();

        Orientation getOrientation();

    }

    /**
     * Each setter has a matching canSet query with the same property name that callers can check
     * before setting.
     */
    public interface Mutable extends QHasSlider, IPropertyObject.Mutable
    {
        boolean canSetDisplayLabels();

        void setDisplayLabels(boolean displayLabels);

        boolean canSetDisplayTicks();

        void setDisplayTicks(boolean displayTicks);

        boolean canSetSnapToTicks();

        void setSnapToTicks(boolean snapToTicks);

        boolean canSetInverted();

        void setInverted(boolean inverted);

        boolean canSetMajorTickSpacing();

        void setMajorTickSpacing(double majorTickSpacing);

        boolean canSetMinorTickSpacing();

        void setMinorTickSpacing(double minorTickSpacing);

        boolean canSetOrientation();

        void setOrientation(Orientation orientation);

        boolean canSetValue();

    }

    /**
     * Empty body: it only merges the Single getters, the Mutable setters and
     * IPropertyObject.SingleMutable into one type.
     */
    public interface SingleMutable extends QHasSlider.Single, QHasSlider.Mutable, IPropertyObject.SingleMutable
    {
    }

    public enum Orientation
    {
        /**
         * Each constant's label is fetched with Messages.getString when the enum class
         * initializes, and toString returns it instead of the constant name.
         */
        Horizontal(Messages.getString("QHasSlider_Horizontal")), Vertical(Messages.getString("QHasSlider_Vertical"));

        private String label;

        Orientation(String text)
        {
            label = text;
        }

        public String toString()
        {
            return label;
        }

    };

    /**
     * Each getter here is paired with the XProperty declared just below it, and the property name
     * string matches the getter's name without its is or get prefix.
     */
    boolean isDisplayLabels() throws MultipleValueException;

    /**
     * The value type is Boolean.class rather than boolean because XProperty's type argument must
     * be a reference type.
     */
    XProperty<QHasSlider, Boolean> displayLabels = XProperty.cFactory.create(QHasSlider.class, "displayLabels", Boolean.class);

    boolean isDisplayTicks() throws MultipleValueException;

    XProperty<QHasSlider, Boolean> displayTicks = XProperty.cFactory.create(QHasSlider.class, "displayTicks", Boolean.class);

    boolean isSnapToTicks() throws MultipleValueException;

    XProperty<QHasSlider, Boolean> snapToTicks = XProperty.cFactory.create(QHasSlider.class, "snapToTicks", Boolean.class);

    boolean isInverted() throws MultipleValueException;

    XProperty<QHasSlider, Boolean> inverted = XProperty.cFactory.create(QHasSlider.class, "inverted", Boolean.class);

    double getMajorTickSpacing() throws MultipleValueException;

    /**
     * Tick spacings are doubles, so the descriptor uses the boxed Double type.
     */
    XProperty<QHasSlider, Double> majorTickSpacing = XProperty.cFactory.create(QHasSlider.class, "majorTickSpacing", Double.class);

    double getMinorTickSpacing() throws MultipleValueException;

    XProperty<QHasSlider, Double> minorTickSpacing = XProperty.cFactory.create(QHasSlider.class, "minorTickSpacing", Double.class);

    Orientation getOrientation() throws MultipleValueException;

    /**
     * The enum class itself serves as the value type for the orientation descriptor.
     */
    XProperty<QHasSlider, Orientation> orientation = XProperty.cFactory.create(QHasSlider.class, "orientation", Orientation.class);

}
