/*
 * Registers an XML tag-to-class factory for each entry of a class-mapping properties file, so that
 * tagged XML elements can be built into IXMLable objects. load() names the properties resource,
 * and addMappings turns each key (a tag) and value (a class name) into a GenericFactory registered
 * under that tag. Class names are resolved by exact string comparison against a fixed list, not by
 * reflection, and several listed names resolve to a class with a different name.
 */
package com.sytalin.core.internal;

import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.internal.view.CustomDocumentView;
import com.sytalin.core.internal.view.browser.TreeFolder;
import com.sytalin.core.internal.view.browser.ViewNode;
import com.sytalin.core.internal.view.filter.ExpressionFilter;
import com.sytalin.core.internal.view.filter.HideEmptyFilter;
import com.sytalin.core.internal.view.filter.PickFilter;
import com.sytalin.core.internal.view.filter.TopTenFilter;
import com.sytalin.core.internal.view.spreadsheet.ModelingMatrixDocumentView;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader;

import java.util.Iterator;
import java.util.Properties;

public class OpaqueObjectLoader extends AbstractOpaqueObjectLoader {

	@Override
	public void load() {
		// Loading is handed to the inherited loadXMLClassMapping with this classpath-style
		// resource path.
		loadXMLClassMapping("com/sytalin/core/internal/classmapping.properties");
	}

	@Override @SuppressWarnings("unchecked")
	protected void addMappings(Properties aProperties) {
		// Keys and values are cast to String, so every entry must be a string pair. A Properties
		// key set has no fixed iteration order, so the order of registration is not fixed either.
		Iterator iter = aProperties.keySet().iterator();
		while(iter.hasNext()) {
			String tag = (String) iter.next();
			String mappedClass = (String) aProperties.get(tag);
			Class<? extends IXMLable> cls = mapClass(mappedClass);
			if (cls != null) {
				// The factory receives both the resolved class and the tag it is registered under.
				registerFactory(tag, (IFactory) new GenericFactory((Class) cls, tag));
			} else {
				// An unmapped name is logged as severe and only that tag is skipped; the remaining
				// entries still register.
				Logger.getLogger("com.dornelix.general.core.iapi.xml.AbstractOpaqueObjectLoader")
						.log(Level.cSevere, "Unable to map tag " + tag + " to class " + mappedClass);
			}

		}
	}

	@SuppressWarnings("deprecation")
	private Class<? extends IXMLable> mapClass(String	aClassName) {
		// A tag with no value arrives here as null and is treated as unmapped.
		if (aClassName == null) {
			return null;
		}
		if (aClassName.equals("com.sytalin.core.iapi.file.ExportProperties")) {
			return ExportProperties.class;
		}
		if (aClassName.equals("com.sytalin.core.iapi.file.ExportProperties$CSVExportProperties")) {
			return ExportProperties.CSVExportProperties.class;
		}
		if (aClassName.equals("com.sytalin.core.iapi.file.ExportProperties$ExcelExportProperties")) {
			return ExportProperties.ExcelExportProperties.class;
		}
		if (aClassName.equals("com.sytalin.core.iapi.file.ExportProperties$HTMLExportProperties")) {
			return ExportProperties.HTMLExportProperties.class;
		}
		// Here, and for the spreadsheet and print-group names below, the name in the file differs
		// from the class returned. For example, a value ending in DocumentViewObject yields
		// ViewNode.
		if (aClassName.equals("com.sytalin.core.internal.view.browser.DocumentViewObject")) {
			return ViewNode.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.spreadsheet.SpreadsheetDocumentView")) {
			return ModelingMatrixDocumentView.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.browser.FolderPrintGroup")) {
			return TreeFolder.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.filter.ExpressionFilter")) {
			return ExpressionFilter.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.filter.PickFilter")) {
			return PickFilter.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.filter.TopTenFilter")) {
			return TopTenFilter.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.filter.HideEmptyFilter")) {
			return HideEmptyFilter.class;
		}
		if (aClassName.equals("com.sytalin.core.internal.view.CustomDocumentView")) {
			return CustomDocumentView.class;
		}		
		// Any name not in the list maps to null, including one that differs only in spelling or
		// case.
		return null;
	}
}
