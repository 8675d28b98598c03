/*
 * Maps context keys from UI areas to help topic titles, using a static table filled once when the
 * class loads. Some keys have public constants and others are literals, so callers must pass these
 * exact, case-sensitive strings. getHelpContext is a plain lookup. getUniqueContentsEntries
 * gathers the distinct titles for a contents list.
 */
package com.sytalin.ui.iapi.help;

import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContextHelpTranslation {

	/**
	 * These values are the keys the table is filled with, so changing one changes the string that
	 * lookups must pass.
	 */
	public static final String cFunctions = "Functions";
	public static final String cPageSetup = "Page Setup";
	public static final String cPageSetupHeader = "Page Setup Header";
	public static final String cPageSetupMargins = "Page Setup Margins";
	public static final String cExportExcel = "Export to Excel";
	public static final String cExportCSV= "Export to CSV";
	public static final String cExportHTML = "Export to HTML";
	public static final String cDataLink = "DataLink";
	public static final String cImport2D = "Import 2D";
	public static final String cImport3D = "Import 3D";
	public static final String cConditionalFormat = "Conditional Format";
	public static final String cConstrainedInput = "Constrained Input";
	
	/**
	 * Filled by the static block below. It is protected and not final, so subclasses can add to it
	 * or replace it. HashMap is not synchronized.
	 */
	protected static HashMap<String,String> cHelpEntries = new HashMap<String,String>();

	static {
		cHelpEntries.put("Category", "Using Categories");
		cHelpEntries.put("Item", "Using Items");
		cHelpEntries.put("Cell", "Entering Data");
		cHelpEntries.put("Formula Table", "Working with Formulas");
		cHelpEntries.put("Formula Edit", "Using the Formula Editor");
		// Two keys share one title here. With 23 entries, the unique-entries method therefore
		// returns 22 titles.
		cHelpEntries.put("Model Browser","Using the Model Browser");
		cHelpEntries.put("Model Browser Comment","Using the Model Browser");
		cHelpEntries.put("Canvas", "Manipulating Objects on the Presentation Canvas");
		cHelpEntries.put("CanvasInteraction", "Interacting with Canvas Views and Charts");
		cHelpEntries.put("CanvasChart", "Interacting with a Canvas Chart View");
		cHelpEntries.put(cFunctions, "Using Functions");
		cHelpEntries.put(cPageSetup, "Changing Printing Options");
		cHelpEntries.put(cPageSetupHeader, "Using Headers and Footers");
		cHelpEntries.put(cPageSetupMargins, "Setting Page Margins");
		cHelpEntries.put(cExportExcel, "Exporting to a Microsoft Excel\u00AE Document (.xls)");
		cHelpEntries.put(cExportCSV, "Exporting to a Delimited Text File (.CSV)");
		cHelpEntries.put(cExportHTML, "Exporting to a Web (.html) Document");
		cHelpEntries.put(cDataLink, "DataLink Introduction");
		cHelpEntries.put(cImport2D, "Configuring Two Dimensional Links");
		cHelpEntries.put(cImport3D, "Configuring Multi Dimensional Links");
		cHelpEntries.put("CustomNumberFormat", "Creating Custom Number Formats");
		cHelpEntries.put(cConditionalFormat, "Using Conditional Formatting");
		cHelpEntries.put(cConstrainedInput, "Constrained Input");
	}

	/**
	 * Returns a list of all map entry values.
	 */
	public static List<String> getUniqueContentsEntries(){
		// The list gets one entry per topic, even when a topic is reached from two keys. The
		// order follows HashMap iteration and is not fixed.
		List<String> help = new ArrayList<String>();
		Iterator<String> iter = cHelpEntries.values().iterator();
		while(iter.hasNext()){
			String entry = iter.next();
			// List.contains is a linear scan, so the loop grows quadratically with the number of
			// titles. That cost is small for a table of this size.
			if(!help.contains(entry)){
				help.add(entry);
			}
		}
		return help;
	}

	/**
	 * Returns the help context for the passed context key.
	 */
	public String getHelpContext(String key) {
		// Although this is an instance method, it reads the shared static table. An unknown key
		// returns null, and so does a null key, because HashMap accepts null keys.
		return cHelpEntries.get(key);
	}

	public AbstractSwingContextAction<Void> getAction(String key){
		return null;
	}
}
