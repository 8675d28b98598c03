/*
 * Holds the settings for exporting a model document's views to HTML or MHT, Excel, or delimited
 * text, and runs the export with them. Two factory methods map a numeric type code to one of three
 * nested subclasses, built either from a document and its current view or from a string-keyed
 * property map. Each subclass decides which views qualify, sets up a file chooser's filters and
 * writes the chosen views in exportToFile. The shared state is a list of exportable views, rebuilt
 * from the document, and a list of selected view full names; doExport turns those names back into
 * views when it runs. Settings also round-trip through XML tags: each subclass appends its tags to
 * the base list and passes unknown tags up to the base class.
 */
package com.sytalin.core.iapi.file;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.export.QFileExporter;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.Globals;
import com.sytalin.core.iapi.file.filter.DataFileFilter;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.internal.file.PoiExcelWriter;
import com.sytalin.core.internal.view.spreadsheet.SpreadsheetDelimitedTextWriter;
import com.sytalin.engine.api.QFormula;
import com.dornelix.general.core.api.SubxHandledException;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Abstract because exportToFile, which doExport calls, has no body here and comes from each
 * subclass; this base class supplies view selection and the type and views tags.
 */
public abstract class ExportProperties implements QFileExporter, IXMLable {

	public static final com.dornelix.general.core.api.factory.IFactoryRegistry<com.sytalin.core.iapi.file.ExportProperties>
		cRegistry = com.sytalin.core.iapi.file.ExportPropertiesFactoryRegistry.instance();
	
	/**
	 * Type codes are stored in type, passed to each view's canExport, persisted by the type tag
	 * and switched on by both factories; HTML and MHT share one subclass.
	 */
	public static final int cExportHTML = 0;
	public static final int cExportExcel = 1;
	public static final int cExportCSV = 2;
	public static final int cExportMHT = 3;
	
	/**
	 * Read once at class load through a privileged system property lookup that defaults to true;
	 * when it is false, ExcelExportProperties.isIncludeFormulas reports false whatever its own
	 * flag says.
	 */
	public static final boolean
		cExportExcelFormulas =
			java.security.AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.core.file.ExcelExportProperties.ExportFormulas", true)).booleanValue();
	
	/**
	 * Same privileged lookup, default true; it seeds openInBrowser for HTML (never on OS X) and
	 * openExcelAfterExport for Excel (Windows only).
	 */
	public static final boolean
		cOpenExportedFile =
			java.security.AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.core.file.ExportProperties.OpenExportedFile", true)).booleanValue();
	
	/**
	 * Starting value of type until a constructor sets one; neither factory handles it, and
	 * getExportTitle gives the fallback message for it.
	 */
	public static final int cGeneric = -1;
	
	
	/**
	 * Visible views that pass isExportable for this type, rebuilt by refreshFromDocument;
	 * getExportableViews hands out this same list.
	 */
	protected java.util.ArrayList<QDocumentView> exportableViews;
	/**
	 * Full names of the selected views; names, not view objects, are persisted, and
	 * getViewsToExport resolves them against the document.
	 */
	public java.util.ArrayList<String> exportViews;
	/**
	 * Each subclass's setupExportFileChooser preselects this; doExport writes to its own file
	 * argument, not to this field.
	 */
	public File file = null;
	/**
	 * Taken from the document name, or for HTML from the title property; HTML persists it under
	 * the title tag.
	 */
	public String modelName;
	public int result;
	
	public int type = cGeneric;
	
	/**
	 * This function builds ExportProperties for type described by
	 * the type variable.  It does not check whether the document is
	 * valid for the export options.
	 */
	public static ExportProperties createExportProperties(QModelDocument document, QDocumentView view, int type) {
		// Unknown codes, cGeneric included, reach the null return below, so the result needs a
		// null check. Example: cExportMHT builds an HTMLExportProperties whose exportMHT becomes
		// true.
		switch (type) {
			case cExportExcel:
				return new ExcelExportProperties(document, view);
			case cExportHTML:
			case cExportMHT:
				return new HTMLExportProperties(document, view, type);
			case cExportCSV:
				return new CSVExportProperties(document, view);
			default:
		}
		return null;
	}
	
	/**
	 * This function builds ExportProperties from serialized type.
	 * It does not check whether the document is valid for the export
	 * options (relies on the serialized definition).
	 */
	public static ExportProperties createExportPropertiesFromHashtable(
		Map<String,Object> props,
		QModelDocument doc)
	{
		// The type must be stored as an Integer; a missing key or an unknown code ends in the
		// RuntimeException below instead of a null return.
		Integer typeObj = (Integer) props.get("type");
		if (typeObj != null) {
			int type = typeObj.intValue();
			switch (type) {
			case cExportExcel :
				return new ExcelExportProperties(props, doc);
			case cExportCSV :
				return new CSVExportProperties(props, doc);
			case cExportHTML :
			case cExportMHT :
				return new HTMLExportProperties(props, doc);
			}
		}
		
		throw new RuntimeException("Could not resolve type of export from the properties.");
	}
	
	/**
	 * With no document, both lists start empty, nothing is refreshed and the type is HTML.
	 */
	public ExportProperties() {
		this(null, null, cExportHTML);
	}
	
