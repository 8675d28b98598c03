package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.IHasConnectedLabels;
import com.sytalin.chart.core.api.IPersistentChartDataMap;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartLabelFormat;
import com.sytalin.chart.core.api.QChartLegend;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasXYValueLabels;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesList;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chart.core.iapi.charttypes.ChartTypeFactoryRegistry;
import com.sytalin.core.api.expression.QExpressionManager;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * ChartDefinition defines the state of a chart independent of a renderer.
 */
public class ChartDefinition extends AbstractHasAnonymousProperties implements QInternalChartDefinition, IFormatOwner, IXMLReadNotify {
    protected String name;

    /**
     * the ChartType of the chart.
     */
    protected IChartType chartType;

    /**
     * the Title of the chart.
     */
    protected ChartTitle title;

    /**
     * the Legend of the chart.
     */
    protected ChartLegend legend;

    /**
     * the labels on the chart.
     */
    protected ChartLabelFormat chartLabel;

    /**
     * contains details about the series in the chart.
     */
    protected SeriesList seriesList;

    /**
     * Transient defaults mean both maps start as the identity map until XML or a setter replaces
     * them.
     */
    protected transient IPersistentChartDataMap pointMap = IPersistentChartDataMap.cRegistry.getIdentityMap();
    protected transient IPersistentChartDataMap seriesMap = IPersistentChartDataMap.cRegistry.getIdentityMap();

    private transient QExpressionManager expressionManager;

    /**
     * a map zero or more axis states
     */
    protected ChangeMap<AxisIdentifier, AxisState> axisStates = ChangeMap.create();

    /**
     * notifies other objects of any changes that might have occurred to various properties.
     */
    private IPropertyObject.Mutable.Listener propertyListener;
    private QSeriesList.Listener seriesListener;

    /**
     * default number format.
     */
    private INumberFormat.Single defaultNumberFormat = XStandardNumberFormat.cFactory.getDefaultFormat(XThreadContext.cInstance.getContextObject(Locale.class));

    /**
     * true while the chart type is being changed.
     */
    private transient boolean changingChartType = false;

    /**
     * a reverse pointer to the "owner" of the definition. It's used for permissions.
     */
    private transient IHasChart chartOwner;

    /**
     * getXMLTagValue and setXMLTagValue compare tags by identity, so each tag must stay a single
     * shared static instance.
     */
    private static final XMLTag cChartTypeTag = XMLObjectTag.createGlobalObjectTag("type", IChartType.cRegistry);
    private static final XMLTag cChartTitleTag = XMLObjectTag.createGlobalObjectTag("title", ChartTitle.class);
    private static final XMLTag cChartLegendTag = XMLObjectTag.createGlobalObjectTag("legend", ChartLegend.class);
    private static final XMLTag cChartLabelFormatTag = XMLObjectTag.createGlobalObjectTag("data-label", ChartLabelFormat.class);
    private static final XMLTag cAxisStatesTag = new XMLMapTag("axis-styles", XMLObjectTag.createObjectTag("axis", AxisIdentifier.class),
            XMLObjectTag.createObjectTag("axis-info", AxisState.class));
    private static final XMLTag cSeriesListTag = XMLObjectTag.createGlobalObjectTag("series-list", QSeriesList.cFactory);
    private static final XMLTag sSeriesMapTag = XMLObjectTag.createGlobalObjectTag("series-mapping", IPersistentChartDataMap.cRegistry);
    private static final XMLTag sPointMapTag = XMLObjectTag.createGlobalObjectTag("point-mapping", IPersistentChartDataMap.cRegistry);
    private static final XMLTag sDefaultNumberFormatTag = XMLObjectTag.createGlobalObjectTag("default-number-format", INumberFormat.cRegistry);

    /**
     * constructor.
     */
    public ChartDefinition() {
        this(null);
    }

