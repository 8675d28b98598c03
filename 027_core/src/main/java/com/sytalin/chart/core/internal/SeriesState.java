/*
 * Holds the formatting of one chart series as anonymous properties, with per-point overrides kept
 * in a map of index to PointFormat that is itself stored under one anonymous property. Point reads
 * fall back to the series value. Point writes drop overrides that match the series value and
 * notify the registered property listeners. During XML reading, findDeprecatedTag and
 * resolveNameForTag map old tags onto current properties. didReadXML then fills in defaults and
 * moves legacy colors for older tag versions. clone duplicates the point-format map and maps the
 * owning chart through the shared clone context.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.series.IHasFillPattern;
import com.sytalin.chart.core.api.series.IHasSeriesOutlineProperties;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QHasPointSeriesFormat;
import com.sytalin.chart.core.api.series.QPieSeriesFormat;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.ChangeMap;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.util.Map;

/**
 * Stores the state of a single series in a chart.
 */
public class SeriesState extends AbstractHasAnonymousProperties implements QSeriesState, IHasDeprecatedTags, IXMLReadNotify
{
   /**
    * Used only for the edit-permission check in canModify and remapped on clone; transient, so
    * Java serialization leaves it out.
    */
   private transient IHasChart chart;

   /**
    * Properties that override the series values for one data point; an entry only exists while it
    * holds at least one property.
    */
   public static class PointFormat extends AbstractHasAnonymousProperties implements IPluginReferencable, IXMLReadNotify
    {
        public int getPropertyCount()
        {
            return properties.size();
        }
        
        public void willReadXML() {
        }

        /**
         * Point formats read from XML get the same legacy color conversion as the series itself.
         */
        public void didReadXML() {
            convertLegacyProperties(this);
        }

        @Override
        public String toString() {
            // Builds entries such as "[name: value, other: value2, " and then swaps the trailing
            // ", " for "]"; an empty format prints "[]".
            StringBuilder result = new StringBuilder();
            result.append('[');
            for (XAnonymousProperty<?> property : properties.getKeys())
                result.append(Printf.format("{0}: {1}, ", property.getName(), properties.get(property)));
            if (result.length() > 1)
                result.replace(result.length()-2, result.length(), "]");
            else
                result.append(']');
            return result.toString();
        }
    }
   	
   private static final XAnonymousProperty<Map<Integer, PointFormat>> sPointFormatsProperty = XAnonymousProperty.cFactory.get("com.sytalin.chart.core.internal.PointFormats", CollectionUtilities.getClassForMap(Integer.class, PointFormat.class), true, true);
	
	// tags for handling deprecated format
	private static final XMLTag sSeriesTypeTag = new XMLStringTag("series-type").deprecate();
	private static final XMLTag sColorTag = new XMLPaintTag("color").deprecate();
	private static final XMLTag sLineTag = XMLObjectTag.createOpaqueObjectTag("line").deprecate();
	private static final XMLTag sVisibleTag = new XMLBooleanTag("visible", true).deprecate();
	private static final XMLTag sSymbolVisibleTag = new XMLBooleanTag("symbol-visible", true).deprecate();
	private static final XMLTag sDeprecatedFillTag = XMLObjectTag.createOpaqueObjectTag("fill").deprecate();
	private static final XMLTag sSymbolTag = XMLObjectTag.createObjectTag("symbol", QChartSymbol.cRegistry);
	private static final XMLTag sSizeTag = new XMLIntegerTag("symbol-size");
	private static final XMLTag sAxisIndexTag = new XMLIntegerTag("axis-index");
	private static final XMLTag sPieSliceTag = new XMLBooleanTag("pie-slice", false);
	private static final XMLTag sSymbolColorTag = new XMLPaintTag("symbol-color");
	private static final XMLTag sOutlineTag = new XMLColorTag("outline-color");
	private static final XMLTag sOutlineSizeTag = new XMLIntegerTag("outline-thickness");
   