	/**
	 * type is assigned before refreshFromDocument because isExportable passes it to canExport, and
	 * the lists are created first because the refresh clears and fills them. The refresh runs
	 * inside this constructor, so a subclass's isExportable override already applies, before that
	 * subclass's field initializers run.
	 */
	public ExportProperties(QModelDocument document, QDocumentView view, int type) {
		this.type = type;
		this.exportableViews = new java.util.ArrayList<QDocumentView>();
		this.exportViews = new java.util.ArrayList<String>();
		if (document != null) {
			this.modelName = document.getName();
			refreshFromDocument(document, view);
		}
	}
	
	/**
	 * The file last exported to, or null.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Picks a localized title by type; HTML and MHT share one message, and any other code, such as
	 * cGeneric, gets the fallback.
	 */
	public String getExportTitle() {
		switch (type) {
			case cExportHTML:
			case cExportMHT:
				return Messages.getString("ExportProperties2");
			case cExportExcel:
				return Messages.getString("ExportProperties3");
			case cExportCSV:
				return Messages.getString("ExportProperties4");
			default:
				return Messages.getString("ExportProperties5");
		}
	}
	
	/**
	 * Works in three passes: rebuild exportableViews from the document's views, drop each selected
	 * name that no longer matches an exportable view's full name, then pick a default if the
	 * selection is empty.
	 */
	public void refreshFromDocument(QModelDocument document, QDocumentView currentView) {
		exportableViews.clear();
		Iterator<QDocumentView> viewIterator = document.getViews().iterator();
		while (viewIterator.hasNext()) {
			QDocumentView view = viewIterator.next();
			if (this.isExportable(view)) exportableViews.add(view);
		}
		
		// Removal goes through the iterator so the list can shrink while it is walked. Example:
		// selected [A, B] and exportable now [B, C] leaves [B].
		Iterator<String> exportIterator = exportViews.iterator();
		while (exportIterator.hasNext()) {
			String exportName = exportIterator.next();
			Iterator<QDocumentView> eViewsIterator = exportableViews.iterator();
			boolean found = false;
			while (eViewsIterator.hasNext()) {
				if (eViewsIterator.next().getFullName().equals(exportName)) {
					found = true;
					break;
				}
			}
			if (!found) exportIterator.remove();
		}
		
		// The default prefers the current view when it is exportable, else the first exportable
		// view; if no view is exportable the selection stays empty.
		if (exportViews.size() == 0) {
			if (currentView != null && isExportable(currentView)) {
				exportViews.add(currentView.getFullName());
			} else if (exportableViews.size() > 0) {
				exportViews.add(exportableViews.get(0).getFullName());
			}
		}
	}
	
	/**
	 * Casts each view to QInternalDocumentView, so any view passed here must implement it; hidden
	 * views never qualify. The CSV and Excel subclasses narrow this further.
	 */
	public boolean isExportable(QDocumentView view) {
		if ( ((QInternalDocumentView)view).canExport(this.type)  &&  !view.isHidden())
			return true;
		return false;
	}
	
	/**
	 * Fills only the selection: exportableViews stays empty and modelName unset until
	 * refreshFromDocument is called. If the map has no type key, type keeps cGeneric.
	 */
	public ExportProperties(
		Map<String,Object> props,
		QModelDocument document)
	{
		this.exportableViews = new java.util.ArrayList<QDocumentView>();
		this.exportViews = new java.util.ArrayList<String>();
		
		if (props != null) {
			Integer typeObj = (Integer) props.get("type");
			if (typeObj != null) {
				this.type = typeObj.intValue();
			}
			
			// The views entry must be present and hold strings; names the document cannot find are
			// dropped without notice.
			List<String> views = (java.util.List<String>) props.get("views");
			for (int i = 0; i < views.size(); ++i) {
				QDocumentView view = document.getViewNamed(views.get(i));
				if (view != null) exportViews.add(views.get(i));
			}
			// This checks the size of the stored list, so it throws only when that list is empty.
			if (views.size() == 0) throw new RuntimeException(Messages.getString("ExportProperties8"));
			
		}
	}
	
	/**
	 * The chooser would already be set up with a selected file, etc.
	 * Select the proper file filters.
	 */
	public JFileChooser setupExportFileChooser(JFileChooser chooser) {
		return null;
	}
	
	/**
	 * Resolves the selected names against the document at call time, then passes the views to the
	 * subclass's exportToFile.
	 */
	public void doExport(QModelDocument document, File file)
		throws IOException
	{
		exportToFile(
			document,
			getViewsToExport(document),
			file);
	}
	
