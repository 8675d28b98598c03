package com.sytalin.chartgrid.core.legacy;

import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chartgrid.core.legacy.xml.ChartLinePointAdapter;
import com.sytalin.chartgrid.core.legacy.xml.ChartViewAdapter;
import com.sytalin.chartgrid.core.legacy.xml.JComponentWrapperAdapter;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader;

import java.security.AccessController;
import java.util.Iterator;
import java.util.Properties;

/**
 * The loader for the Opaque Object.
 */
public class OpaqueObjectLoader extends AbstractOpaqueObjectLoader
{
    public void load()
    {
	// The resource is a properties file mapping XML tag names to class names.
	loadXMLClassMapping("com/sytalin/chartgrid/core/legacy/classmapping.properties");
    }

    /** add the mappings to the loader 
     * @param classMappingProperties the class mapping properties where the key 
     * is the XML expression and the value is the corresponding class
     */
    @SuppressWarnings("unchecked")
    protected void addMappings(Properties classMappingProperties)
    {
        // The logger is created only when the first mapping fails.
        Logger log = null;
        Iterator<Object> iterator = classMappingProperties.keySet().iterator();
        while (iterator.hasNext()) {
            // since the File is created by the class we can safely cast
            String tag = (String) iterator.next();
            String className = (String) classMappingProperties.get(tag);
            // try to resolve the className
            Class<? extends IXMLable> clazz = this.mapClass(className);
            if (clazz != null) {
                // Each resolved tag gets its own factory, built from the class and the tag name.
                registerFactory(tag, (IFactory) new GenericFactory(
                                clazz, tag));
            } else {
                // strange: resolving failed
                // but a missing mapping for a chartviewadapter is not a surprise :-)
                if (!className.equals("com.sytalin.chart.core.internal.xml.ChartViewAdapter")) {
                    if (log == null) {
                      log = Logger.getLogger(AbstractOpaqueObjectLoader.class.getName());
                    }
                    log.log(Level.cSevere, "Unable to map tag "+ tag +" to class " +className);
                }
            }
        }
    }

    /**
     * Use the given String to resolve to a class The className is in String form
     * because old saved files may have a mapping that still
     * has chart clazzes mapped to Chart specific clazzes
     *
     * @param className the name of the class to be mapped
     * @returns a class object based on the string in the mapping file
     */
    @SuppressWarnings("unchecked")
    private Class<? extends IXMLable> mapClass(String className)
    {
        if (className == null)
        {
            return null;
        }
        // Names coming from old files still use the old packages. Each listed name maps to the
        // class now used for it.
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Box"))
        {
            return ChartSymbol.Box.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Circle"))
        {
            return ChartSymbol.Circle.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Cross"))
        {
            return ChartSymbol.Cross.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Dot"))
        {
            return ChartSymbol.Dot.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$HorizontalLine"))
        {
            return ChartSymbol.HorizontalLine.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$None"))
        {
            return ChartSymbol.None.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Diamond"))
        {
            return ChartSymbol.Diamond.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Triangle"))
        {
            return ChartSymbol.Triangle.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Square"))
        {
            return ChartSymbol.Square.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$Star"))
        {
            return ChartSymbol.Star.class;
        }
        if (className.equals("com.sytalin.chart.core.iapi.ChartSymbol$VerticalLine"))
        {
            return ChartSymbol.VerticalLine.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.xml.ChartLinePointAdapter$AxisLabelLinePoint"))
        {
            return ChartLinePointAdapter.AxisLabelLinePoint.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.xml.ChartLinePointAdapter$ChartLegendLinePoint"))
        {
            return ChartLinePointAdapter.ChartLegendLinePoint.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.xml.ChartLinePointAdapter$SeriesPointLinePoint"))
        {
            return ChartLinePointAdapter.SeriesPointLinePoint.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.ChartCanvasDocumentView"))
        {
            return (Class<? extends IXMLable>) (Class) ChartCanvasDocumentView.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.xml.JComponentWrapperAdapter"))
        {
            return (Class<? extends IXMLable>) (Class) JComponentWrapperAdapter.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.xml.JComponentWrapperAdapter$ChartHolderAdapter"))
        {
            return JComponentWrapperAdapter.ChartHolderAdapter.class;
        }
        if (className.equals("com.sytalin.chart.core.internal.xml.JComponentWrapperAdapter$ChartLegendAdapter"))
        {
            return JComponentWrapperAdapter.ChartLegendAdapter.class;
        }
        // ChartViewAdapter maps only when the system property is exactly "false". If the property
        // is absent or has any other value, the result is null. The property is read through
        // AccessController.doPrivileged.
        if ((className.equals("com.sytalin.chart.core.internal.xml.ChartViewAdapter"))
            && ("false".equals(AccessController.doPrivileged(Priv.getSystemProperty("com.sytalin.canvas.core.Readv2ChartsAsCanvas")))))
        {
            return (Class<? extends IXMLable>) (Class) ChartViewAdapter.class;
        }
        // for any other class we return null so that the loader may
        // either complain or continue deserializing
        return null;
    }
}