    /**
     * Files older than tag version 4170 store plain colors under the legacy keys. Each one is
     * wrapped as a paint in the current series or symbol paint property, and the legacy key is
     * then cleared so the conversion is not repeated.
     */
    private static void convertLegacyProperties(AbstractHasAnonymousProperties target) {
        if (XMLContext.getCurrentContext().getTagVersion() < 4170 ) {
            // move legacy colors to the paint properties
            Color color = target.get(LegacyPropertyKeys.cLegacySeriesColorKey);
            if (color != null) {
                target.set(target.convert(IHasSeriesProperties.seriesPaint), SubxColor.wrap(color));
                target.set(LegacyPropertyKeys.cLegacySeriesColorKey, null);
            }
            color = target.get(LegacyPropertyKeys.cLegacySymbolColorKey);
            if (color != null) {
                target.set(target.convert(QHasPointSeriesFormat.symbolPaint), SubxColor.wrap(color));
                target.set(LegacyPropertyKeys.cLegacySymbolColorKey, null);
            }
        }        
    }
   	
	public SeriesState()
	{
		this(null);
	}
	
	/**
	 * A null color leaves the series paint unset.
	 */
	public SeriesState(SubxPaint color)
    {
	    if (color != null)
	        set(XAnonymousProperty.cFactory.getAnalog(QGeneralSeriesFormat.seriesPaint), color);
	}
	
	public void setChart(IHasChart chart)
	{
	    this.chart = chart;
	}
	
	/**
	 * Makes sure the stored map is a ChangeMap, creating an empty one or copying a plain map. The
	 * same instance is stored back and returned, so later edits to it change this state directly.
	 * A call may therefore store a new empty map as a side effect.
	 */
	private ChangeMap<Integer,PointFormat> getPointFormats() {
		Map<Integer,PointFormat> result = get(sPointFormatsProperty);
		if (! (result instanceof ChangeMap)) {
			if (result == null)
				result = ChangeMap.create();
			else
				result = ChangeMap.createCopy(result);
		    set(sPointFormatsProperty, null);	    // make sure set requests make a listener notification
			set(sPointFormatsProperty, result);
		}
		return (ChangeMap)result;
	}
	/**
	 *  Handle deprecated series tags
	 */
    public XMLTag findDeprecatedTag(String name) {
        // The series-type tag is recognized for every tag version; the other legacy names are only
        // recognized in files older than version 3000, and null means the name is not a deprecated
        // tag.
        if (sSeriesTypeTag.getName().equals(name))
            return sSeriesTypeTag;
       
        // only perform if older
        if ( XMLContext.getCurrentContext().getTagVersion() < 3000 ) {
            if (sColorTag.getName().equals(name))
                return sColorTag;
		
            if (sLineTag.getName().equals(name))
                return sLineTag;
		
            if (sVisibleTag.getName().equals(name))
                return sVisibleTag;
		
            if (sSymbolVisibleTag.getName().equals(name))
                return sSymbolVisibleTag;
		
            if (sSymbolTag.getName().equals(name))
                return sSymbolTag;
		
            if (sSizeTag.getName().equals(name))
                return sSizeTag;
		
            if (sAxisIndexTag.getName().equals(name))
                return sAxisIndexTag;
		
            if (sPieSliceTag.getName().equals(name))
                return sPieSliceTag;
		
            if (sDeprecatedFillTag.getName().equals(name))
                return sDeprecatedFillTag;
		
            if (sSymbolColorTag.getName().equals(name))
                return sSymbolColorTag;

            if (sOutlineTag.getName().equals(name))
                return sOutlineTag;
		
            if (sOutlineSizeTag.getName().equals(name))
                return sOutlineSizeTag;
        }
		
		return null;
    }