    /**
     * constructor.
     *
     * @param other another ChartDefinition object to "inherit" properties from
     */
    public ChartDefinition(final ChartDefinition other) {
        super(other);
        // Listeners must exist before the runnable runs, because it attaches propertyListener to
        // the legend, title, label format and chart type. Swapping these two steps would register
        // null listeners.
        initListeners();
        // The default legend, title, label format, chart type and series list are built inside
        // this runnable, outside any current transaction.
        TransactionManager.instance().performOutsideTransaction(new Runnable() {

            @Override
            public void run() {
                //create the chart legend and add the listener to it
                legend = new ChartLegend(ChartDefinition.this);
                legend.addListener(propertyListener);
                //create the chart title and add the listener to it
                title = new ChartTitle(cDefaultChartFont.deriveFont(Font.BOLD, 18), Color.BLACK);
                title.setOwner(ChartDefinition.this);
                title.addListener(propertyListener);
                // From the source definition only the default number format is taken here.
                // Anything else inherited comes through super(other).
                if (other != null) {
                    //set the default number format for the new chart
                    defaultNumberFormat = other.defaultNumberFormat;
                }
                //create the chart label format and adds the listener then set the owner of the label
                _setChartLabelFormat(new ChartLabelFormat());

                //create the chart type and set the default chart type
                _setChartType(ChartTypeFactoryRegistry.instance().getDefaultChartType().clone());

                //create the series list
                setSeriesList(new SeriesList());
            }
        });
    }

    /**
     * sets the chart owner of a chart
     */
    @Override
    public void setOwner(IHasChart owner) {
        new ValueChange<IHasChart>(chartOwner, owner) {

            @Override
            protected void set(IHasChart value) {
                chartOwner = value;
            }

        }.post();

        // Only chartOwner goes through the posted change. The series list is updated directly, and
        // this fails if the series list was set to null.
        seriesList.setChartOwner(owner);
    }

    /**
     * gets the chart owner
     */
    @Override
    public IHasChart getOwner() {
        return chartOwner;
    }

    /**
     * Initializes the listeners.
     */
    private void initListeners() {
        propertyListener = new IPropertyObject.Mutable.Listener() {

            // one of the object's properties changed.
            @Override
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T sender, XProperty<? super T, V> property, V oldValue, V newValue) {
                // Property changes reach definition listeners only when no chart type swap is in
                // progress.
                if (!changingChartType) {
                    notifyChanged();
                }
            }
        };