	public List<QDocumentView> getViewsToExport(
		QModelDocument modelDocument)
	{
		// Keeps selection order and skips any name the document no longer resolves, so the result
		// may be empty.
		List<QDocumentView> list = new ArrayList<QDocumentView>();
		Iterator<String> iterator = exportViews.iterator();
		while (iterator.hasNext()) {
			String viewName = iterator.next();
			QDocumentView view = modelDocument.getViewNamed(viewName);
			if (view != null) {
				list.add(view);
			}
		}
		return list;
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller change this object.
	 */
	public java.util.List<QDocumentView> getExportableViews() {
		return this.exportableViews;
	}
	
	
	/**
	 * Covers both HTML and MHT: exportMHT, taken from the type code, picks the chooser filter, and
	 * the DHTML writer receives this object as its settings.
	 */
	static public class HTMLExportProperties
		extends com.sytalin.core.iapi.file.ExportProperties
		implements com.sytalin.core.api.export.QHTMLExporter
	{
		
		public com.dornelix.general.core.api.print.XPrintHeaderFooter header = null;
		/**
		 * Default heights, replaced by a height entry in a header or footer map or by the height
		 * tags.
		 */
		public int headerHeight = 72;
		public int footerHeight = 72;
		public com.dornelix.general.core.api.print.XPrintHeaderFooter footer = null;
		public Color backgroundColor = com.dornelix.general.core.iapi.util.HTMLUtilities.getColorFromColorString("#eeeeee");
		public boolean exportMHT = true;
		/**
		 * Off on OS X whatever the system property says.
		 */
		public boolean openInBrowser = cOpenExportedFile && !Platform.isOSX();
		
		public HTMLExportProperties() {
			this(null, null, cExportHTML);
		}
		public HTMLExportProperties(QModelDocument document, QDocumentView view, int type) {
			super(document, view, type);
			// Only cExportMHT turns exportMHT on; any other code gives plain HTML.
			this.exportMHT = type == cExportMHT;
		}
		
		@SuppressWarnings("unchecked")
		public HTMLExportProperties(
			Map<String,Object> props,
			QModelDocument doc)
		{
			// Header and footer maps are optional, and each one becomes a new SubxHeaderFooter
			// built by createHeaderFooter.
			super(props, doc);
			
			Map<String, Object> table;
			table = (Map<String,Object>) props.get("header");
			if (table != null) {
				this.header = createHeaderFooter(table, true);
			}
			
			table = (java.util.Map<String,Object>) props.get("footer");
			if (table != null) {
				this.footer = createHeaderFooter(table, false);
			}
			
			// Unlike the optional keys, background-color and title are assigned unconditionally,
			// so a missing key leaves null in place of the default color or the model name.
			this.backgroundColor = (Color) props.get("background-color");
			this.modelName = (String) props.get("title");
			this.exportMHT = type == cExportMHT;
			
			// A missing open-after-export gives false here, not the system-property default that
			// the other constructors use.
			Boolean openBrowserBool = (Boolean) props.get("open-after-export");
			if (openBrowserBool != null) {
				this.openInBrowser = openBrowserBool.booleanValue();
			}else{
				this.openInBrowser = false;
			}
			
		}
		
		/**
		 * Each of the left, center and right entries may be a styled document, which replaces that
		 * section, or a string, inserted at offset 0 with the default attributes; any other value
		 * leaves the section as created. A height entry must be an Integer and sets headerHeight
		 * or footerHeight according to the header flag, so this method also changes this object.
		 */
		private XPrintHeaderFooter createHeaderFooter(java.util.Map<String,Object> table, boolean header) {
			Object leftObj = table.get("left");
			Object centerObj = table.get("center");
			Object rightObj = table.get("right");
			XPrintHeaderFooter hf = new SubxHeaderFooter();
			
			if (leftObj instanceof SubxStyledDocument) {
				hf.setLeftDocument((SubxStyledDocument) leftObj);
			} else if (leftObj instanceof String) {
				insertString(hf.getLeftDocument(), (String) leftObj, hf.getDefaultAttributes());
			}
			
			if (centerObj instanceof SubxStyledDocument) {
				hf.setCenterDocument((SubxStyledDocument) centerObj);
			} else if (centerObj instanceof String) {
				insertString(hf.getCenterDocument(), (String) centerObj, hf.getDefaultAttributes());
			}
			
			if (rightObj instanceof SubxStyledDocument) {
				hf.setRightDocument((SubxStyledDocument) rightObj);
			} else if (rightObj instanceof String) {
				insertString(hf.getRightDocument(), (String) rightObj, hf.getDefaultAttributes());
			}
			
			if (table.get("height") != null) {
				if (header)
					this.headerHeight = ((Integer) table.get("height")).intValue();
				else
					this.footerHeight = ((Integer) table.get("height")).intValue();
			}
			return hf;
		}
		
		/**
		 * A BadLocationException is not thrown on but handed to SoftException.raise under a fixed
		 * category string.
		 */
		private void insertString(StyledDocument document, String string, AttributeSet set) {
			try {
				document.insertString(0, string, set);
			} catch (BadLocationException e) {
				SoftException.raise("com.sytalin.core.file.ExportProperties", e.getMessage(), e);
			}
		}
		
		/**
		 * Leaves the chooser with a single filter, MHT or HTML according to exportMHT, turns off
		 * the accept-all filter, allows only files and preselects the stored file, which may be
		 * null.
		 */
		public JFileChooser setupExportFileChooser(JFileChooser exportChooser) {
			FileFilter filter;
			if (exportMHT) {
				filter = new com.sytalin.core.iapi.file.filter.MHTFileFilter();
			} else {
				filter = new com.sytalin.core.iapi.file.filter.HTMLFileFilter();
			}
			
			// Clears earlier filters first, so a chooser reused for another export type does not
			// keep that type's filters.
			removeFileFilters(exportChooser);
			exportChooser.addChoosableFileFilter(filter);
			exportChooser.setAcceptAllFileFilterUsed(false);
			exportChooser.setFileFilter(filter);
			exportChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			exportChooser.setSelectedFile(file);
			return exportChooser;
		}
		
		public void exportToFile(
			QModelDocument document,
			List<QDocumentView> list,
			java.io.File file)
			throws java.io.IOException
		{
			// The file is opened only after the writer returns without throwing, and only when
			// openInBrowser is set.
			com.sytalin.core.internal.dhtml.DHTMLWriter.writeDHTML(
				file,
				document,
				list,
				this);
			if (openInBrowser) {
				com.dornelix.general.core.iapi.Opener.open(file.getAbsolutePath());
			}
		}
		
		public XPrintHeaderFooter getHeader() {
			return this.header;
		}
		public void setHeader(XPrintHeaderFooter header) {
			this.header = header;
		}
		public int getHeaderHeight() {
			return this.headerHeight;
		}
		public void setHeaderHeight(int headerHeight) {
			this.headerHeight = headerHeight;
		}
		public int getFooterHeight() {
			return this.footerHeight;
		}
		public void setFooterHeight(int footerHeight) {
			this.footerHeight = footerHeight;
		}
		public XPrintHeaderFooter getFooter() {
			return this.footer;
		}
		public void setFooter(XPrintHeaderFooter footer) {
			this.footer = footer;
		}
		public Color getBackgroundColor() {
			return this.backgroundColor;
		}
		public void setBackgroundColor(Color backgroundColor) {
			this.backgroundColor = backgroundColor;
		}
		public boolean isExportMHT() {
			return this.exportMHT;
		}
		public void setExportMHT(boolean exportMHT) {
			this.exportMHT = exportMHT;
		}
		
		public boolean isOpenInBrowser() {
			return this.openInBrowser;
		}
		public void setOpenInBrowser(boolean flag) {
			this.openInBrowser = flag;
		}
		
		
		// --- Properties Persistence ---
		
		
		public static XMLTag cTitleTag =
			new XMLStringTag("title");
		/**
		 * Header and footer are persisted as SubxHeaderFooter objects, while the title tag carries
		 * modelName.
		 */
		public static XMLTag cHeaderTag =
			XMLObjectTag.createObjectTag("header", SubxHeaderFooter.class);
		public static XMLTag cHeaderHeightTag =
			new XMLIntegerTag("header-height");
		public static XMLTag cFooterTag =
			XMLObjectTag.createObjectTag("footer", SubxHeaderFooter.class);
		public static XMLTag cFooterHeightTag =
			new XMLIntegerTag("footer-height");
		public static XMLTag cBackgroundTag =
			new XMLColorTag("background");
		
		/**
		 * Persists openInBrowser under the name open.
		 */
		public static XMLTag cOpenBrowserTag =
			new XMLBooleanTag("open", true);
		
		/**
		 * Appends to the base list, which starts with type and views, so the base tags always come
		 * first.
		 */
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = super.getXMLTags();
			list.add(cTitleTag);
			list.add(cHeaderTag);
			list.add(cHeaderHeightTag);
			list.add(cFooterTag);
			list.add(cFooterHeightTag);
			list.add(cBackgroundTag);
			list.add(cOpenBrowserTag);
			return list;
		}
		
		/**
		 * Tags are matched by identity with these static instances; any other tag goes to the base
		 * class, which throws InvalidTagException for tags it does not know either.
		 */
		public Object getXMLTagValue(XMLTag tag) {
			if (tag == cTitleTag) {
				return this.modelName;
			} else if (tag == cHeaderTag) {
				return this.header;
			} else if (tag == cHeaderHeightTag) {
				return IntegerCache.get(this.headerHeight);
			} else if (tag == cFooterTag) {
				return this.footer;
			} else if (tag == cFooterHeightTag) {
				return IntegerCache.get(this.footerHeight);
			} else if (tag == cBackgroundTag) {
				return this.backgroundColor;
			} else if (tag == cOpenBrowserTag) {
				return this.openInBrowser;
			}
			
			return super.getXMLTagValue(tag);
		}
		
		/**
		 * Each value must match its tag: Integer for heights, Boolean for open, Color for
		 * background. exportMHT has no tag and is not recomputed when the type tag is applied.
		 */
		public void setXMLTagValue(XMLTag tag, Object value) {
			
			if (tag == cTitleTag) {
				this.modelName = (String) value;
			} else if (tag == cHeaderTag) {
				this.header = (XPrintHeaderFooter) value;
			} else if (tag == cHeaderHeightTag) {
				this.headerHeight = ((Integer)value).intValue();
			} else if (tag == cFooterTag) {
				this.footer = (XPrintHeaderFooter) value;
			} else if (tag == cFooterHeightTag) {
				this.footerHeight = ((Integer)value).intValue();
			} else if (tag == cBackgroundTag) {
				this.backgroundColor = (Color) value;
			} else if (tag == cOpenBrowserTag) {
				this.openInBrowser = ((Boolean)value).booleanValue();
			} else {
				super.setXMLTagValue(tag, value);
			}
			
		}
		
	}
	
	
	/**
	 * Writes each selected matrix view's projection as delimited text into one file, with optional
	 * view-name and formula lines; only QMatrixView instances are exportable.
	 */
	static public class CSVExportProperties
		extends com.sytalin.core.iapi.file.ExportProperties
		implements com.sytalin.core.api.export.QDelimitedTextExporter
	{
		public boolean includeViewNames = false;
		public boolean includeFormulas = false;
		public boolean includeRowHeaders = true;
		public boolean includeColumnHeaders = true;
		public boolean fullPrecision = false;
		public char delimiter = ',';
		
		/**
		 * Defaults to US-ASCII; exportToFile opens its writer with this charset's name.
		 */
		protected java.nio.charset.Charset charset = cASCII;
		
		static public java.nio.charset.Charset cASCII = java.nio.charset.Charset.forName("US-ASCII");
		
		
		public CSVExportProperties() {
			this((QModelDocument) null, (QDocumentView) null);
		}
		
		public CSVExportProperties(QModelDocument document, QDocumentView view) {
			super(document, view, cExportCSV);
		}
		
		/**
		 * Each flag changes only when its key is present, so missing keys keep the field defaults.
		 * The charset is not read from the map.
		 */
		public CSVExportProperties(Map<String,Object> props, QModelDocument doc) {
			super(props, doc);

			Boolean includeNamesCSV = (Boolean) props.get("include-view-names");
			if (includeNamesCSV != null) this.includeViewNames = includeNamesCSV.booleanValue();
			Boolean includeFormulasCSV = (Boolean) props.get("include-formulas");
			if (includeFormulasCSV != null) this.includeFormulas = includeFormulasCSV.booleanValue();
			Boolean includeRowHeadersCSV = (Boolean) props.get("include-row-headers");
			if (includeRowHeadersCSV != null) this.includeRowHeaders = includeRowHeadersCSV.booleanValue();
			Boolean includeColumnHeadersCSV = (Boolean) props.get("include-column-headers");
			if (includeColumnHeadersCSV != null) this.includeColumnHeaders = includeColumnHeadersCSV.booleanValue();
			// Inverted: export-formatted-values true gives fullPrecision false, and false gives
			// true.
			Boolean exportFormatted = (Boolean) props.get("export-formatted-values");
			if (exportFormatted != null) this.fullPrecision = !exportFormatted.booleanValue();

			// Only the first character is used, and an empty string keeps the comma. Example: ";|"
			// gives ';'.
			String delimiterString = (String) props.get("delimiter");
			if (delimiterString != null && delimiterString.length() > 0)
				this.delimiter = delimiterString.charAt(0);
		}
		
		/**
		 * The chooser would already be set up with a selected file, etc.
		 * Select the proper file filters.
		 */
		public JFileChooser setupExportFileChooser(
			JFileChooser exportChooser)
		{
			// Offers only the data-file filter, turns off accept-all and preselects the stored
			// file.
			FileFilter filter = new DataFileFilter();
			
			removeFileFilters(exportChooser);
			exportChooser.addChoosableFileFilter(filter);
			exportChooser.setAcceptAllFileFilterUsed(false);
			exportChooser.setFileFilter(filter);
			exportChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
			exportChooser.setSelectedFile(file);
			return exportChooser;
		}
		
		/**
		 * Adds a QMatrixView check on top of the base test; the base constructor calls this during
		 * its refresh, so it must not depend on this subclass's fields.
		 */
		public boolean isExportable(QDocumentView view) {
			if (view instanceof QMatrixView && super.isExportable(view)) {
				return true;
			}
			return false;
		}
		
		/**
		 * An empty list throws before the file is opened, so no file is created or truncated. The
		 * PrintWriter opens with the charset's name, replaces any existing file contents, and is
		 * closed in the finally block.
		 */
		public void exportToFile(
			QModelDocument document,
			List<QDocumentView> list,
			File file)
			throws IOException
		{
			if (list.size() == 0) {
				throw new RuntimeException(Messages.getString("ExportProperties0"));
			}
			
			PrintWriter writer = null;
			Iterator<QDocumentView> iterator = list.iterator();
			writer = new PrintWriter(file, charset.name());
			try {
			while (iterator.hasNext()) {
				// Each listed view must be a QMatrixView or this cast fails.
				QMatrixView mdv = (QMatrixView) iterator.next();
				// A view without a projection writes no name and no table, and its formulas are
				// skipped as well, but the separator below still follows when more views remain.
				if (mdv.getProjection() != null) {
					if (this.includeViewNames) {
						writer.println(mdv.getFullName());
						writer.flush();
					}
					SpreadsheetDelimitedTextWriter csvWriter =
						new com.sytalin.core.internal.view.spreadsheet.SpreadsheetDelimitedTextWriter(
							writer,
							mdv.getProjection(),
							this.fullPrecision,
							this.includeRowHeaders,
							this.includeColumnHeaders,
							this.delimiter);
					csvWriter.write();
				}
				// Formulas are written only for modeling matrices, each after a line break, using
				// its string representation, so the last formula line has no line end of its own.
				if (this.includeFormulas && mdv.isModelingMatrix() && mdv.getProjection() != null) {
					Iterator<? extends QFormula> formulaIter = mdv.getProjection().getMatrix().getFormulae().iterator();
					while (formulaIter.hasNext()) {
						writer.println();
						QFormula formula = formulaIter.next();
						writer.print(formula.getStringRepresentation());
					}
				}
				// Two line breaks separate consecutive views, and nothing is added after the last
				// one.
				if (iterator.hasNext()) {
					writer.println();
					writer.println();
					writer.flush();
				}
			}
			} finally {
				writer.close();
			}
		}
		
		public boolean isIncludeViewNames() {
			return this.includeViewNames;
		}
		public void setIncludeViewNames(boolean includeViewNames) {
			this.includeViewNames = includeViewNames;
		}
		
		public boolean isIncludeFormulas() {
			return this.includeFormulas;
		}
		public void setIncludeFormulas(boolean includeFormulas) {
			this.includeFormulas = includeFormulas;
		}
		
		public boolean isIncludeRowHeaders() {
			return this.includeRowHeaders;
		}
		public void setIncludeRowHeaders(boolean includeRowHeaders) {
			this.includeRowHeaders = includeRowHeaders;
		}
		
		public boolean isIncludeColumnHeaders() {
			return this.includeColumnHeaders;
		}
		public void setIncludeColumnHeaders(boolean includeColumnHeaders) {
			this.includeColumnHeaders = includeColumnHeaders;
		}
		
		public boolean isFullPrecision() {
			return this.fullPrecision;
		}
		public void setFullPrecision(boolean fullPrecision) {
			this.fullPrecision = fullPrecision;
		}
		
		public char getDelimiter() {
			return this.delimiter;
		}
		public void setDelimiter(char delimiter) {
			this.delimiter = delimiter;
		}
		
		public java.nio.charset.Charset getCharset() {
			return charset;
		}
		public void setCharset(java.nio.charset.Charset charset) {
			this.charset = charset;
		}
		
		
		// --- Properties Persistence ---
		
		
		public static XMLTag cIncludeNamesTag =
			new XMLBooleanTag("include-names", false);
		public static XMLTag cIncludeFormulaTag =
			new XMLBooleanTag("include-formulas", false);
		public static XMLTag cIncludeRowHeaderTag =
			new XMLBooleanTag("include-row-headers", true);
		public static XMLTag cIncludeColumnHeaderTag =
			new XMLBooleanTag("include-column-headers", true);
		public static XMLTag cFullPrecisionTag =
			new XMLBooleanTag("full-precision", false);
		public static XMLTag cDelimiterTag =
			new XMLStringTag("delimiter");
		/**
		 * Private unlike the other tags, but getXMLTags still lists it, so the charset round-trips
		 * by name.
		 */
		private static XMLTag cCharsetTag =
			new XMLStringTag("charset");
		
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = super.getXMLTags();
			list.add(cIncludeNamesTag);
			list.add(cIncludeFormulaTag);
			list.add(cIncludeRowHeaderTag);
			list.add(cIncludeColumnHeaderTag);
			list.add(cFullPrecisionTag);
			list.add(cDelimiterTag);
			list.add(cCharsetTag);
			return list;
		}
		