	/**
	 *  Handle deprecated series format items
	 */
    public String resolveNameForTag(XMLTag nameTag, Object value) {
        // Each deprecated value is written into its current property, and the method always
        // returns null.
        if (nameTag == sSeriesTypeTag) {
        	// convert series type
        	String type = (String) value;
        	// A string that is not one of the five known names leaves the series type unchanged.
        	IHasSeriesType.SeriesType newType = null;
        	if ("bar".equals(type))
        		newType = IHasSeriesType.SeriesType.Bar;
        	else if ("line".equals(type))
        		newType = IHasSeriesType.SeriesType.Line;
        	else if ("area".equals(type))
        		newType = IHasSeriesType.SeriesType.Area;
        	else if ("stackingBar".equals(type))
        		newType = IHasSeriesType.SeriesType.StackedBar;
        	else if ("stackingArea".equals(type))
        		newType = IHasSeriesType.SeriesType.StackedArea;
        		
        	if (newType != null)
        		set(convert(IHasSeriesType.seriesType), newType);
        } else if (nameTag == sColorTag)			// remap to series paint
        	set(convert(QGeneralSeriesFormat.seriesPaint),(SubxPaint)value);
        else if (nameTag == sLineTag) {
        	Line line = (Line)value;
        	set(convert(IHasLine.lineColor),line.getColor());
        	set(convert(IHasLine.linePattern),line.getLinePattern());
        	set(convert(IHasLine.lineThickness),line.getLineThickness());
        } else if (nameTag == sVisibleTag)			// remap to visible property
        	set(convert(QGeneralSeriesFormat.visible),(Boolean)value);
        else if (nameTag == sSymbolVisibleTag) {		// set symbol to none if false
        	// Only a false value has an effect, replacing the symbol with the None symbol; true
        	// keeps whatever symbol is present.
        	if (((Boolean)value) == false)
        		set(convert(QPointSeriesFormat.chartSymbol),new ChartSymbol.None());
        } else if (nameTag == sSymbolTag)				// remap to symbol prop
        	set(convert(QPointSeriesFormat.chartSymbol),(QChartSymbol)((XProperty)QPointSeriesFormat.chartSymbol).cast(value));
        else if (nameTag == sSizeTag)
        	set(convert(QPointSeriesFormat.chartSymbolSize),(Integer)((XProperty)QPointSeriesFormat.chartSymbolSize).cast(value));
        else if (nameTag == sDeprecatedFillTag) {
        	// The stored pattern number is used as an index into FillPattern's declared order.
        	FillPattern pattern = FillPattern.values()[((Fill)value).getPattern()];
        	set(convert(IHasFillPattern.fillPattern),pattern);
        } else if (nameTag == sPieSliceTag)
        	set(convert(QPieSeriesFormat.pieSliceExploded),(Boolean)((XProperty)QPieSeriesFormat.pieSliceExploded).cast(value));
        else if (nameTag == sAxisIndexTag)
        	set(convert(QGeneralSeriesFormat.axisIndex),(Integer)((XProperty)QGeneralSeriesFormat.axisIndex).cast(value));
        else if (nameTag == sSymbolColorTag)
        	set(convert(QPointSeriesFormat.symbolPaint),(SubxPaint)value);
        else if (nameTag == sOutlineTag)
        	set(convert(QGeneralSeriesFormat.outlineColor),(Color)value);
        else if (nameTag == sOutlineSizeTag)
        	set(convert(QGeneralSeriesFormat.outlineThickness),(Integer)value);
		
        return null;
    }

    @Override
    public boolean canModify()
    {
    	// Without an owning chart there is nothing to check, so modification is allowed.
    	if (chart != null)
    	{
    		if (!IHasChart.cCanEditChart.checkPermission(chart, null))
    			return false;
    	}
    	return true;
    }


    /**
     * Clone the SeriesState, including its point formats.
     */
    @Override
    public SeriesState clone()
    {
    	// begin and end bracket the clone in try/finally, so the chart lookup and any nested
    	// clones share one context and the context is always closed.
    	XCloneContext.cInstance.begin();
    	try {
        	SeriesState clone = (SeriesState)XCloneContext.cInstance.clone(this, (SeriesState)super.clone_2());
            // Points the clone at the cloned counterpart of the chart within this context. The
            // point-format map is then cloned and stored on the copy, so it does not hold the same
            // map instance as the original.
            clone.chart = (IHasChart)XCloneContext.cInstance.getCloned(chart, false);

            // clone the point formats
            clone.set(sPointFormatsProperty,getPointFormats().clone());
        	return clone;
    	} finally {
    		XCloneContext.cInstance.end();
    	}
    }
    
    @Override
    public <V>V get(XAnonymousProperty<V> property, int point)
    {
    	V result;
    	// A point override wins only when it defines the property (non-null); for example, with a
    	// blue override on point 3 and a red series paint, point 3 reads blue and every other
    	// point reads red.
    	if (point != -1) {
    		PointFormat pointFormat = getPointFormats().get(point);
    		if (pointFormat != null)
    		{
    			result = pointFormat.get(property);			// returns null for undefined properties
    			if (result != null)
    				return result;
    		}
    	}
    	return get(property);
    }
    
