/*
 * Holds one chart axis's format as anonymous properties, filled with defaults in the constructor,
 * and owns an AxisTitle stored under IAxisFormat.axisTitle whose changes are re-sent to this
 * axis's listeners as axisTitle changes. Older XML is mapped in two steps. findDeprecatedTag
 * supplies tags that the current tag set lacks, resolveNameForTag copies each value read under
 * them into the matching property, and didReadXML then reattaches the title listener and moves
 * legacy line settings to the grid-line settings. The owning ChartDefinition is passed down to the
 * title by setChart, and clone gives the copy its own title and listener.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.IHasAxisProperties;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.axis.QHas2DAxisProperties;
import com.sytalin.chart.core.api.axis.QHas3DAxisProperties;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.core.api.expression.QExpressionManager;
import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.PropertyObjectXMLAssistant;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLFontTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Locale;

public class AxisState extends AbstractHasAnonymousProperties implements QAxisState, IFormat<ChartDefinition>, IHasDeprecatedTags, IXMLReadNotify
{
    private ChartDefinition chart;
    /**
     * Forwards any property change on the title to this axis's listeners. It is an anonymous inner
     * instance bound to this object, so a copy needs its own listener.
     */
    private IPropertyObject.Mutable.Listener titleListener = createListener();

    @SuppressWarnings("unchecked")
    private IPropertyObject.Mutable.Listener createListener() {
        return new IPropertyObject.Mutable.Listener() {
            @Override
            public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
                notifyAxisTitlePropertyChanged();
            }
        };
    }

    static private final XMLTag sDeprecatedNumberFormatTag = new PropertyObjectXMLAssistant.Deprecated1dot2NumberFormatTag("number-format");
    static private final XMLTag sDeprecatedLineStyleTag = XMLObjectTag.createOpaqueObjectTag("grid-line-style").deprecate();
    static private final XMLTag sAxisColorTag = new XMLColorTag("axis-color");
    static private final XMLTag sFontTag = new XMLFontTag("font");
    static private final XMLTag sFirstPlaneVisibleTag = new XMLBooleanTag("first-grid");
    static private final XMLTag sSecondPlaneVisibleTag = new XMLBooleanTag("second-grid");
    static private final XMLTag sScaleTag = new XMLDoubleTag("scale");
    static private final XMLTag sNumberFormatTag = new PropertyObjectXMLAssistant.DeprecatedNumberFormatTag("numeric-format");
    static private final XMLTag sMinimumTag = new XMLDoubleTag("minimum"); 
    static private final XMLTag sMinimumIsDefaultTag = new XMLBooleanTag("use-default-minimum");
    static private final XMLTag sMaximumTag = new XMLDoubleTag("maximum");
    static private final XMLTag sMaximumIsDefaultTag = new XMLBooleanTag("use-default-maximum");
    static private final XMLTag sOriginTag = new XMLDoubleTag("origin");
    static private final XMLTag sOriginIsDefaultTag = new XMLBooleanTag("use-default-origin");
    static private final XMLTag sGridSpacingTag = new XMLDoubleTag("grid-spacing");
    static private final XMLTag sGridSpacingIsDefaultTag = new XMLBooleanTag("use-default-grid-spacing");
    static private final XMLTag sNumberSpacingTag = new XMLDoubleTag("number-spacing");
    static private final XMLTag sNumberSpacingIsDefaultTag = new XMLBooleanTag("use-default-number-spacing");
    static private final XMLTag sTickSpacingTag = new XMLDoubleTag("tick-spacing");
    static private final XMLTag sTickSpacingIsDefaultTag = new XMLBooleanTag("use-default-tick-spacing");
    static private final XMLTag sAngleTag = new XMLDoubleTag("angle");
    static private final XMLTag sWebbedTag = new XMLBooleanTag("webbed");
    static private final XMLTag sLogarithmicTag = new XMLBooleanTag("logarithmic");
    private final static XMLTag sLabelRotationTag = new XMLIntegerTag("label-rotation");
    
    /**
     * Built on first use by getDeprecatedTags and then shared by every instance of the class; it
     * stays null until an old-format tag is first looked up.
     */
    static private List<XMLTag> deprecatedTags = null;

    /**
     * Defaults to a black axis, the preference font, the locale-based default number format, and
     * no owning chart.
     */
    public AxisState()
    {
        this(Color.BLACK, FontPreferences.getDefaultFont(), null, null);
    }

    @SuppressWarnings("unchecked")
    public AxisState(final Color axisColor, final Font font, final INumberFormat.Single newFormat, ChartDefinition chart)
    {
        // The defaults are applied through performOutsideTransaction, which keeps these initial
        // assignments out of any transaction in progress.
        TransactionManager.instance().performOutsideTransaction(new Runnable()
        {
            public void run()
            {
                set(convert(Q2DAxisFormat.foregroundColor), axisColor);
                set(convert(IHasLine.linePattern), XLineStyle.LinePattern.cSolid);
                set(convert(IHasLine.lineColor), Color.BLACK);
                set(convert(IHasLine.lineThickness), 1);

                set(convert(IHasFont.fontFace), font.getFamily());
                set(convert(IHasFont.fontSize), font.getSize2D());
                set(convert(IHasFont.fontItalic), font.isItalic());
                set(convert(IHasFont.fontBold), font.isBold());
                
                INumberFormat.Single format = newFormat;
                // A null format falls back to the pattern with grouping and two decimals, using
                // the Locale taken from the thread context.
                if (format == null)
                    format = XStandardNumberFormat.cFactory.getNumberFormat("#,##0.00", XThreadContext.cInstance.getContextObject(Locale.class));
                set(convert(QNumberAxisFormat.numberFormat), format);
                
                // The title must be created and stored before setChart runs below, because
                // setChart and setExpressionManager cast the stored title and call it without a
                // null check.
                AxisTitle title = new AxisTitle();
                title.addListener(titleListener);
                set(IAxisFormat.axisTitle, title);
            }
        });

        setChart(chart);
    }
    
    public void setOwner(ChartDefinition owner) 
    {
        setChart(owner);
    }
    
    /**
     * Shared by the constructor, setOwner and initAfterXMLRead; it also hands the chart, which may
     * be null, to the title as its owner.
     */
    @SuppressWarnings("unchecked")
    void setChart(ChartDefinition newChart) 
    {
        chart = newChart;
        
        AxisTitle title = (AxisTitle)get(IAxisFormat.axisTitle);
        title.setOwner(chart);
    }
    
    /**
     * Only forwards the manager to the title, which passes it to its current title expression and
     * to any later one.
     */
    public void setExpressionManager(QExpressionManager manager)
    {
        AxisTitle title = (AxisTitle)get(IAxisFormat.axisTitle);
        title.setExpressionManager(manager);
    }

    /**
     * Reports an axisTitle change with the same title object as both old and new value, since the
     * instance stays the same and only its contents changed.
     */
    protected void notifyAxisTitlePropertyChanged() 
    {
        for ( IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, IAxisFormat.axisTitle, getTitle(), getTitle());
    }

    /**
     * Lists the tags that findDeprecatedTag accepts from files below tag version 3000; the list is
     * built once and reused, and lookups return the first tag whose name matches.
     */
    private List<XMLTag> getDeprecatedTags()
    {
        if (deprecatedTags == null) 
        {
            List<XMLTag> tags = CollectionUtilities.createArrayList();
            
            tags.add(sDeprecatedLineStyleTag);
            tags.add(sAxisColorTag);
            tags.add(sFontTag);
            tags.add(sFirstPlaneVisibleTag);
            tags.add(sSecondPlaneVisibleTag);
            tags.add(sScaleTag);
            
            tags.add(sNumberFormatTag);
            
            tags.add(sMinimumIsDefaultTag);
            tags.add(sMinimumTag);
            
            tags.add(sMaximumIsDefaultTag);
            tags.add(sMaximumTag);
            
            tags.add(sOriginIsDefaultTag);
            tags.add(sOriginTag);
            
            tags.add(sNumberSpacingIsDefaultTag);
            tags.add(sNumberSpacingTag);
            
            tags.add(sGridSpacingIsDefaultTag);
            tags.add(sGridSpacingTag);
            
            tags.add(sTickSpacingIsDefaultTag);
            tags.add(sTickSpacingTag);
            
            tags.add(sAngleTag);
            tags.add(sWebbedTag);
            tags.add(sLogarithmicTag);
            
            tags.add(sLabelRotationTag);
            
            deprecatedTags = tags;
        }
        
        return deprecatedTags;
    }
    
    public XMLTag findDeprecatedTag(String name) 
    {
        // Example: version 1500 with name "number-format" returns the deprecated number format
        // tag, and version 2500 with name "scale" returns sScaleTag. At version 3000 or above
        // every name yields null, so only the current tags apply.
        int version = XMLContext.getCurrentContext().getTagVersion();
        if (version < 2000) 
        {
            // the number format tag changed at the 1.2 -> 2.0 boundary
            if (sDeprecatedNumberFormatTag.getName().equals(name))
                return sDeprecatedNumberFormatTag;
        }

        if (version < 3000) 
        {
            for ( XMLTag tag : getDeprecatedTags()) 
            {
                if ( tag.getName().equals(name)) 
                    return tag;
            }
        }
        
        return null;
    }

    /**
     * Copies a value read under an old tag into the property that replaced it, then returns null
     * whatever the tag. A tag that matches no branch leaves the state unchanged.
     */
    public String resolveNameForTag(XMLTag tag, Object value)
    {
        // A null value changes nothing, so the constructor default stays in place.
        if ( value == null )
            return null;

        if( tag == sDeprecatedLineStyleTag ) {
            // An old grid line style is split into the three plain line properties; for files
            // below version 4160, didReadXML later moves these to the grid line properties.
            XDrawLineStyle gridLineStyle = (XDrawLineStyle)value;
            set(convert(IHasLine.linePattern), gridLineStyle.getLinePattern());
            set(convert(IHasLine.lineColor), gridLineStyle.getColor());
            set(convert(IHasLine.lineThickness), gridLineStyle.getLineThickness());
        } 
        else if( tag == sDeprecatedNumberFormatTag || tag == sNumberFormatTag ) {
            set(convert(QNumberAxisFormat.numberFormat), QNumberAxisFormat.numberFormat.cast(value));
        } 
        else if( tag == sAxisColorTag ) {
            set(convert(IHasForeground.foregroundColor), (Color)value);
            set(convert(QHas2DAxisProperties.axisColor), QHas2DAxisProperties.axisColor.cast(value));
        } 
        else if( tag == sFontTag ) {
            // A font is stored as face, size, italic and bold, the same four properties the
            // constructor fills.
            Font font = (Font)value;
            set(convert(IHasFont.fontFace), font.getFamily());
            set(convert(IHasFont.fontSize), font.getSize2D());
            set(convert(IHasFont.fontItalic), font.isItalic());
            set(convert(IHasFont.fontBold), font.isBold());
        } 
        else if( tag == sFirstPlaneVisibleTag ) {
            set(convert(QHas2DAxisProperties.showPrimaryGrid), QHas2DAxisProperties.showPrimaryGrid.cast(value));
        } 
        else if( tag == sSecondPlaneVisibleTag ) {
            set(convert(QHas3DAxisProperties.showSecondaryGrid), QHas3DAxisProperties.showSecondaryGrid.cast(value));
        } 
        else if( tag == sScaleTag ) {
            set(convert(QHas3DAxisProperties.axisScale), QHas3DAxisProperties.axisScale.cast(value));
        } 
        else if( tag == sMinimumIsDefaultTag ) {
            set(convert(QNumberAxisFormat.minimumDefault), QNumberAxisFormat.minimumDefault.cast(value));
        } 
        else if( tag == sMinimumTag ) {
            set(convert(QNumberAxisFormat.minimum), QNumberAxisFormat.minimum.cast(value));
        } 
        else if( tag == sMaximumIsDefaultTag ) {
            set(convert(QNumberAxisFormat.maximumDefault), QNumberAxisFormat.maximumDefault.cast(value));
        } 
        else if( tag == sMaximumTag ) {
            set(convert(QNumberAxisFormat.maximum), QNumberAxisFormat.maximum.cast(value));
        } 
        else if( tag == sOriginIsDefaultTag ) {
            set(convert(QNumberAxisFormat.originDefault), QNumberAxisFormat.originDefault.cast(value));
        } 
        else if( tag == sOriginTag ) {
            set(convert(QNumberAxisFormat.origin), QNumberAxisFormat.origin.cast(value));
        } 
        else if( tag == sNumberSpacingIsDefaultTag ) {
            set(convert(QNumberAxisFormat.numberSpacingDefault), QNumberAxisFormat.numberSpacingDefault.cast(value));
        } 
        else if( tag == sNumberSpacingTag ) {
            set(convert(QNumberAxisFormat.numberSpacing), QNumberAxisFormat.numberSpacing.cast(value));
        } 
        else if( tag == sGridSpacingIsDefaultTag ) {
            set(convert(QNumberAxisFormat.gridSpacingDefault), QNumberAxisFormat.gridSpacingDefault.cast(value));
        } 
        else if( tag == sGridSpacingTag ) {
            set(convert(QNumberAxisFormat.gridSpacing), QNumberAxisFormat.gridSpacing.cast(value));
        } 
        else if( tag == sTickSpacingIsDefaultTag ) {
            set(convert(QNumberAxisFormat.tickSpacingDefault), QNumberAxisFormat.tickSpacingDefault.cast(value));
        } 
        else if( tag == sTickSpacingTag ) {
            set(convert(QNumberAxisFormat.tickSpacing), QNumberAxisFormat.tickSpacing.cast(value));
        } 
        else if( tag == sLogarithmicTag ) {
            set(convert(QNumberAxisFormat.logarithmic), QNumberAxisFormat.logarithmic.cast(value));
        }
        else if( tag == sLabelRotationTag ) {
            set(convert(QHas2DAxisProperties.labelRotation), QHas2DAxisProperties.labelRotation.cast(value));
        }
        
        return null;
    }

    public void willReadXML()
    {
    }

    @SuppressWarnings("unchecked")
    public void didReadXML()
    {
        // The title in place after reading gets the listener here so that its changes reach this
        // axis's listeners.
        getTitle().addListener(titleListener);

        if( XMLContext.getCurrentContext().getTagVersion() < 4160 )
        {
            // move the old line properties over to the grid line properties
            XAnonymousProperty<Integer> thicknessProperty = convert(IHasLine.lineThickness);
            XAnonymousProperty<XLineStyle.LinePattern> patternProperty = convert(IHasLine.linePattern);
            XAnonymousProperty<Color> colorProperty = convert(IHasLine.lineColor);

            // All three values are read before the old properties are set to null below; doing it
            // the other way round would copy nulls.
            Integer gridLineThickness = get(thicknessProperty);
            XLineStyle.LinePattern gridLinePattern = get(patternProperty);
            Color gridLineColor = get(colorProperty);

            set(convert(IHasAxisProperties.gridLineThickness), gridLineThickness);
            set(convert(IHasAxisProperties.gridLinePattern), gridLinePattern);
            set(convert(IHasAxisProperties.gridLineColor), gridLineColor);
            
            set(thicknessProperty, null);
            set(patternProperty, null);
            set(colorProperty, null);

            // files older than 4150 show the primary grid unless it was set explicitly
            XAnonymousProperty<Boolean> showGridProperty = convert(IHasAxisProperties.showPrimaryGrid);
            // Example: a version 4100 file with no stored value gets true. A 4155 file, or one
            // with an explicit false, keeps what it has.
            if( XMLContext.getCurrentContext().getTagVersion() < 4150 && get(showGridProperty) == null )
            {
                set(showGridProperty, true);
            }
        }
    }

    /**
     * The whole copy runs between begin and end of the shared clone context, with end in finally
     * so the context is closed even if a step throws.
     */
    public AxisState clone()
    {
        XCloneContext.cInstance.begin();
        try 
        {
            @SuppressWarnings("unchecked")
            AxisState clone = (AxisState)XCloneContext.cInstance.clone(this, super.clone());
            
            clone.chart = (ChartDefinition)XCloneContext.cInstance.getCloned(chart, false); 
            
            // The new listener is created by the copy and bound to it, so changes to the copy's
            // title notify the copy's listeners rather than the original's.
            AxisTitle title = getTitle().clone();
            clone.titleListener = clone.createListener();
            title.addListener(clone.titleListener);
            clone.set(IAxisFormat.axisTitle, title);
            
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    /**
     * Called once the owning chart is known after reading, so that the title gets its owner.
     */
    public void initAfterXMLRead(ChartDefinition chart)
    {
        setChart(chart);
    }

    /**
     * Marks all six range values (maximum, minimum, grid, number and tick spacing, and origin) as
     * using their defaults, while the custom values stay stored.
     */
    @SuppressWarnings("unchecked")
    public void clearCustomAxisFlags()
    {
        set(convert(QNumberAxisFormat.maximumDefault), true);
        set(convert(QNumberAxisFormat.minimumDefault), true);
        set(convert(QNumberAxisFormat.gridSpacingDefault), true);
        set(convert(QNumberAxisFormat.numberSpacingDefault), true);
        set(convert(QNumberAxisFormat.tickSpacingDefault), true);     
        set(convert(QNumberAxisFormat.originDefault), true);
    }

    /**
     * With no chart the answer is true; otherwise the chart decides.
     */
    public boolean canSetAxisFormat()
    {
        if( chart != null && !chart.canSetAxisFormat() )
            return false;
        return true;
    }

    /**
     * Relies on the stored axisTitle being an AxisTitle, which the constructor and clone both
     * ensure.
     */
    @SuppressWarnings("unchecked")
    AxisTitle getTitle() {
        return (AxisTitle)get(IAxisFormat.axisTitle);
    }
}
