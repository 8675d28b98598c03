/*
 * Exposes one chart y-axis to scripts, reading and writing its minimum, maximum and origin on the
 * chart type's axis format. Each of the three bounds is stored as a double property paired with a
 * boolean default flag. The private get and set helpers turn that pair into a single script value,
 * either a number or the string "Auto". The axis name is derived from the axis index and cannot be
 * changed.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.scripting.core.sapi.ChartAxis;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Optional;

public class ChartAxisImpl implements ChartAxis {

    /**
     * Script value meaning the bound's default flag is set; it is matched case-insensitively on
     * input and returned with this exact casing.
     */
    public static final String AUTO  = "Auto";

    private AxisIdentifier              axis;
    private IChartType                  chartType;

    public ChartAxisImpl(IChartType chartType, AxisIdentifier axis) {
        this.chartType = chartType;
        this.axis = axis;
    }

    @Override
    public void setName(String value) {
        // axis names are fixed - ignore this.
    }

    @Override
    public boolean canSetName() {
        return false;
    }

    @Override
    public String getName() {
        return AxisIdentifier.getYAxisName(axis.getIndex());
    }

    @Override
    public int getIndex() {
        return axis.getIndex();
    }


    /**
     * Empty when the axis format has no interface of the requested class, which makes get return
     * null and set do nothing, even for values set would otherwise reject.
     */
    protected <F> Optional<F> getFormat(Class<F> clazz) {
        return Optional.ofNullable(chartType.getAxisFormat(axis).getInterface(clazz));
    }

    private <F extends IPropertyObject> Object get(XProperty<F, Double> prop, XProperty<F, Boolean> defaultProperty) {
        // Example: with minimumDefault true, getMinimum returns "Auto" whatever minimum holds;
        // with it false and minimum at 5.0, it returns 5.0.
        return getFormat(prop.getTargetClass()).map(format -> (defaultProperty.getOrFirst(format)) ? AUTO : (Serializable) prop.getOrFirst(format)).orElse(null);
    }

    private <F extends IPropertyObject> void set(XProperty<F, Double> prop, XProperty<F, Boolean> defaultProperty, Object value) {
        getFormat(prop.getTargetClass()).ifPresent(format -> {
            // A number clears the default flag before storing the value, so setMinimum(5) makes
            // getMinimum return 5.0. Null or "auto" only raises the flag and leaves the stored
            // double as it was, so a later get returns "Auto", not null.
            if (value instanceof Number) {
                defaultProperty.set(format, false);
                prop.set(format, ((Number) value).doubleValue());
            }
            else if (value == null || (value instanceof String && AUTO.equalsIgnoreCase((String) value))) {
                defaultProperty.set(format, true);
            }
            else {
                throw new RuntimeException(MessageFormat.format("{0} is not a valid value for ChartAxis.{1}. Valid values are doubles or the string \"Auto\"", value, prop.getName()));
            }
        });
    }

    @Override
    public Object getMinimum() {
        return this.get(QNumberAxisFormat.minimum, QNumberAxisFormat.minimumDefault);
    }

    @Override
    public void setMinimum(Object minimum) {
        this.set(QNumberAxisFormat.minimum, QNumberAxisFormat.minimumDefault, minimum);
    }

    @Override
    public Object getMaximum() {
        return this.get(QNumberAxisFormat.maximum, QNumberAxisFormat.maximumDefault);
    }

    @Override
    public void setMaximum(Object maximum) {
        this.set(QNumberAxisFormat.maximum, QNumberAxisFormat.maximumDefault, maximum);
    }

    @Override
    public Object getOrigin() {
        return this.get(QNumberAxisFormat.origin, QNumberAxisFormat.originDefault);
    }

    @Override
    public void setOrigin(Object origin) {
        this.set(QNumberAxisFormat.origin, QNumberAxisFormat.originDefault, origin);
    }

    @Override
    public String toString() {
        return "|" + getName() + "|";
    }

}