    @Override
    public <V>void set(XAnonymousProperty<V> property, V value, int point)
    {
        Map<Integer,PointFormat> pointFormats = getPointFormats();
        // Point -1 means the whole series: each point's override of this property is removed so
        // that the new series value shows through everywhere.
        if (point == -1) {
        	// clear properties and send out notification
        	for (PointFormat format: pointFormats.values()) {
        		if (format.get(property) != null)
        			format.set(property, null);
        	}
    		set(property,value);
            return;
        }
        PointFormat pointFormat = pointFormats.get(point);
        // Comparisons are made against the series-level value, not the point's current override.
        V oldValue = get(property);
        if (pointFormat == null) {
        	// With no override yet, setting null or a value equal to the series value changes
        	// nothing, so no empty format is created.
        	if (value == null || value.equals(oldValue))
                    return;
        	pointFormat = new PointFormat();
            pointFormats.put(point, pointFormat);
        } else {
        	// A value equal to the series value would be redundant, so the existing override is
        	// removed instead. For example, with red series paint and a blue override on point 3,
        	// setting red on point 3 removes blue and notifies blue to null; if no override of
        	// this property existed, nothing happens.
        	if (value != null && value.equals(oldValue)) {
        		oldValue = pointFormat.get(property);
        		if (oldValue == null)
        			return;
        		value = null;
        	}
        }
        pointFormat.set(property, value);
        // Listeners hear about point changes directly, since the change happens inside a
        // PointFormat rather than through this object's own properties.
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) 
            listener.propertyDidChange(this, property, oldValue, value);
        // Dropping formats left with no properties keeps hasPointFormats accurate.
        if (pointFormat.getPropertyCount() == 0)
        	pointFormats.remove(point); // Removes the empty point format.
    }
    
    @Override
    public boolean hasPointFormats() {
    	// May store an empty map on first use through getPointFormats.
    	return ! getPointFormats().isEmpty();
    }
    
    @Override
    public void clearPointFormats() {
        if (hasPointFormats()) {
            XAnonymousProperty<SubxPaint> dummyProperty = XAnonymousProperty.cFactory.getAnalog(ISeriesFormat.seriesPaint);
            // The series paint serves only as a carrier. Its old and new values are the same, so
            // listeners get one change notice for the whole clear instead of one per removed
            // override.
            SubxPaint value = get(dummyProperty);

            // do clearing and send out single property change to trigger any listener
            getPointFormats().clear();
            for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
                listener.propertyDidChange(this, dummyProperty, value, value);
        }
    }

    public void willReadXML() {
    }

    public void didReadXML() {
        // Defaults are filled in before the legacy colors are moved into paint properties.
        setDefaultsForNullProperties();
        convertLegacyProperties(this);
    }
    
    private void setDefaultsForNullProperties() {
    	// Files older than 4160 may lack line thickness and symbol size, so they get 1 and 8;
    	// files older than 4150 also fall into this branch.
    	if ( XMLContext.getCurrentContext().getTagVersion() < 4160) {
            XAnonymousProperty<Integer> thicknessProp = convert(IHasLine.lineThickness);
            Integer thickness = get(thicknessProp);
            if (thickness == null)
                set(thicknessProp, 1);
            
            XAnonymousProperty<Integer> symbolSizeProp = convert(QPointSeriesFormat.chartSymbolSize);
            Integer size = get(symbolSizeProp);
            if (size == null)
                set(symbolSizeProp, 8);
    	}
    	
        // Files older than 4150 get a black outline when none is stored.
        if ( XMLContext.getCurrentContext().getTagVersion() < 4150)
        {
           XAnonymousProperty<Color> property = convert(IHasSeriesOutlineProperties.outlineColor);
           Color outlineColor = get(property);
           if (outlineColor == null)
           {
              set(property, Color.black);
           }
      }
    }

    @Override
    public AbstractHasAnonymousProperties clone_2() {
        // Sends the superclass clone path through this class's clone, so point formats and the
        // chart reference are handled there as well.
        return clone();
    }

}