        seriesListener = new SeriesListener();

    }

    /**
     * notifies other objects of any changes that have occurred.
     */
    public void notifyChanged() {
        for (QChartDefinition.Listener listener : getListenerArray(QChartDefinition.Listener.class)) {
            listener.chartDefinitionChanged(this);
        }
    }

    /**
     * sets the chart label format.
     */
    void _setChartLabelFormat(ChartLabelFormat chartLabel) {
        if (this.chartLabel != null) {
            //removes the listener from the chart label
            this.chartLabel.removeListener(propertyListener);
            //clears the owner of the chart label
            this.chartLabel.setOwner(null);
        }
        //sets the chart label
        this.chartLabel = chartLabel;
        if (this.chartLabel != null) {
            //adds the listener to the chart label 
            this.chartLabel.addListener(propertyListener);
            //sets the owner of the chart label
            this.chartLabel.setOwner(this);
        }
    }

    /**
     * set the default number format.
     *
     */
    @Override
    public void setDefaultNumberFormat(INumberFormat.Single defaultFormat) {
        defaultNumberFormat = defaultFormat;
    }

    /**
     * sets the chart type of the chart.
     */
    @Override
    public void setChartType(final IChartType type) {
        // The permission check throws before anything is posted or notified, so a refused change
        // leaves no trace.
        IHasChart.cCanEditChart.assertPermission(chartOwner, null);

        final IChartType oldType = getChartType();
        final IChartType newType = type;
        // oldType is captured before posting, so the listeners below receive the type that was
        // replaced even after set() has run.
        new ValueChange<IChartType>(oldType, newType) {

            @Override
            protected void set(IChartType value) {
                //sets the chart type
                _setChartType(value);
            }

        }.post();

        //notifies the listeners
        for (QChartDefinition.Listener listener : getListenerArray(QChartDefinition.Listener.class)) {
            listener.chartTypeChanged(this);
        }
        //notifies the property listeners
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, QChartDefinition.chartType, oldType, newType);
        }
    }

    /**
     * sets the chart type of the chart
     */
    protected void _setChartType(IChartType value) {

        // The value is dereferenced here, so a null chart type throws NullPointerException instead
        // of clearing the type. A type may be set only if it is unbound or already bound to this
        // definition. This keeps one chart type from being shared by two definitions.
        if (value.getState() != null && value.getState() != this) {
            throw new IllegalArgumentException("Cannot set a chart type that is wired to another chart state.");
        }
        // While the type is swapped, setState and addListener may fire property changes. This flag
        // makes propertyListener drop them so no half-swapped state is broadcast. The finally
        // block clears it even when detaching or attaching throws.
        changingChartType = true;
        try {
            if (chartType != null) {
                //removes the property listener
                chartType.removeListener(propertyListener);
                //clears the state of the chart type
                chartType.setState(null);
            }

            //sets the chart type
            this.chartType = value;
            if (chartType != null) {
                //sets the state of the chart type
                chartType.setState(this);
                //adds the property listener
                chartType.addListener(propertyListener);
            }

        }
        finally {
            changingChartType = false;
        }
    }

    /**
     * checks the property access permissions.
     */
    @Override
    public boolean canSetProperties() {
        return canFormatChart();
    }

    /**
     * gets the initial axis state of the chart.
     */
    @Override
    public AxisState getAxisState(AxisIdentifier axis) {
        //get the axis from our map of axis states
        AxisState v = axisStates.get(axis);
        //if it is still null then create a default axis
        if (v == null) {
            // The first request for an axis creates and stores a default state: black, default
            // font, the current default number format. Later calls return that same instance. This
            // getter can therefore grow axisStates.
            v = new AxisState(Color.BLACK, cDefaultChartFont, defaultNumberFormat, this);
            v.addListener(propertyListener);
            //sets the expression manager of this axis
            v.getTitle().setExpressionManager(expressionManager);
            //put the v in our map of axis states
            axisStates.put(axis, v);
        }
        return v;
    }

    /**
     * gets the series state of the chart.
     *
     * @param series The index of the series to retrieve.
     */
    @Override
    public QSeriesState getSeriesState(int series) {
        return seriesList.getSeriesState(series);
    }

    /**
     * gets the series list of the chart.
     */
    @Override
    public QSeriesList getSeriesList() {
        return seriesList;
    }

    /**
     * sets the series list of the chart.
     */
    @Override
    public void setSeriesList(QSeriesList list) {
        // The listener moves from the old list to the new one. A null list is accepted and simply
        // leaves no listener attached.
        if (seriesList != null) {
            seriesList.removeListener(seriesListener);
        }
        seriesList = (SeriesList) list;
        if (seriesList != null) {
            seriesList.addListener(seriesListener);
        }
    }

    @Override
    public IPersistentChartDataMap getPointMap() {
        return pointMap;
    }

    @Override
    public IPersistentChartDataMap getSeriesMap() {
        return seriesMap;
    }

    @Override
    public void setPointMap(IPersistentChartDataMap pointMap) {
        // A null map is replaced by the identity map, so this setter never stores null.
        if (pointMap == null) {
            pointMap = IPersistentChartDataMap.cRegistry.getIdentityMap();
        }
        this.pointMap = pointMap;
    }

    @Override
    public void setSeriesMap(IPersistentChartDataMap seriesMap) {
        if (seriesMap == null) {
            seriesMap = IPersistentChartDataMap.cRegistry.getIdentityMap();
        }
        this.seriesMap = seriesMap;
    }

    /**
     * does a deep clone of a ChartDefinition object.
     */
    @Override
    public ChartDefinition clone() {
        XCloneContext.cInstance.begin();
        try {
            //clones the chart definition itself
            ChartDefinition clone = (ChartDefinition) XCloneContext.cInstance.clone(this, (ChartDefinition) super.clone_2());
            // propertyListener and seriesListener are inner-class instances tied to the object
            // that made them. The clone shares the original's references after the shallow clone,
            // so fresh ones are built. Otherwise changes to the clone would fire notifyChanged on
            // the original.
            clone.initListeners();
            //does a deep clone of the series list
            clone.seriesList = (SeriesList) XCloneContext.cInstance.clone(seriesList);
            //does a deep clone of the axis states
            clone.axisStates = axisStates.deepClone();
            //for each of the cloned axis set the owner to the current clone chart
            for (AxisState state : clone.axisStates.values()) {
                // deepClone copies the axis states, but they still name the original as owner
                // until re-owned here.
                state.setOwner(clone);
            }
            //sets the properties of the legend to the cloned chart
            clone.legend = (ChartLegend) XCloneContext.cInstance.clone(legend);
            //sets the properties of the title to the cloned chart
            clone.title = (ChartTitle) XCloneContext.cInstance.clone(title);
            // The cloned title would otherwise still report to the original definition as its
            // owner.
            clone.title.setOwner(clone);

            //sets the chart label format to the cloned chart
            clone.chartLabel = null;
            clone._setChartLabelFormat((ChartLabelFormat) XCloneContext.cInstance.clone(chartLabel));
            //sets the state of the chart type to the cloned chart
            clone.chartType = null;
            // The line above blanks the shallow-copied field first. Without that, _setChartType
            // would detach the original's chart type, calling removeListener and setState(null) on
            // it, and the original chart would lose its type binding. The cloned type must come
            // back unbound or bound to the clone, or the state check throws.
            clone._setChartType((IChartType) XCloneContext.cInstance.clone(chartType));
            clone.pointMap = (IPersistentChartDataMap) XCloneContext.cInstance.clone(pointMap);
            clone.seriesMap = (IPersistentChartDataMap) XCloneContext.cInstance.clone(seriesMap);
            //listen to the changes when properties of the chart changes
            clone.listen();
            return clone;
        }
        finally {
            // The clone context is always closed, even when a part fails to clone, so a begin is
            // never left unmatched.
            XCloneContext.cInstance.end();
        }
    }

    /**
     * checks if the chart can be formatted or not.
     */
    @Override
    public boolean canFormatChart() {
        return IHasChart.cCanEditChart.checkPermission(chartOwner, null);
    }

    /**
     * checks if the axis format can be set or not.
     */
    @Override
    public boolean canSetAxisFormat() {
        return IHasChart.cCanEditChart.checkPermission(chartOwner, null);
    }

    /**
     * checks if the chart type can be set or not.
     */
    @Override
    public boolean canSetChartType() {
        return canFormatChart();
    }

    /**
     * gets the legend of the chart.
     */
    @Override
    public QChartLegend getChartLegend() {
        return legend;
    }

    /**
     * gets the chart type of the chart.
     */
    @Override
    public IChartType getChartType() {
        return chartType;
    }

    /**
     * gets the chart title.
     */
    @Override
    public QChartTitle getTitle() {
        return title;
    }

    /**
     * checks if the chart can be formatted or not.
     */
    public boolean canSetFormat(IFormat<?> sender) {
        return canFormatChart();
    }

    /**
     * gets the chart label format.
     */
    @Override
    public QChartLabelFormat getChartLabelFormat() {
        return chartLabel;
    }

    /**
     * @param manager the initial expressionManager for this object
     */
    @Override
    public void setExpressionManager(QExpressionManager manager) {
        expressionManager = manager;
        title.setExpressionManager(manager);
        for (QAxisState axis : axisStates.values()) {
            ((AxisState) axis).setExpressionManager(manager);
        }
        notifyChanged();
    }

    /**
     * @return the initial expressionManager
     */
    @Override
    public QExpressionManager getExpressionManager() {
        return expressionManager;
    }

    /**
     * Listen to the changes when properties of chart changes.
     *
     */
    void listen() {
        //Listen to the changes when properties of the series changes, call seriesChanged() 
        seriesList.addListener(seriesListener);

        //Listen to the changes when properties of the axis changes and notify the listeners
        for (AxisState state : axisStates.values()) {
            state.addListener(propertyListener);
        }
        //Listen to the changes when properties of the legend changes and notify the listeners
        legend.addListener(propertyListener);
        //Listen to the changes when properties of the title changes and notify the listeners
        title.addListener(propertyListener);
        //Listen to the changes when properties of the label format changes and notify the listeners
        chartLabel.addListener(propertyListener);
        //Listen to the changes when properties of the chart format changes and notify the listeners
        addListener(propertyListener);
    }

    /**
     * getXMLTags
     */
    @Override
    public List<XMLTag> getXMLTags() {
        // The list order here gives the chart type tag first, ahead of the tags whose reading
        // consults chartType.
        List<XMLTag> v = super.getXMLTags();
        v.add(cChartTypeTag);
        v.add(cChartTitleTag);
        v.add(cChartLegendTag);
        v.add(cChartLabelFormatTag);
        v.add(cAxisStatesTag);
        v.add(cSeriesListTag);
        v.add(sSeriesMapTag);
        v.add(sPointMapTag);
        v.add(sDefaultNumberFormatTag);
        return v;
    }

    /**
     * getXMLTagValue
     */
    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == cChartTypeTag) {
            return chartType;
        }
        if (tag == cChartTitleTag) {
            return title;
        }
        if (tag == cChartLegendTag) {
            return legend;
        }
        if (tag == cChartLabelFormatTag) {
            return chartLabel;
        }
        if (tag == cAxisStatesTag) {
            return axisStates;
        }
        if (tag == cSeriesListTag) {
            return seriesList;
        }
        if (tag == sSeriesMapTag) {
            return seriesMap;
        }
        if (tag == sPointMapTag) {
            return pointMap;
        }
        if (tag == sDefaultNumberFormatTag) {
            return defaultNumberFormat;
        }
        return super.getXMLTagValue(tag);
    }

    /**
     * setXMLTagValue
     */
    @Override
    @SuppressWarnings({
        "unchecked", "deprecation"
    })
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == cChartTypeTag) {
            // Reading from XML assigns the type directly. That skips the permission check, the
            // posted change and the listener wiring done by setChartType. Defaults for missing
            // legacy properties are filled before the version migrations below read them.
            chartType = (IChartType) value;
            setDefaultsForNullProperties();
            chartType.setState(this);
            // Files below tag version 4150 kept the value-label flag as an anonymous property. It
            // is copied to the Y value label, but only for chart types with XY value labels.
            if (XMLContext.getCurrentContext().getTagVersion() < 4150) {
                Boolean showValueLabel = get(XAnonymousProperty.cFactory.getAnalog(IHasSingleValueLabels.valueLabel));
                if (showValueLabel != null && chartType instanceof IHasXYValueLabels) {
                    ((IHasXYValueLabels) chartType).setShowYValueLabel(showValueLabel);
                }
            }
            if (XMLContext.getCurrentContext().getTagVersion() < 4160) {
                // Files below tag version 4160 store a named gradient direction. It is turned into
                // an angle in radians and then cleared, so the legacy key does not remain beside
                // the angle.
                IHasAutoGradient.GradientDirection legacyGradientDirection = get(LegacyPropertyKeys.cLegacyGradientDirectionKey);
                if (legacyGradientDirection != null) {
                    // An unmatched direction leaves theta at 0, the same angle as LeftToRight.
                    double theta = 0;
                    switch (legacyGradientDirection) {
                        case LeftToRight:
                            theta = 0; break;
                        case TopToBottom:
                            theta = 3 * Math.PI / 2; break;
                        case RightToLeft:
                            theta = Math.PI; break;
                        case BottomToTop:
                            theta = Math.PI / 2; break;
                        default:
                            // This should never happen
                            break;
                    }
                    set(convert(IHasAutoGradient.gradientAngle), Angle.createFromRadians(theta));
                    set(LegacyPropertyKeys.cLegacyGradientDirectionKey, null);
                }
            }
        }
        else if (tag == cChartTitleTag) {
            title = (ChartTitle) value;
            title.setOwner(this);
        }
        else if (tag == cChartLegendTag) {
            legend = (ChartLegend) value;
        }
        else if (tag == cChartLabelFormatTag) {
            ChartLabelFormat labelFormat = (ChartLabelFormat) value;
            _setChartLabelFormat(labelFormat);
            // This migration reads chartType, so it only applies if the type tag was read first.
            // In getXMLTags the type tag is listed first. If chartType is still null, instanceof
            // is false and the migration is skipped.
            if (XMLContext.getCurrentContext().getTagVersion() < 4160 && chartType instanceof IHasConnectedLabels) {
                ((IHasConnectedLabels) chartType).setConnected(chartLabel.isConnected());
            }
        }
        else if (tag == cAxisStatesTag) {
            // The map read from XML is copied into a ChangeMap, and every axis state is re-owned
            // by this definition.
            axisStates = ChangeMap.createCopy((Map<AxisIdentifier,AxisState>)value);
            for (AxisState state : axisStates.values()) {
                state.setOwner(this);
            }
        }
        else if (tag == cSeriesListTag) {
            // The series list, legend and axis states are stored without listeners here.
            // didReadXML calls listen(), which attaches them once the whole object is read. Using
            // setSeriesList here would register seriesListener twice.
            seriesList = (SeriesList) value;
        }
        else if (tag == sSeriesMapTag) {
            seriesMap = (IPersistentChartDataMap) value;
        }
        else if (tag == sPointMapTag) {
            pointMap = (IPersistentChartDataMap) value;
        }
        else if (tag == sDefaultNumberFormatTag) {
            defaultNumberFormat = (INumberFormat.Single) value;
        }
        else {
            super.setXMLTagValue(tag, value);
        }
    }

    /**
     * called after the object has been completely built (read in).
     */
    @Override
    public void didReadXML() {
        //listen to the changes when properties of chart change
        listen();
    }

    /**
     * sets the defaults for null properties
     */
    private void setDefaultsForNullProperties() {
        // Files at tag version 4100 or lower that lack useGradientPaint get false, so the property
        // is never left null for them.
        if (XMLContext.getCurrentContext().getTagVersion() <= 4100) {
            XAnonymousProperty<Boolean> useGradientPaintProperty = XAnonymousProperty.cFactory.getAnalog(IHasAutoGradient.useGradientPaint);
            if (get(useGradientPaintProperty) == null) {
                set(useGradientPaintProperty, false);
            }
        }


    }

    /**
     * called before an object's properties are set (read in).
     */
    @Override
    public void willReadXML() {
    }

    /**
     * Listens to change series properties
     *
     */
    private class SeriesListener extends QSeriesList.ListenerAdapter {

        SeriesListener() {

        }

        /**
         * the series list changed a lot.
         */
        @Override
        public void seriesChanged(QSeriesList sender) {
            notifyChanged();
        }

        /**
         * a series changed.
         */
        @Override
        public void seriesChanged(QSeriesList sender, int series) {
            // Every per-series change makes sure a Y axis exists for the series' axis index, with
            // a missing index counting as 0. A new axis takes its colour from the closest match to
            // the series paint.
            QSeriesState state = sender.getSeriesState(series);
            Integer axisIndex = state.get(XAnonymousProperty.cFactory.getAnalog(QGeneralSeriesFormat.axisIndex));
            if (axisIndex == null) {
                axisIndex = 0;
            }

            AxisIdentifier id = new AxisIdentifier(AxisIdentifier.Axis.yAxis, axisIndex);
            AxisState axisState = axisStates.get(id);
            if (axisState == null) {
                SubxPaint paint = state.get(XAnonymousProperty.cFactory.getAnalog(IHasSeriesProperties.seriesPaint));
                axisState = new AxisState(PaintUtilities.getBestMatchingColor(paint), cDefaultChartFont, defaultNumberFormat, ChartDefinition.this);
                axisState.addListener(propertyListener);
                // Axes created here or in getAxisState get the current expression manager.
                // setExpressionManager updates only the axes that exist when it is called.
                axisState.getTitle().setExpressionManager(expressionManager);
                axisStates.put(id, axisState);
            }
            notifyChanged();
        }

    }

    /**
     * compute all interfaces implemented by the object.
     */
    @Override
    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> set = super.getAllInterfaces();
        // The chart type's interfaces are merged in, so getChartType() must not be null here.
        set.addAll(getChartType().getAllInterfaces());
        return set;
    }

    /**
     * looks up the interface for the object.
     */
    @Override
    public <T> T getInterface(Class<T> cls) {
        T result = null;
        // The chart type is asked first. The definition's own lookup is used only when the type
        // returns null.
        result = getChartType().getInterface(cls);
        if (result == null) {
            result = super.getInterface(cls);
        }
        return result;
    }

    @Override
    public AbstractHasAnonymousProperties clone_2() {
        // clone() calls super.clone_2(), not this method, so the two do not recurse into each
        // other.
        return clone();
    }
}
