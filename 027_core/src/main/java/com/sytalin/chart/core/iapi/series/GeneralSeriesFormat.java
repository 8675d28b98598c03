/*
 * Adapts a shared series state into a typed format object for either a whole series or one point
 * of it. Every property read and write goes through get and set, which translate the property into
 * its anonymous analog and call the state with the point index, so format objects over the same
 * state see the same values. A point index of -1 marks a series format and any other index marks a
 * point format. For a point format, series-only properties are skipped on write and reported as
 * not settable. Subclasses extend the series-only and silent sets by adding to the sets returned
 * here.
 */
package com.sytalin.chart.core.iapi.series;

import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.internal.SeriesState;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.AbstractDelegatingStateObject;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Color;
import java.util.Set;

public class GeneralSeriesFormat extends AbstractDelegatingStateObject implements QGeneralSeriesFormat, Cloneable, IHasBindableProperties, IHasSilentProperties {

    /**
     * -1 for a series-level format, otherwise the index of the point whose values this format
     * edits.
     */
    protected int pointIndex;

    protected QSeriesState state;
    protected final boolean multipleAxes;
    protected final boolean canMakeInvisible;

    public GeneralSeriesFormat(QSeriesState state, boolean multipleAxes, boolean canMakeInvisible, int pointIndex) {
        super(state);
        this.state = state;
        this.multipleAxes = multipleAxes;
        this.canMakeInvisible = canMakeInvisible;
        this.pointIndex = pointIndex;

    }

    /**
     * True only when the state allows modification and the property is meaningful here, so a point
     * format asked about axisIndex gets false even on a modifiable state.
     */
    protected boolean canSet(XProperty<?, ?> property) {
        if (state.canModify() && isPropertyMeaningful(property)) return true;
        return false;

    }

    @Override
    public boolean canSetVisible() {
        if (canMakeInvisible && canSet(ISeriesFormat.visible)) return true;
        return false;
    }

    @Override
    public boolean isVisible() {
        // Hidden only when hiding is allowed and the stored flag is explicitly false. A null flag,
        // or a format built with canMakeInvisible false, reads as visible.
        Boolean visible = get(ISeriesFormat.visible);
        if (canMakeInvisible && visible != null && !visible) return false;
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        set(ISeriesFormat.visible, visible);
    }

    public boolean canSetSeriesPaint() {
        return canSet(QGeneralSeriesFormat.seriesPaint);
    }

    /**
     * Stores the paint without a canSet check, then tells each property listener of the state that
     * backgroundColor changed from the previous to the new paint, since listeners see the series
     * paint under that name. The cast requires the state to be a SeriesState.
     */
    public void setSeriesPaint(final SubxPaint paint) {
        SubxPaint previous = getSeriesPaint();
        set(QGeneralSeriesFormat.seriesPaint, paint);
        // listeners observe the series paint as the background color
        for (IPropertyObject.Mutable.Listener propListener : ((SeriesState)state).getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            propListener.propertyDidChange(state, XAnonymousProperty.cFactory.getAnalog(IHasBackground.backgroundColor), previous, paint);
        }
    }

    public SubxPaint getSeriesPaint() {
        return get(QGeneralSeriesFormat.seriesPaint);
    }

    public boolean canSetAxisIndex() {
        if (multipleAxes && canSet(QGeneralSeriesFormat.axisIndex)) return true;
        return false;
    }

    public int getAxisIndex() {
        // With a single axis the stored value is ignored and 0 is returned; with multiple axes an
        // unset value also reads as 0.
        return multipleAxes ? get(QGeneralSeriesFormat.axisIndex, 0) : 0;
    }

    public void setAxisIndex(int axisIndex) {
        if (this.canSetAxisIndex()) {
            set(QGeneralSeriesFormat.axisIndex, axisIndex);
        }
    }

    public SubxPaint getBackgroundColor() {
        return state != null ? getSeriesPaint() : null;
    }
    /**
     *
     * @return whether a state is present and canSetSeriesPaint()
     */
    public boolean canSetBackgroundColor() {
        if (state == null || !canSetSeriesPaint()) return false;
        return true;
    }

    public void setBackgroundColor(SubxPaint p) {
        if (canSetBackgroundColor()) {
            setSeriesPaint(p);
        }
    }

    public boolean allowGradientFill() {
        return true;
    }

    public boolean allowNoFill() {
        return true;
    }

    public boolean canSetOutlineColor() {
        return canSet(QGeneralSeriesFormat.outlineColor);
    }

    public boolean canSetOutlineThickness() {
        return canSet(QGeneralSeriesFormat.outlineThickness);
    }

    public Color getOutlineColor() {
        return get(QGeneralSeriesFormat.outlineColor, ColorUtilities.cTransparent);
    }

    public int getOutlineThickness() {
        return get(QGeneralSeriesFormat.outlineThickness, 1);
    }

    public void setOutlineColor(Color lineColor) {
        set(QGeneralSeriesFormat.outlineColor, lineColor);
    }

    @Override
    public void setOutlineThickness(int lineThickness) {
        set(QGeneralSeriesFormat.outlineThickness, lineThickness);
    }

    @Override
    public GeneralSeriesFormat clone() {
        try {
            GeneralSeriesFormat result = (GeneralSeriesFormat)super.clone();
            // The copy has no state, so getBackgroundColor returns null and canSetBackgroundColor
            // returns false on it.
            result.state = null;
            return result;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public Set<XProperty<?,?>> getBindableProperties() {
        Set<XProperty<?,?>> props = CollectionUtilities.createHashSet();
        props.add(QGeneralSeriesFormat.visible);
        props.add(QGeneralSeriesFormat.seriesPaint);
        return props;
    }

    @Override
    protected final <V> V get(XProperty<?,V> property, V defaultPropertyValue) {
        // A null from the state is replaced by the default, so a property stored as null reads the
        // same as one never set. PointSeriesFormat relies on this so that a cleared override falls
        // back to its derived default.
        final V value = state.get(XAnonymousProperty.cFactory.getAnalog(property), pointIndex);
        return value != null ? value : defaultPropertyValue;
    }

    @Override
    protected final <V> void set(XProperty<?, V> property, V newPropertyValue) {
        // ignore properties that are not meaningful for this format
        if (isPropertyMeaningful(property))
            state.set(XAnonymousProperty.cFactory.getAnalog(property), newPropertyValue, pointIndex);
    }

    /**
     * Returns a fresh mutable set on each call so overriding subclasses can add entries to the
     * result of super; LineSeriesFormat adds its three line properties.
     */
    protected Set<XProperty<?,?>> getSeriesOnlyProperties() {
        final Set<XProperty<?,?>> result = CollectionUtilities.createHashSet();
        result.add(ISeriesFormat.visible);
        result.add(QGeneralSeriesFormat.axisIndex);
        return result;
    }

    protected final boolean isPropertyMeaningful(XProperty<?,?> property) {
        // Series formats accept every property, while point formats accept all but the series-only
        // ones. For example, pointIndex 3 with axisIndex gives false and set skips the write.
        return !isPointFormat() || !getSeriesOnlyProperties().contains(property);
    }

    public boolean isPointFormat() {
        return pointIndex != -1;
    }

    @Override
    public Set<XProperty<?,?>> getSilentProperties() {
        // A fresh mutable set, which PointSeriesFormat extends with seriesPaint.
        final Set<XProperty<?,?>> result = CollectionUtilities.createHashSet();
        result.add(IHasBackground.backgroundColor);
        return result;
    }

}
