/*
 * Keeps a single shared registry mapping three export IDs (Excel, HTML and delimited text) to
 * factories for their ExportProperties classes. The map is filled once in the private constructor
 * and not changed afterwards. Lookups go by ID, or in reverse by asking each factory whether it
 * created a given object.
 */
package com.sytalin.core.iapi.file;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * This registry provides the various export options available for export to other file formats
 */
public class ExportPropertiesFactoryRegistry implements IFactoryRegistry<ExportProperties> {
    
    public static final String cExcelExport       = "excelExportProperties";
    public static final String cHTMLExport        = "htmlExportProperties";
    public static final String cDelimitedText     = "delimitedTextExportProperties";
    
    /**
     * The map field initializer runs before this body, so the map already exists when the three
     * factories are added.
     */
    private ExportPropertiesFactoryRegistry() {
        map.put(cExcelExport, new GenericFactory<ExportProperties>(cExcelExport, ExportProperties.ExcelExportProperties.class));
        map.put(cHTMLExport, new GenericFactory<ExportProperties>(cHTMLExport, ExportProperties.HTMLExportProperties.class));
        map.put(cDelimitedText, new GenericFactory<ExportProperties>(cDelimitedText, ExportProperties.CSVExportProperties.class));
    }
    
    private Map<String, IFactory<ExportProperties>> map = new HashMap<String, IFactory<ExportProperties>>();

    /**
     * Created eagerly when the class is initialized, and returned by instance().
     */
    private static final ExportPropertiesFactoryRegistry sInstance = new ExportPropertiesFactoryRegistry();
    
	public static ExportPropertiesFactoryRegistry instance() {
		return sInstance;
	}
	
    public List<IFactory<? extends ExportProperties>> getFactories() {
        // Returns a new list copied from the map values, so changing it does not affect the
        // registry.
        return new ArrayList<IFactory<? extends ExportProperties>>(map.values());
    }

    public Set<String> getFactoryIds() {
        // Returns the map's live key view rather than a copy.
        return map.keySet();
    }

    public IFactory<? extends ExportProperties> getFactory(Object obj) {
        // HashMap iteration order is unspecified, so if several factories claim the object, any
        // one of them may be returned. Returns null if none claims it.
        for (IFactory<? extends ExportProperties> factory : map.values()) {
            if (factory.created(obj)) {
                return factory;
            }
        }
        return null;
    }
    
    public String getFactoryId(Object obj) {
        // Same reverse lookup as getFactory(Object), but returns the ID; null when no factory
        // created the object.
        for (Map.Entry<String, IFactory<ExportProperties>> entry : map.entrySet()) {
            if (entry.getValue().created(obj)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public IFactory<? extends ExportProperties> getFactory(String id) {
        // Returns null for an unknown ID.
        return map.get(id);
    }

    public String getRegistryName() {
        return "com.sytalin.core.ExportPropertiesFactories";
    }

    public Class<ExportProperties> getProducedType() {
        return ExportProperties.class;
    }

}