		/**
		 * Booleans map to the shared Boolean constants, the delimiter to a one-character string
		 * and the charset to its canonical name.
		 */
		public Object getXMLTagValue(XMLTag tag) {
			if (tag == cIncludeNamesTag) {
				return this.includeViewNames ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cIncludeFormulaTag) {
				return this.includeFormulas ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cIncludeRowHeaderTag) {
				return this.includeRowHeaders ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cIncludeColumnHeaderTag) {
				return this.includeColumnHeaders ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cFullPrecisionTag) {
				return this.fullPrecision ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cDelimiterTag) {
				return Character.toString(this.delimiter);
			} else if (tag == cCharsetTag) {
				return this.charset.name();
			}
			
			return super.getXMLTagValue(tag);
		}
		
		/**
		 * The delimiter comes back as the first character of the stored string, so an empty string
		 * throws; Charset.forName throws for unknown or unsupported charset names.
		 */
		public void setXMLTagValue(XMLTag tag, Object value) {
			
			if (tag == cIncludeNamesTag) {
				this.includeViewNames = ((Boolean) value).booleanValue();
			} else if (tag == cIncludeFormulaTag) {
				this.includeFormulas = ((Boolean) value).booleanValue();
			} else if (tag == cIncludeRowHeaderTag) {
				this.includeRowHeaders = ((Boolean) value).booleanValue();
			} else if (tag == cIncludeColumnHeaderTag) {
				this.includeColumnHeaders = ((Boolean) value).booleanValue();
			} else if (tag == cFullPrecisionTag) {
				this.fullPrecision = ((Boolean) value).booleanValue();
			} else if (tag == cDelimiterTag) {
				this.delimiter = ((String) value).charAt(0);
			} else if (tag == cCharsetTag) {
				this.charset = java.nio.charset.Charset.forName((String) value);
			} else {
				super.setXMLTagValue(tag, value);
			}
			
		}
		
	}
	
	
	/**
	 * Hands the writing to PoiExcelWriter with this object as its settings; the setters keep
	 * includeFormulas and currentPageOnly from both being switched on at once.
	 */
	static public class ExcelExportProperties
		extends com.sytalin.core.iapi.file.ExportProperties
		implements com.sytalin.core.api.export.QExcelExporter
	{
		
		/**
		 * Read through isIncludeFormulas, which also requires cExportExcelFormulas.
		 */
		private boolean includeFormulas = false;
		public boolean mastersOnly = false;
		protected boolean currentPageOnly = false;
		/**
		 * Views that adapt to QModelingMatrixView, collected during construction; not persisted
		 * and not rebuilt by refreshFromDocument.
		 */
		public ArrayList<QDocumentView> matrixViews = new java.util.ArrayList<QDocumentView>();
		/**
		 * Windows only, and isOpenExcelAfterExport checks Windows again each time it is read.
		 */
		public boolean openExcelAfterExport = Platform.isWindows() && cOpenExportedFile;
		
		/**
		 * No XML tag maps to this flag, so it always starts false and changes only through its
		 * setter.
		 */
		private transient boolean canUseConditionalFormat = false;
		
		public ExcelExportProperties() {
			this((QModelDocument) null, (QDocumentView) null);
		}
		
		/**
		 * Matrix views come from the exportable list that the base constructor just filled, so
		 * only exportable views count here; the map constructor instead scans every view of the
		 * document.
		 */
		public ExcelExportProperties(QModelDocument document, QDocumentView view) {
			
			super(document, view, cExportExcel);
			if (document != null) {
				initMatrixViews(this.getExportableViews());
			}
			// Assigned directly rather than through setIncludeFormulas, so currentPageOnly is
			// untouched; it is true for each edition except Academic, and the application factory
			// is consulted even when document is null.
			this.includeFormulas =
				((com.sytalin.core.api.QModelDocumentApplication)com.sytalin.core.api.QModelDocumentApplication.cFactory.getInstance()).getEdition() !=
					com.sytalin.core.api.QModelDocumentApplication.Edition.Academic;
		}
		
		public ExcelExportProperties(
			Map<String,Object> props,
			QModelDocument doc)
		{
			super(props, doc);
			// The base constructor copied the type from the map, and this forces it to Excel
			// whatever the map said.
			this.type = cExportExcel;
			
			// include-formulas goes through the setter, so true clears currentPageOnly;
			// current-view-only is applied afterwards, and true there clears includeFormulas. With
			// both keys true, currentPageOnly ends on and formulas off.
			Boolean includeFormulasXLS = (Boolean) props.get("include-formulas");
			if (includeFormulasXLS != null) setIncludeFormulas(includeFormulasXLS.booleanValue());
			// A missing open-after-export gives false, not the platform and system-property
			// default.
			Boolean openExcelAfterExportB = (Boolean) props.get("open-after-export");
			if (openExcelAfterExportB != null) {
				this.openExcelAfterExport = openExcelAfterExportB.booleanValue();
			}else{
				this.openExcelAfterExport = false;
			}
			Boolean currentPageB = (Boolean) props.get("current-view-only");
			if (currentPageB != null) {
				this.setCurrentPageOnly(currentPageB.booleanValue());
			}
			
			// doc must not be null here, and every view of the document is scanned, hidden ones
			// included.
			initMatrixViews(doc.getViews());
		}
		
		/**
		 * Appends without clearing and adds the original view, not the adapted interface, for each
		 * view that AdaptableUtilities adapts to QModelingMatrixView.
		 */
		private void initMatrixViews(List<QDocumentView> list) {
			Iterator<QDocumentView> iterator = list.iterator();
			while (iterator.hasNext()) {
				QDocumentView view = iterator.next();
				QModelingMatrixView viewModel = AdaptableUtilities.getInterface(view, QModelingMatrixView.class);
				if (viewModel != null) {
					matrixViews.add(view);
				}
			}
		}
		
		
		/**
		 * The chooser would already be set up with a selected file, etc.
		 * Select the proper file filters.
		 */
		public JFileChooser setupExportFileChooser(
			JFileChooser exportChooser)
		{
			// Offers both Excel filters; the 2007 filter is active when it accepts the stored
			// file, otherwise the older one, which is also the choice when there is no stored
			// file.
			FileFilter filter = new com.sytalin.core.iapi.file.filter.ExcelFileFilter();
			FileFilter filter2 = new com.sytalin.core.iapi.file.filter.Excel2007FileFilter();
			
			removeFileFilters(exportChooser);
			exportChooser.addChoosableFileFilter(filter);
			exportChooser.addChoosableFileFilter(filter2);
			exportChooser.setAcceptAllFileFilterUsed(false);
			if(this.file!=null && filter2.accept(file))
				exportChooser.setFileFilter(filter2);
			else exportChooser.setFileFilter(filter);
			exportChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
			exportChooser.setSelectedFile(file);
			return exportChooser;
		}
		
		public boolean isExportable(QDocumentView view) {
			if (view instanceof QMatrixView && super.isExportable(view)) {
				return true;
			}
			return false;
		}

		/**
		 * IOException and progress cancellation pass through unchanged; every other exception is
		 * wrapped in one of two unchecked types.
		 */
		public void exportToFile(
				QModelDocument document, 
				List<QDocumentView> views, 
				java.io.File file)
			throws java.io.IOException 
		{
			try {
				PoiExcelWriter.doExport(document, views, file, this);
			} catch (java.io.IOException ioe) {
				throw ioe;
			} catch (IProgressManager.CanceledException ce) {
				throw ce;
			} catch (Exception e) {
				// A message with "255" after its first character becomes a SubxHandledException
				// whose localized text is formatted with the application short name. Example:
				// "limit 255" (index 6) is handled, while "255 cols" (index 0) becomes a
				// RuntimeException that keeps the original message, or a localized fallback when
				// the message is null.
				if (e.getMessage() != null && e.getMessage().indexOf("255") > 0) { //$NON-NLS-1$
					throw new SubxHandledException(Printf.format(
							Messages.getString("ExportProperties42"), //$NON-NLS-1$
							new Object[]{Globals.cApplicationShortName}), 
						e);					
				}else{
					throw new RuntimeException(
							(
								e.getMessage() != null ?
										e.getMessage() : 
										Messages.getString("ExportProperties43")), //$NON-NLS-1$ 
							e);
				}
			}
		}
		
		
		// --- Properties Persistence ---
		
		
		public static XMLTag cIncludeFormulasTag =
			new XMLBooleanTag("include-formulas", false);
		public static XMLTag cMastersOnlyTag =
			new XMLBooleanTag("masters-only", false);
		/**
		 * Persisted as current-page-only, while the map constructor reads current-view-only.
		 */
		public static XMLTag cCurrentPageOnlyTag =
			new XMLBooleanTag("current-page-only", false);
		
		public List<XMLTag> getXMLTags() {
			List<XMLTag> list = super.getXMLTags();
			list.add(cIncludeFormulasTag);
			list.add(cMastersOnlyTag);
			list.add(cCurrentPageOnlyTag);
			return list;
		}
		
		public Object getXMLTagValue(XMLTag tag) {
			if (tag == cIncludeFormulasTag) {
				return this.includeFormulas ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cMastersOnlyTag) {
				return this.mastersOnly ? Boolean.TRUE : Boolean.FALSE;
			} else if (tag == cCurrentPageOnlyTag) {
				return this.currentPageOnly ? Boolean.TRUE : Boolean.FALSE;
			}
			return super.getXMLTagValue(tag);
		}
		
		/**
		 * include-formulas goes through the setter and can clear currentPageOnly, but
		 * current-page-only is assigned directly, so the order of application matters: formulas
		 * then page leaves both true, and page then formulas leaves only formulas true.
		 */
		public void setXMLTagValue(XMLTag tag, Object value) {
			if (tag == cIncludeFormulasTag) {
				this.setIncludeFormulas(((Boolean) value).booleanValue());
			} else if (tag == cMastersOnlyTag) {
				this.mastersOnly = ((Boolean) value).booleanValue();
			} else if (tag == cCurrentPageOnlyTag) {
				this.currentPageOnly = ((Boolean) value).booleanValue();
			} else {
				super.setXMLTagValue(tag, value);
			}
		}

		
		// --- Accessors ---
		
		
		public void setIncludeFormulas(boolean includeFormulas) {
			this.includeFormulas = includeFormulas;
			if (includeFormulas) {
				this.currentPageOnly = false;
			}
		}
		
		/**
		 * Both this object's flag and the class-wide system property must be true.
		 */
		public boolean isIncludeFormulas() {
			if (this.includeFormulas && cExportExcelFormulas) {
				return true;
			}
			return false;
		}
		
		public void setCanUseConditionalFormat(boolean b) {
			this.canUseConditionalFormat = b;
		}
		
		public boolean getCanUseConditionalFormat() {
			return this.canUseConditionalFormat;
		}
		
		/**
		 * Mirrors setIncludeFormulas: turning this on clears includeFormulas, and turning it off
		 * leaves formulas alone.
		 */
		public void setCurrentPageOnly(boolean flag) {
			this.currentPageOnly = flag;
			if (this.currentPageOnly) {
				this.includeFormulas = false;
			}
		}
		
		public boolean isCurrentPageOnly() {
			return this.currentPageOnly;
		}
		
		public boolean isExportMastersOnly() {
			return this.mastersOnly;
		}
		public void setExportMastersOnly(boolean mastersOnly) {
			this.mastersOnly = mastersOnly;
		}
		
		/**
		 * Reports true only on Windows, whatever was stored.
		 */
		public boolean isOpenExcelAfterExport() {
			if (Platform.isWindows() && this.openExcelAfterExport) {
				return true;
			}
			return false;
		}
		public void setOpenExcelAfterExport(boolean openExcelAfterExport) {
			this.openExcelAfterExport = openExcelAfterExport;
		}
		
	}
	
	
	// --- Properties Persistence ---
	
	
	public static XMLTag cTypeTag =
		new XMLIntegerTag("type");
	/**
	 * Persists exportViews, the selected full names.
	 */
	public static XMLTag cViewsTag =
		new XMLStringArrayTag("views", "name");
	
	/**
	 * Builds a new list on each call, which the subclasses then append to.
	 */
	public List<XMLTag> getXMLTags() {
		ArrayList<XMLTag> list = new ArrayList<XMLTag>();
		
		list.add(cTypeTag);
		list.add(cViewsTag);
		
		return list;
	}
	
	/**
	 * The views tag returns the live exportViews list. Unknown tags throw here, where each
	 * subclass lookup ends.
	 */
	public Object getXMLTagValue(XMLTag tag) {
		
		if (tag == cTypeTag) {
			return IntegerCache.get(this.type);
		} else if (tag == cViewsTag) {
			return this.exportViews;
		}
		
		throw new InvalidTagException(this, tag);
	}
	
	/**
	 * The views value must be an ArrayList of strings; it replaces the selection without checking
	 * the names against a document, and exportableViews is not rebuilt.
	 */
	public void setXMLTagValue(XMLTag tag, Object value) {
		
		if (tag == cTypeTag) {
			this.type = ((Integer)value).intValue();
		} else if (tag == cViewsTag) {
			this.exportViews =
				(java.util.ArrayList<String>) value;
		} else {
			throw new InvalidTagException(this, tag);
		}
		
	}
	
	
	// --- Utilities ---
	
	
	protected void removeFileFilters(JFileChooser chooser) {
		javax.swing.filechooser.FileFilter[] filters =
			chooser.getChoosableFileFilters();
		for (int i = 0; i < filters.length; ++i) {
			if (filters[i] != chooser.getAcceptAllFileFilter()) {
				chooser.removeChoosableFileFilter(filters[i]);
			}
		}
	}
	
	
}
