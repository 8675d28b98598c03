package com.sytalin.core.internal.file;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.print.CategoryPager;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.internal.ModelDocument;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.ModelingMatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.core.internal.view.spreadsheet.ProjectionAxis;
import com.sytalin.core.internal.view.spreadsheet.ProjectionAxisAbstract;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.paint.PaintUtilities;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.poi.hssf.record.formula.function.FunctionMetadataRegistry;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * This class is an abstract superclass for writing QX worksheets out to
 * an Excel spreadsheet file.
 */
public abstract class PoiExcelWriter implements IFormulaVisitor
{
	protected int totalToDo;
	protected int totalDone;

	/**
	 * the file we are exporting to
	 */
	protected File file;

	/**
	 * the document we are exporting from
	 */
	protected ModelDocument document;

	/**
	 * the workbook we are writing to.
	 */
	protected Workbook workbook;
	
	/**
	 * the current worksheet we are writing to.
	 */
	protected Sheet currentSheet;

	/**
	 * the name validator to ensure we have legal names
	 */
	protected ExcelNameValidator validator;

	/**
	 * The current view we are worksheeting out.
	 */
	protected Projection currentView;

	/**
	 * The current category pager
	 */
	protected CategoryPager currentCategoryPager;

	/**
	 * The current document view we are worksheeting out.
	 */
	protected MatrixDocumentView currentDocumentView;

	/**
	 * The spreadsheet creator object responsible for creating fonts and
	 * rich text strings
	 */
	protected CreationHelper creator;

	private class FontWrapper implements Cloneable
	{
		java.awt.Font font;
		Color color;

		void reset(java.awt.Font font, Color color)
		{
			this.font = font;
			this.color = color;
		}

		/**
		 * font and color must both be non-null, because hashCode and equals dereference them.
		 */
		public int hashCode()
		{
			return font.hashCode() ^ color.hashCode();
		}

		public boolean equals(Object other)
		{
			if (other instanceof FontWrapper) {
				FontWrapper otherWrapper = (FontWrapper)other;
				if (otherWrapper.font.equals(font) && otherWrapper.color.equals(color))
					return true;
				else
					return false;
			} else
				return false;
		}

		public FontWrapper clone()
		{
			try {
				return (FontWrapper)super.clone();
			} catch (CloneNotSupportedException cnse) {
				throw new RuntimeException(cnse);
			}
		}
	}

	/**
	 * whether we should export formulas
	 */
	protected boolean exportCalculations = true;
	
	/**
	 * whether we should use one page or all pages
	 */
	protected boolean currentPageOnly;

	/**
	 * maps each exported document view to its worksheet, and each
	 * exported table to its TableInfo
	 */
	protected HashMap<Object, Object> tableInfoMap;

	/* the current progress manager, or null if we are not being run from a thread with a progress manager */
	protected IProgressManager progressManager;

	/**
	 * The function verifier
	 */
	protected FunctionVerifier verifier;
	
	private boolean canUseConditionalFormat;
	
	private boolean exportNonExcelFunctionAcknowledged = false;

	private QInternalFormula currentFormula;

	//--------------------------------
	// Export Properties
	//--------------------------------

	/**
	 * Object containing the current export settings and overrides.
	 */
	protected ExportProperties.ExcelExportProperties exportProperties;
	
	List<QDocumentView> viewList;
	
	//--------------------------------
	// PUBLIC METHODS
	//--------------------------------
	
	/**
	 * Writes the given views to the given file in Excel format.
	 * @param document the document to export from
	 * @param views a list of QDocumentView objects for export
	 * @param file the filename to export to
	 * @param properties export properties
	 */
	public static void doExport(QModelDocument document, List<QDocumentView> views, File file, ExportProperties.ExcelExportProperties properties) throws IOException
	{
		
		// The suffix check is case-sensitive, so any other name, including ".XLSX", goes to the
		// HSSF writer.
		if (file.getName().endsWith(".xlsx"))
			new PoiExcelSpreadsheetWriter(document, views, file, properties).export();
		else
			new PoiExcelHSSFWriter(document, views, file, properties).export();
		
		if (properties.openExcelAfterExport)
			Opener.open(file.getAbsolutePath());
		
	}

	/**
	 * Constructor
	 * @param document
	 * @param views
	 * @param file
	 * @param properties
	 */
	protected PoiExcelWriter(QModelDocument document, List<QDocumentView> views, File file, ExportProperties.ExcelExportProperties properties)
	{
		progressManager = ThreadProgressManager.getCurrent();
		this.document = (ModelDocument)document;
		this.file = file;
		exportProperties = properties;
		viewList = views;
		// Formulas are exported only when requested and never in the Academic edition.
		exportCalculations &= exportProperties.isIncludeFormulas() && document.getModelApplication().getEdition() != QModelDocumentApplication.Edition.Academic;
		currentPageOnly = properties.isCurrentPageOnly();
		verifier = new FunctionVerifier();
		// Conditional formats are applied to cell formats only when values rather than formulas
		// are exported.
		canUseConditionalFormat = !exportCalculations && exportProperties.getCanUseConditionalFormat();
	}

	/**
	 * Update the progress dialog
	 * @param message the message to display in the dialog
	 */
	protected void update(String message)
	{
		if (progressManager != null) {
			progressManager.update(message);
			// The progress fraction is totalDone over totalToDo.
			progressManager.update((double)totalDone/(double)totalToDo);
		}
	}

	/**
	 * check the cancellation status on the progress dialog
	 */
	protected void checkCancelled()
	{
		if (progressManager != null)
			progressManager.checkCanceled();
	}

	//--------------------------------
	// THE EXPORT METHOD
	//--------------------------------
	
	protected abstract Workbook createWorkbook();
	
	/**
	 * This records a projection's scale and forces it to 1, so that sizes are exported unscaled.
	 * rescale puts the recorded value back.
	 */
	private static class Scale
	{
		QInternalFullProjection view;
		double scale;
		
		public Scale(QInternalFullProjection view)
		{
			this.view = view;
			scale = view.getScale();
			view.setScale(1);
		}
		
		public void rescale()
		{
			view.setScale(scale);
		}
	}
	
	/**
	 * do the actual export
	 */
	protected void export() throws IOException
	{
		/*
		 * The workbook is written in stages. First all worksheets are
		 * created, so that formulas can reference sheets that are written
		 * later. The tableInfoMap keeps the worksheet of each view and the
		 * TableInfo (master worksheet name and offsets) of each table.
		 * Then the master worksheets holding the calculations are written,
		 * and finally the views themselves.
		 */
		validator = new ExcelNameValidator();
		tableInfoMap = new HashMap<Object, Object>();
		workbook = createWorkbook();
		creator = workbook.getCreationHelper();
		assert exportProperties != null;
		totalToDo = 0;
		if (!exportProperties.isIncludeFormulas() || !exportProperties.mastersOnly)
			totalToDo = viewList.size() * 2; // this view.size plus the one we'll be making in the next loop
		if (exportCalculations)
			totalToDo += document.getModel().getMatrices(true).size()*2; // *2 for each table to be calculated
		totalDone = 0;
		update(Messages.getString("PoiExcelWriter0")); //$NON-NLS-1$
		List<Scale> scales = new ArrayList<Scale>();
		try {
			//----- pass 1: create the worksheets with presented data first 
			if (!exportProperties.isIncludeFormulas() || !exportProperties.mastersOnly) {
				for (QDocumentView view : viewList)
				{
					currentDocumentView = (MatrixDocumentView)view;
					if (currentDocumentView.getProjection().getScale() != 1)
						scales.add(new Scale(currentDocumentView.getProjection()));
					Sheet sheet = workbook.createSheet();
					workbook.setSheetName(workbook.getNumberOfSheets()-1, validator.makeLegalForExcel(currentDocumentView.getFullName()));
					tableInfoMap.put(currentDocumentView, sheet);
					totalDone++;
					update(Messages.getString("PoiExcelWriter1")); //$NON-NLS-1$
				}
			}

			//----- pass 2: create worksheets for each table (if requested)
			if (exportCalculations) {
				int currentLinkCache = 1;
				for (Iterator<? extends QMatrix> it = document.getModel().getMatrices(true).iterator(); it.hasNext(); ) {
					QInternalMatrix table = (QInternalMatrix) it.next();
					// Hidden tables are skipped except for link caches. Those get sheets named
					// "Link Cache 1", "Link Cache 2" and so on.
					if (!table.isHidden() || table.getName().startsWith("__LINK_CACHE__!")) { //$NON-NLS-1$
						TableInfo info = new TableInfo();
						info.table = table;
						String name = table.getName();
						// The " MASTER" suffix is added unless only master worksheets are
						// exported.
						if (!exportProperties.isIncludeFormulas() || !exportProperties.mastersOnly)
							name += " MASTER"; //$NON-NLS-1$
						if (table.isHidden())
							name = "Link Cache " + currentLinkCache++; //$NON-NLS-1$
						info.masterWorksheetName = validator.makeLegalForExcel(name);
						info.masterWorksheet = workbook.createSheet();
						workbook.setSheetName(workbook.getNumberOfSheets()-1, info.masterWorksheetName);
						info.modelingMatrixView = document.getModelingMatrixFor(table, false, false);
						if (info.modelingMatrixView == null)
							info.modelingMatrixView = new ModelingMatrixDocumentView(table);
						if (info.modelingMatrixView.getProjection().getScale() != 1)
							scales.add(new Scale(info.modelingMatrixView.getProjection()));
						tableInfoMap.put(table, info);
					}
					totalDone++;
					update(Messages.getString("PoiExcelWriter2")); //$NON-NLS-1$
				}

				//----- pass 3: write these calculated tables to those sheets.
				for (Iterator<? extends QMatrix> it = document.getModel().getMatrices(true).iterator(); it.hasNext(); ) {
					QInternalMatrix table = (QInternalMatrix) it.next();
					if (!table.isHidden() || table.getName().startsWith("__LINK_CACHE__!")) { //$NON-NLS-1$
						TableInfo info = (TableInfo)tableInfoMap.get(table);
						currentDocumentView = info.modelingMatrixView;
						if (currentDocumentView.getProjection().getScale() != 1)
							scales.add(new Scale(currentDocumentView.getProjection()));
						if (!table.isHidden())
							update(Printf.format(Messages.getString("PoiExcelWriter3"), new Object[] { table.getName() })); //$NON-NLS-1$
						else
							update(Messages.getString("PoiExcelWriter4")); //$NON-NLS-1$
						exportMasterWorksheet();
					}
					totalDone++;
				}
				update(""); //$NON-NLS-1$
			}
			
			//----- pass 4: write formatted tables to those sheets.
			if (!exportProperties.isIncludeFormulas() || !exportProperties.mastersOnly) {
				for (QDocumentView view : viewList)
				{
					currentDocumentView = (MatrixDocumentView)view;
					if (currentDocumentView.getProjection().getScale() != 1)
						scales.add(new Scale(currentDocumentView.getProjection()));
					update(Printf.format(Messages.getString("PoiExcelWriter5"), new Object[] {currentDocumentView.getFullName()})); //$NON-NLS-1$
					if (currentDocumentView.canExport(1))
						exportView();
					totalDone++;
				}
			}
			
			//----- pass 5: write the workbook to the file.
			update(""); //$NON-NLS-1$
			FileOutputStream out = new FileOutputStream(file);
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
		} finally {
			for (Scale scale : scales)
				scale.rescale();
		}
	}

	/**
	 * Worksheet the master worksheet
	 */
	private void exportMasterWorksheet()
	{
		exportView(true);
	}

	/**
	 * worksheet the view
	 */
	private void exportView()
	{
		exportView(false);
	}

	/**
	 * worksheet either the master worksheet or the view itself to the file
	 */
	private void exportView(boolean isMasterWorksheet)
	{
		boolean changedHidingCollapsed = false;
		QRowAxis.Mode originalMode = QRowAxis.Mode.Normal;
		ArrayList<QItem> selectedItemsBackup = null;
		try {
			currentView = (Projection)currentDocumentView.getProjection();
			// Collapsed items are hidden for the export and the setting is restored in the finally
			// block. The master worksheet also ignores collapsing and uses the Normal row mode, so
			// that its cells land where getRowColumn expects them.
			changedHidingCollapsed = !currentView.isHideCollapsed();
			if (changedHidingCollapsed)
				currentView.setHideCollapsed(true);
			if (isMasterWorksheet) {
				currentView.setIgnoreCollapsed(true);
				originalMode = currentView.getRowAxis().getMode();
				if (originalMode != QRowAxis.Mode.Normal)
					currentView.getRowAxis().setMode(QRowAxis.Mode.Normal);
			}
			TableInfo tableInfo = (TableInfo)tableInfoMap.get(currentDocumentView.getMatrix());
			if (isMasterWorksheet)
				currentSheet = tableInfo.masterWorksheet;
			else
				currentSheet = (Sheet)tableInfoMap.get(currentDocumentView);
			protectSheet(currentSheet);
			currentSheet.setDisplayGridlines(false);
			// The page selection is changed while each page is written, so the user's selection is
			// saved here and restored afterwards.
			selectedItemsBackup = new ArrayList<QItem>(currentView.getPageAxis().getCategorySlicer().getSelectedItems());
			currentCategoryPager = new CategoryPager(currentView.getPageAxis().getCategorySlicer(), isMasterWorksheet);
			int lastRow = 1;
			if (!currentPageOnly) {
				int end = currentCategoryPager.getSize();
				for (int ct = 0; ct < end; ct++) {
					checkCancelled();
					currentCategoryPager.nextPrintPage(ct);
					currentView.getPageAxis().getCategorySlicer().setSelectedItems(CollectionUtilities.convertToList(currentCategoryPager.getCurrentItems(), new Converter<QInternalItem, QItem>() {
						@Override
						public QItem convert(QInternalItem value) {
							return value;
						} 
					}));
					lastRow = exportPage(isMasterWorksheet, currentCategoryPager.getTextForCurrentCategoryPage(false), lastRow, ct == 0);
				}
			} else {
				checkCancelled();
				currentView.getPageAxis().getCategorySlicer().setSelectedItems(selectedItemsBackup);
				lastRow = exportPage(isMasterWorksheet, CategoryPager.getTextForItems(selectedItemsBackup, false), lastRow, true);
			}
			currentView.getPageAxis().getCategorySlicer().setSelectedItems(selectedItemsBackup);
			if (currentDocumentView.isModelingMatrix())
				writeFormulae(currentView, lastRow+1);
			checkCancelled();
		} finally {
			if (selectedItemsBackup != null)
				currentView.getPageAxis().getCategorySlicer().setSelectedItems(selectedItemsBackup);
			if (changedHidingCollapsed)
				currentView.setHideCollapsed(false);
			if (isMasterWorksheet) {
				currentView.setIgnoreCollapsed(false);
				if (originalMode != QRowAxis.Mode.Normal)
					currentView.getRowAxis().setMode(originalMode);
			}
		}
	}
	
	protected abstract void protectSheet(Sheet sheet);

	private int exportPage(boolean isMasterWorksheet, String pageText, int lastRow, boolean firstPage)
	{
		if (currentCategoryPager.getSize() > 1) {
			// The spacer row between pages is 30 points high, given in twentieths of a point.
			if (!firstPage)
				ensureRow(lastRow++).setHeight((short)(30*20));
			Cell cell = ensureRow(lastRow++).createCell(1);
			cell.setCellValue(creator.createRichTextString(pageText));
			checkCancelled();
		} else {
			// With a single page, no title row is written, but the row is still skipped so that
			// the layout matches getRowColumn.
			lastRow++;
		}
		int columnsInRowHeader = currentView.getRowAxis().getDepth();
		int columnsInColumnHeader = currentView.getColumnAxis().nonCollapsedItemCount();
		int rowsInColumnHeader = currentView.getColumnAxis().getDepth();
		int rowsInRowHeader;
		if (!currentView.getRowAxis().isOutlineMode() || isMasterWorksheet)
			rowsInRowHeader = currentView.getRowAxis().nonCollapsedItemCount();
		else
			rowsInRowHeader = currentView.getRowAxis().nonCollapsedNodeCount();
		int firstRowOfColumnHeader = lastRow;
		int firstColumnOfColumnHeader = 1 + columnsInRowHeader;
		int firstRowOfRowHeader = firstRowOfColumnHeader + rowsInColumnHeader;
		int firstColumnOfRowHeader = 1;
		int totalRows = rowsInColumnHeader + rowsInRowHeader; 
		for (int row = 0; row < totalRows; row++)
			currentSheet.createRow(lastRow++);
		writeHeader(currentView.getColumnAxis(), firstRowOfColumnHeader, (short)firstColumnOfColumnHeader, true);
		int[] outlineRowMapping = writeHeader(currentView.getRowAxis(), firstRowOfRowHeader, (short)firstColumnOfRowHeader, false);
		writeBody(currentView, firstRowOfRowHeader, firstColumnOfColumnHeader, outlineRowMapping, isMasterWorksheet);
		CellStyle style;
		
		//
		// add borders
		//
		
		style = workbook.createCellStyle();
		setBottomBorder(style, (short)1, Color.black);
		for (int column = 0; column < columnsInColumnHeader; column++)
			ensureRow(firstRowOfColumnHeader-1).createCell(firstColumnOfColumnHeader + column).setCellStyle(style);
		// The last row header column is left out here because the corner cell below gets both
		// borders.
		for (int column = 0; column < columnsInRowHeader-1; column++)
			ensureRow(firstRowOfRowHeader-1).createCell(firstColumnOfRowHeader + column).setCellStyle(style);

		style = workbook.createCellStyle();
		setRightBorder(style, (short)1, Color.black);
		for (int row = 0; row < rowsInRowHeader; row++)
			ensureRow(firstRowOfRowHeader + row).createCell(firstColumnOfRowHeader-1).setCellStyle(style);
		for (int row = 0; row < rowsInColumnHeader-1; row++)
			ensureRow(firstRowOfColumnHeader + row).createCell(firstColumnOfColumnHeader-1).setCellStyle(style);

		style = workbook.createCellStyle();
		setRightBorder(style, (short)1, Color.black);
		setBottomBorder(style, (short)1, Color.black);
		ensureRow(firstRowOfRowHeader-1).createCell(firstColumnOfColumnHeader-1).setCellStyle(style);

		// A cell holding a space after the last column keeps the neighbouring cells non-empty, so
		// Excel does not spill text from the last column into them.
		for (int row = 0; row < totalRows; row++)
			currentSheet.getRow(firstRowOfColumnHeader+row).createCell(firstColumnOfColumnHeader+columnsInColumnHeader).setCellValue(creator.createRichTextString(" ")); //$NON-NLS-1$
		// The returned value is the next free row.
		return lastRow;
	}

	/**
	 * write the view body of data table or formulas to the sheet
	 * @param view
	 */
	private void writeBody(Projection view, int startSSRow, int startSSColumn, int[] offsetMapping, boolean isMasterWorksheet)
	{
		ProjectionAxis rowAxis = view.getRowAxis();
		ProjectionAxis columnAxis = view.getColumnAxis();
		int rowCount = view.getRowAxis().getLeafItemCount();
		int columnCount = view.getColumnAxis().getLeafItemCount();
		int ssRowOffset = 0;
		for (int row = 0; row < rowCount; row++) {
			// Collapsed rows and columns are dropped from views only. The master worksheet keeps
			// every cell at its canonical position.
			if (!isMasterWorksheet && rowAxis.isOffsetCollapsed(row))
				continue;
			
			//
			// write blank rows for any missing presented row in our outlined presentation
			//
			if (offsetMapping != null && ssRowOffset != offsetMapping[row]) {
				for (int ct = ssRowOffset; ct < offsetMapping[row]; ct++)
					createMergedCell(startSSRow+ct, startSSColumn, startSSRow+ct, startSSColumn+columnCount-1, getOutlineRowStyle(), ""); //$NON-NLS-1$
				ssRowOffset = offsetMapping[row];
			}

			//
			// write values or formulas
			//
			
			Row ssRow = ensureRow(startSSRow + ssRowOffset);
			QSpreadsheetLineStyle bottomLine = view.getRowAxis().itemLineStyleAt(row);
			int ssColumnOffset = 0;
			for (int column = 0; column < columnCount; column++) {
				checkCancelled();
				if (!isMasterWorksheet && columnAxis.isOffsetCollapsed(column))
					continue;
				QSpreadsheetLineStyle rightLine = view.getColumnAxis().itemLineStyleAt(column);
				QInternalCell cell = view.getCellAt(row, column);
				QSingleCellFormat format = view.getCellFormatFor(cell.getLocation(), canUseConditionalFormat);
				Cell ssCell = ssRow.createCell(startSSColumn+ssColumnOffset);
				ssCell.setCellStyle(convertToSheetStyle(format, bottomLine, rightLine, format.getNumberFormat(),
					!isMasterWorksheet || view.isCellCalculated(row, column), Alignment.HorizontalAlignment.Automatic));
				if (isMasterWorksheet) {
					// A formula that POI fails to parse leaves a #NAME? error in the cell instead
					// of ending the export.
					if (view.isCellCalculated(row, column)) {
						XCoordinate location = view.getCoordinateAt(row, column);
						String formula = generateCalculationFormula(location);
						try {
							ssCell.setCellFormula(formula);
						} catch (RuntimeException re) {
							ssCell.setCellErrorValue((byte)29); // #NAME?
						}
					} else {
						if (cell.isEmpty())
							ssCell.setCellValue((String)null); // writes as empty cell
						else if (cell.isNumber())
							ssCell.setCellValue(cell.getNumberValue());
						else
							ssCell.setCellValue(creator.createRichTextString(cell.getStringRepresentation()));						
					}
				} else {
					XCoordinate location = view.getCoordinateAt(row, column);
					if (exportCalculations) {
						// A cell with no coordinate keeps only its style.
						if (location != null) {
							String formula = generateReferenceFormula(location);
							ssCell.setCellFormula(formula);
						}
					} else {
						if (cell.isEmpty())
							ssCell.setCellValue((String)null); // writes as empty cell
						else if (cell.isNumber())
							ssCell.setCellValue(cell.getNumberValue());
						else
							ssCell.setCellValue(creator.createRichTextString(cell.getStringRepresentation()));						
					}
				}
				ssColumnOffset++;
			}
			ssRowOffset++;
		}
	}
	
	// --------------------
	// helper methods
	// --------------------

	/**
	 * Encapulate the creation of reference formulas
	 */
	private String generateReferenceFormula(XCoordinate location)
	{
		TableInfo tableInfo = (TableInfo)tableInfoMap.get(currentDocumentView.getMatrix());
		formulaBuffer.setLength(0);

		// show blank referenced cells as empty
		formulaBuffer.append("if(isblank("); //$NON-NLS-1$
		tableInfo.appendSingleReference(formulaBuffer, location, true);
		formulaBuffer.append("), \"\", "); //$NON-NLS-1$
		tableInfo.appendSingleReference(formulaBuffer, location, true);
		formulaBuffer.append(")"); //$NON-NLS-1$
		
		return formulaBuffer.toString();
	}

	/**
	 * Encapsulate the creation of calculation formulas
	 */
	private String generateCalculationFormula(XCoordinate location)
	{
		TableInfo tableInfo = (TableInfo)tableInfoMap.get(currentDocumentView.getMatrix());
		formulaBuffer.setLength(0);
		// currentFormula and formulaBuffer are shared with the visitor callbacks, so only one
		// formula can be generated at a time.
		currentFormula = tableInfo.table.calculator(location);
		currentFormula.visitForLocation(this, location);
		return formulaBuffer.toString();
	}

	/**
	 * writes out the formulas and their errors
	 */
	private void writeFormulae(Projection view, int startSSRow)
	{
		int currentRow = startSSRow;
		for (Iterator<? extends QInternalFormula> it = view.getMatrix().getFormulae().iterator(); it.hasNext(); ) {
			QInternalFormula formula = it.next();
			boolean hasError = formula.hasError();
			Row ssRow = currentSheet.createRow(currentRow++);
			Cell cell = ssRow.createCell(1);
			cell.setCellValue(creator.createRichTextString(formula.getStringRepresentation()));
			if (hasError) {
				ssRow = currentSheet.createRow(currentRow++);
				cell = ssRow.createCell(1);
				cell.setCellValue(creator.createRichTextString(formula.getErrorMessage()));
			}
		}
	}

	/**
	 * write a row or column of the header
	 * @param axis which axis
	 * @param y the starting row of the header
	 * @param x the starting column of the header
	 * @param horizontal true for the column header, false for the row header
	 * @return the outline row mapping, or null if there is none
	 */
	private int[] writeHeader(ProjectionAxis axis, int y, short x, boolean horizontal)
	{
		HeaderWriter writer = new HeaderWriter(axis, x, y, horizontal);
		axis.visitNodes(writer);
		return writer.rowMapping();
	}

	/**
	 * @return the existing row, or a newly created one
	 */
	private Row ensureRow(int num)
	{
		// An existing row is reused so that cells already written to it are kept.
		Row row = currentSheet.getRow(num);
		if (row == null)
			row = currentSheet.createRow(num);
		return row;
	}
	
	// --------------------
	// HeaderWriter inner class
	// --------------------

	private class HeaderWriter extends ProjectionAxisVisitor
	{
		/**
		 * x and y track the current cell. start marks where the merged span of the current node
		 * begins and is pushed on beginCoordinates for each level of children. rowMapping gives,
		 * for each leaf item, the sheet row offset from startY.
		 */
		ProjectionAxis axis;
		int start;
		int x, y;
		int currentLevel;
		int maxLevelReached = -1;
		boolean horizontal;
		Stack<Integer> beginCoordinates;
		int[] rowMapping;
		int startY;
		int row;
		int depthSansDescriptors;

		HeaderWriter(ProjectionAxis axis, short x, int y, boolean horizontal)
		{
			this.axis = axis;
			this.x = x;
			this.y = y;
			this.startY = y;
			this.horizontal = horizontal;
			this.beginCoordinates = new Stack<Integer>();
			if (horizontal)
				start = x;
			else
				start = y;
			if (!horizontal && axis.isOutlineMode()) {
				rowMapping = new int[axis.getLeafItemCount()];
				Arrays.fill(rowMapping, -1);
			}
			row = 0;
			depthSansDescriptors = 0;
			// In outline mode, a node is merged across the levels that remain of all categories
			// together.
			if (axis.isOutlineMode()) {
				for (Iterator<? extends QCategory> it = axis.getCategories().iterator(); it.hasNext(); )
					depthSansDescriptors += ((QInternalCategory)it.next()).getDepth();
			}
		}
		
		public int[] rowMapping()
		{
			return rowMapping;
		}

		// there are three cases here:
		// horizontal axis.
		// vertical axis in outline mode.
		// regular vertical axis.
		public void visit(QAxisNode<? extends QNode> n, boolean withinCollapsed, int xCoord, int yCoord, int w, int h, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle, boolean lastVisibleChild)
		{
			QInternalNode node = (QInternalNode)n.getNode();
			checkCancelled();

			//---- node is not within a collapsed node
			if (!withinCollapsed) { 
				int remainingDepth = 0;
				if (!node.hasChildren())
					remainingDepth = node.getCategory().getDepth() - node.getLevel()-1;
				// Leaves inside collapsed nodes still advance row, so the mapping indexes stay
				// equal to leaf item indexes.
				if (rowMapping != null && !axis.hasChildren(node))
					rowMapping[row++] = y - startY;
				if (horizontal) {
					CellStyle style = convertToSheetStyle(format, secondaryLineStyle, lineStyle, null, true, Alignment.HorizontalAlignment.Center);
					createMergedCell(y, start, y + remainingDepth, x, style, node.getName());
					if (!axis.hasChildren(node)) 
						currentSheet.setColumnWidth(start, Math.max(convertToSheetColumnWidth(w), currentSheet.getColumnWidth(start)));
					if (remainingDepth == 0)
						currentSheet.getRow(y).setHeight(convertToSheetRowHeight(h));
					y += remainingDepth;
				} else { 
					CellStyle style = convertToSheetStyle(format, lineStyle, secondaryLineStyle, null, true, currentView.getRowAxis().isOutlineMode() ? Alignment.HorizontalAlignment.Left : Alignment.HorizontalAlignment.Center);
					if (currentView.getRowAxis().isOutlineMode()) {
						createMergedCell(y, x, y, x + (depthSansDescriptors-currentLevel-1), style, node.getName());
						if (node.getNextSibling() == null) {
							Row ssRow = currentSheet.getRow(y);
							Cell cell = ssRow.createCell(x-1);
							cell.setCellStyle(convertToSheetStyle(format, lineStyle, null, null, true, Alignment.HorizontalAlignment.Center));
						}
						currentSheet.getRow(start).setHeight(convertToSheetRowHeight(h));
						// Each level's column width is set only the first time that level is
						// reached.
						if (currentLevel > maxLevelReached) {
							maxLevelReached = currentLevel;
							QHasSecondarySizeInfo cf = currentView.getSecondaryFormatFor(node.getCategory());
							int size;
							if (!node.hasChildren() && remainingDepth <= 0) {
								if (axis.hasChildren(node)) {
									QHasSecondarySizeInfo cf2 = currentView.getSecondaryFormatFor(axis.getNextCategory(node.getCategory()));
									size = cf2.getFormatForLevel(0).getIndent(); 
								} else
									size = cf.getFormatForLevel(node.getLevel()).getSecondaryWidth();
							} else
								size = cf.getFormatForLevel(node.getLevel()+1).getIndent();
							currentSheet.setColumnWidth(x, convertToSheetColumnWidth(size));
						}
						x += (depthSansDescriptors-currentLevel-1);
						start = y;
					} else {
						createMergedCell(start, x, y, x + remainingDepth, style, node.getName());
						if (!axis.hasChildren(node)) 
							ensureRow(start).setHeight(convertToSheetRowHeight(h));
						if (remainingDepth == 0) 
							currentSheet.setColumnWidth(x, convertToSheetColumnWidth(w));
						x += remainingDepth;
					}
				}
			} else {
				if (rowMapping != null && !axis.hasChildren(node)) 
					row++;
			}
		}

		public void visitItemDescriptor(QItemDescriptor descriptor, boolean collapsed, int xCoord, int yCoord, int w, int h, QItemDescriptorFormat format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle, int descriptorDepth)
		{
			if (collapsed)
				return;
			String value = ""; //$NON-NLS-1$
			if (descriptor != null)
				value = descriptor.getValue();
			if (horizontal) {
				// Descriptors come after the node levels, at descriptorDepth + 1. A null
				// descriptor is written as empty text.
				int actualY = y + descriptorDepth + 1;
				CellStyle style = convertToSheetStyle(format, secondaryLineStyle, lineStyle, null, true, Alignment.HorizontalAlignment.Center);
				createMergedCell(actualY, start, actualY, x, style, value);
				currentSheet.getRow(actualY).setHeight(convertToSheetRowHeight(h));
			} else { 
				int actualX = x + descriptorDepth + 1;
				CellStyle style = convertToSheetStyle(format, lineStyle, secondaryLineStyle, null, true, currentView.getRowAxis().isOutlineMode() ? Alignment.HorizontalAlignment.Left : Alignment.HorizontalAlignment.Center);
				createMergedCell(start, actualX, y, actualX, style, value);
				currentSheet.setColumnWidth(actualX, Math.max(convertToSheetColumnWidth(w), currentSheet.getColumnWidth(actualX)));
			}
		}

		public void didVisitNode(QAxisNode<? extends QNode> n, boolean withinCollapsed, QSpreadsheetLineStyle primaryLineStyle)
		{
			QInternalNode node = (QInternalNode)n.getNode();
			checkCancelled();
			if (!withinCollapsed) {
				int remainingDepth = 0;
				if (!node.hasChildren())
					remainingDepth = node.getCategory().getDepth() - node.getLevel()-1;
				if (horizontal) {
					// This moves to the next sibling and undoes the extra depth of a short leaf.
					x++;
					start = x;
					y -= remainingDepth;
				} else {
					y++;
					start = y;
					if (axis.isOutlineMode())
						x -= (depthSansDescriptors-currentLevel-1);
					else
						x -= remainingDepth;
				}
			}
		}
		
		public void visitBeforeChildren(QAxisNode<? extends QNode> n, boolean withinCollapsed, QNodeFormatMutable nodeFormat, int secondarySize, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle)
		{
			QInternalNode node = (QInternalNode)n.getNode();
			if (!withinCollapsed) {
				int remainingDepth = 1;
				if (!node.hasChildren())
					remainingDepth = axis.depth(node.getCategory()) - node.getLevel();
				if (horizontal) {
					y += remainingDepth;
					beginCoordinates.push(IntegerCache.get(x));
				} else {
					if (axis.isOutlineMode())
						x++;
					else
						x += remainingDepth;
					beginCoordinates.push(IntegerCache.get(y));
				}
			}
			currentLevel++;
		}
		
		public void visitAfterChildren(QAxisNode<? extends QNode> n, boolean withinCollapsed, QNodeFormatMutable nodeFormat, int secondarySize, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle)
		{
			QInternalNode node = (QInternalNode)n.getNode();
			if (!withinCollapsed) {
				int remainingDepth = 1;
				if (!node.hasChildren())
					remainingDepth = axis.depth(node.getCategory()) - node.getLevel();
				start = beginCoordinates.pop().intValue();
				if (horizontal) {
					y -= remainingDepth;
					x--;
				} else {
					y--;
					if (axis.isOutlineMode())
						x--;
					else
						x -= remainingDepth;
				}
				if (!horizontal && currentView.getRowAxis().isOutlineMode()) {
					y++;
				}
			}
			currentLevel--;
		}
	}

	private void createMergedCell(int startRow, int startColumn, int endRow, int endColumn, CellStyle style, String value)
	{
		for (int row = startRow; row <= endRow; row++) {
			Row ssRow = ensureRow(row);
			for (int column = startColumn; column <= endColumn; column++) {
				Cell cell = ssRow.createCell(column);
				cell.setCellStyle(style);
				cell.setCellValue(creator.createRichTextString(value));
			}
		}
		// The value is written into every cell, but the cells are merged only when the region
		// spans more than one cell and is not inverted. Example: (2,1) to (2,1) is never merged.
		if ((endRow > startRow || endColumn > startColumn) && (endRow >= startRow && endColumn >= startColumn))
			currentSheet.addMergedRegion(new CellRangeAddress(startRow, endRow, startColumn, endColumn));
	}

	/**
	 * The font map.
	 */
	HashMap<Object, Font> fontMap = new HashMap<Object, Font>();
	
	/**
	 * The reused font wrapper.
	 */
	FontWrapper reusableFontWrapper = new FontWrapper();
	
	/**
	 * The conversion factor adjusts for screen resolution differences.
	 */
	public static final double conversionFactor;
	
	static {
		double factor;
		try {
			// conversionFactor converts screen pixels to points. At 96 dpi it is 0.75. Where the
			// toolkit cannot be used, for example when headless, it falls back to 1.
			factor = 72.0 / Toolkit.getDefaultToolkit().getScreenResolution();
		} catch (Throwable t) {
			factor = 1;
		}
		conversionFactor = factor;
	}
	
	/**
	 * Given an AWT font and color, return a POI Font
	 * @param font
	 * @param color
	 * @return the cached or newly created POI font
	 */
	public Font convertToSheetFont(java.awt.Font font, Color color)
	{
		reusableFontWrapper.reset(font, color);
		Font ssFont = fontMap.get(reusableFontWrapper);
		if (ssFont == null) {
			ssFont = workbook.createFont();
			ssFont.setFontName(font.getFamily());
			// Example: a 12-pixel font at 96 dpi becomes 9 points.
			int fontSize = (int) Math.round((double) font.getSize() * conversionFactor);
			ssFont.setFontHeightInPoints((short)fontSize);
			setFontColor(ssFont, color);
			if (font.isBold()) {
				ssFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			} else {
				ssFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
			}
			ssFont.setItalic(font.isItalic());
			Map<TextAttribute, ?> attributes = font.getAttributes();
			if (TextAttribute.UNDERLINE_ON.equals(attributes.get(TextAttribute.UNDERLINE)))
				ssFont.setUnderline(Font.U_SINGLE);
			if (TextAttribute.STRIKETHROUGH_ON.equals(attributes.get(TextAttribute.STRIKETHROUGH)))
				ssFont.setStrikeout(true);
			// The wrapper is stored as a clone because reusableFontWrapper is reset on the next
			// lookup. Storing it directly would change a key that is already in the map.
			fontMap.put(reusableFontWrapper.clone(), ssFont);
		}
		return ssFont;
	}
	
	protected abstract void setFontColor(Font font, Color color);
	protected abstract void setFillForegroundColor(CellStyle style, Color color);
	protected abstract void setRightBorder(CellStyle style, short lineStyle, Color color);
	protected abstract void setBottomBorder(CellStyle style, short lineStyle, Color color);
	
	/**
	 * The format map.
	 */
	HashMap<QFormatKey, CellStyle> formatMap = new HashMap<QFormatKey, CellStyle>();
	
	/**
	 * The format key reused for all comparisons.
	 */
	QFormatKey reusableWrapper = (QFormatKey) XPropertyObjectGenerator.cInstance.createPropertyObject(FormatKey.class);

	/**
	 * Given a QX2 format, return a POI format
	 * @param format
	 * @return the cached or newly created cell style
	 */
	private <T extends QFormat.Single> CellStyle convertToSheetStyle(T format, QSpreadsheetLineStyle bottomLineStyle, QSpreadsheetLineStyle rightLineStyle, INumberFormat.Single numberFormat, boolean locked, Alignment.HorizontalAlignment defaultAlignment)
	{
		resetKey(reusableWrapper, format, bottomLineStyle, rightLineStyle, numberFormat, locked, defaultAlignment);
		CellStyle style = formatMap.get(reusableWrapper);
		if (style == null) {
			style = workbook.createCellStyle();
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			setFillForegroundColor(style, PaintUtilities.getBestMatchingColor(format.getBackgroundColor()));
			style.setAlignment(convertToSheetAlignment(format.getHorizontalAlignment(), defaultAlignment));
			style.setVerticalAlignment(convertToSheetAlignment(format.getVerticalAlignment(), Alignment.VerticalAlignment.Middle));
			setBottomBorder(style, convertToSheetLineStyle(bottomLineStyle), bottomLineStyle.getColor());
			style.setWrapText(true);
			if (rightLineStyle != null)
				setRightBorder(style, convertToSheetLineStyle(rightLineStyle), rightLineStyle.getColor());
			style.setFont(convertToSheetFont(FontUtilities.getFont((IHasFont.Single) format), format.getForegroundColor()));
			style.setLocked(locked);
			// number format
			if (numberFormat != null) {
				// Only XStandardNumberFormat supplies an Excel format string, so any other format
				// is replaced by its input format first.
				if (!(numberFormat instanceof XStandardNumberFormat))
					numberFormat = (INumberFormat.Single) numberFormat.getInputNumberFormat();
				style.setDataFormat(convertToSheetDataFormat(((XStandardNumberFormat) numberFormat).getExcelNumberFormatString()));
			}
			// The key is cloned for the same reason as the font wrapper: reusableWrapper is reset
			// on every call.
			formatMap.put(reusableWrapper.clone(), style);
		}
		return style;
	}

	/**
	 * cached style
	 */
	CellStyle outlineStyle = null;

	/**
	 * @return style for outline row
	 */
	private CellStyle getOutlineRowStyle()
	{
		// This style is built once per writer and shared by all outline rows.
		if (outlineStyle == null) {
			outlineStyle = workbook.createCellStyle();
			outlineStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
			setFillForegroundColor(outlineStyle, GridStyleConstants.cBlankOutlineColor);
			setBottomBorder(outlineStyle, convertToSheetLineStyle(GridStyleConstants.cInteriorLineStyle), GridStyleConstants.cInteriorLineStyle.getColor());
			setRightBorder(outlineStyle, convertToSheetLineStyle(GridStyleConstants.cExteriorLineStyle), GridStyleConstants.cExteriorLineStyle.getColor());
			outlineStyle.setLocked(true);
		}
		return outlineStyle;
	}

	DataFormat formatManager = null;
	private short convertToSheetDataFormat(String string)
	{
		// The data format table is created lazily. getFormat returns the index of the format and
		// adds it if it is new.
		if (formatManager == null)
			formatManager = workbook.createDataFormat();
		return formatManager.getFormat(string);
	}

	private static short convertToSheetAlignment(Alignment.HorizontalAlignment alignment, Alignment.HorizontalAlignment defaultAlignment)
	{
		// An Automatic or null alignment falls back to the default. If the default is also
		// Automatic, general alignment is used.
		if (alignment == null || alignment == Alignment.HorizontalAlignment.Automatic) {
			alignment = defaultAlignment;
		}
		if (alignment == Alignment.HorizontalAlignment.Automatic)
			return CellStyle.ALIGN_GENERAL;
		if (alignment == Alignment.HorizontalAlignment.Left)
			return CellStyle.ALIGN_LEFT;
		if (alignment == Alignment.HorizontalAlignment.Center)
			return CellStyle.ALIGN_CENTER;
		if (alignment == Alignment.HorizontalAlignment.Right)
			return CellStyle.ALIGN_RIGHT;
		return CellStyle.ALIGN_GENERAL;
	}
	
	private static short convertToSheetAlignment(Alignment.VerticalAlignment alignment, Alignment.VerticalAlignment defaultAlignment)
	{
		if (alignment == null)
			alignment = defaultAlignment;
		if (alignment == Alignment.VerticalAlignment.Top)
			return CellStyle.VERTICAL_TOP;
		if (alignment == Alignment.VerticalAlignment.Middle)
			return CellStyle.VERTICAL_CENTER;
		if (alignment == Alignment.VerticalAlignment.Bottom)
			return CellStyle.VERTICAL_BOTTOM;
		return CellStyle.VERTICAL_TOP;
	}
	
	/**
	 * @param rowHeight in screen units
	 * @return row height in 1/20 of a point
	 */
	private static short convertToSheetRowHeight(int rowHeight)
	{
		// Row heights are in twentieths of a point. Example: 20 pixels at 96 dpi gives 20*20*0.75
		// = 300, which is 15 points.
		return (short)Math.round((20 * rowHeight * conversionFactor));
	}

	private static final double sMagicRatioOfPixelsToColumnWidthUnits = 36.57487389;
	private static final int sRowPadding = 1;
	private static final int sColumnPadding = 1;
	private static short convertToSheetColumnWidth(int columnWidth)
	{
		return (short)(int)((columnWidth * sMagicRatioOfPixelsToColumnWidthUnits) + 1.5);
	}
	
	/**
	 * convert a spreadsheet line style to an Excel border style
	 */
	private static short convertToSheetLineStyle(QSpreadsheetLineStyle lineStyle)
	{
		// A doubled line wins over everything else. Dashed lines become medium dashed above
		// thickness 2. Solid lines become thick above 3, medium above 2, and thin otherwise.
		if (lineStyle.isDoubled())
			return CellStyle.BORDER_DOUBLE;
		if (lineStyle.dashPattern().length > 0) {
			if (lineStyle.thickness() > 2)
				return CellStyle.BORDER_MEDIUM_DASHED;
			else
				return CellStyle.BORDER_DASHED;
		}
		if (lineStyle.thickness() > 3)
			return CellStyle.BORDER_THICK;
		if (lineStyle.thickness() > 2)
			return CellStyle.BORDER_MEDIUM;
		return CellStyle.BORDER_THIN; 
	}

	/**
	 * Reset the key to have the properties of this format
	 * @param key
	 * @param object
	 */
	private void resetKey(QFormatKey key, IPropertyObject.Single object, QSpreadsheetLineStyle bottomLineStyle, QSpreadsheetLineStyle rightLineStyle, INumberFormat.Single numberFormat, boolean locked, Alignment.HorizontalAlignment defaultAlignment)
	{
		PropertyUtilities.synchronizePropertiesFrom(key, object);
		key.setBottomLineStyle(bottomLineStyle);
		key.setRightLineStyle(rightLineStyle);
		key.setNumberFormat(numberFormat);
		key.setLocked(locked);
		// The default alignment is written into the key. Two formats with Automatic alignment but
		// different defaults then get separate cached styles, and the key matches what
		// convertToSheetAlignment applies.
		if (key.getHorizontalAlignment() == null || key.getHorizontalAlignment() == Alignment.HorizontalAlignment.Automatic)
			key.setHorizontalAlignment(defaultAlignment);
	}

	//--------------------
	// inner class TableInfo
	//--------------------
	/**
	 * a class containing useful information for each table
	 * - the master worksheet and offsets for references into it
	 * - mappings of names to cells
	 */
	protected class TableInfo
	{
		/**
		 * The table we are storing this information for
		 */
		protected QInternalMatrix table;

		/**
		 * the name of the worksheet for this table's master worksheet
		 */
		protected String masterWorksheetName;
		
		/**
		 * the worksheet for this table's master worksheet
		 */
		protected Sheet masterWorksheet;

		/**
		 * the modeling view for this worksheet, even if it is not created
		 */
		protected MatrixDocumentView modelingMatrixView;
		
		/**
		 * the starting row for where to start writing out expanded ranges
		 * represent with a name
		 */
		protected int regionStartRow = -1;
		
		/**
		 * the starting column for where to start writing out expanded ranges
		 * represent with a name
		 */
		protected int regionCurrentColumn = 2;
		
		protected HashMap<String, ContiguousExcelReference> existingRegions;

		/**
		 * utility
		 */
		public void appendWorksheetReference(StringBuffer formulaBuffer)
		{
			formulaBuffer.append('\'');
			// Single quotes inside the sheet name are doubled. Example: Q1's Plan becomes 'Q1''s
			// Plan'!.
			formulaBuffer.append(StringUtilities.escape(masterWorksheetName, '\'', '\''));
			formulaBuffer.append('\'');
			formulaBuffer.append('!');
		}

		/**
		 * append a reference to a single cell
		 */
		public void appendSingleReference(StringBuffer formulaBuffer, XCoordinate location, boolean includeWorksheetName)
		{
			if (includeWorksheetName)
				appendWorksheetReference(formulaBuffer);
			RC rc = getRowColumn(location);
			new ContiguousExcelReference(rc.row, rc.column).appendStringTo(formulaBuffer);
		}
		
		/**
		 * This method creates a reference to one or more worksheet cells. If
		 * the range must be contiguous but is not, its cells are copied into
		 * a contiguous block of the master worksheet, and that block is
		 * referenced instead.
		 */
		public void appendRangeReference(StringBuffer formulaBuffer, XRange range, boolean includeWorksheetName, boolean forceContiguous)
		{
			// When contiguity is not forced, several references are joined with commas.
			new ExcelRangeReference(this, range, forceContiguous, includeWorksheetName).appendStringTo(formulaBuffer);
		}

		/**
		 * @param location the coordinate to get the original location for
		 * @return a point for the location start in the modeling block (if there was any offset)
		 */
		public RC getRowColumn(XCoordinate location)
		{
			int column, row, page;

			column = ((ProjectionAxisAbstract)modelingMatrixView.getProjection().getColumnAxis()).getCanonicalOffsetForCoordinate(location);
			row = ((ProjectionAxisAbstract)modelingMatrixView.getProjection().getRowAxis()).getCanonicalOffsetForCoordinate(location);
			page = ((ProjectionAxisAbstract)modelingMatrixView.getProjection().getPageAxis()).getCanonicalOffsetForCoordinate(location);
			// Column 0 holds only border cells and the row header starts at column 1, so the body
			// starts after it. Example: block depth 2 and offset 0 give column 3, which is "D".
			column += 1 + modelingMatrixView.getProjection().getRowAxis().getBlockDepth(); // account for category column display
			// This mirrors the master worksheet layout that exportPage produces. Row 0 is empty,
			// and each page has a title or blank row, then the column header, then the leaf rows.
			// Every page after the first adds a spacer row. Example: column header depth 2, 10
			// leaf rows, page 1, row offset 3 gives 3 + 2*(1+2+1) + 1*10 = 21.
			row += (page+1)*(1+modelingMatrixView.getProjection().getColumnAxis().getDepth()+1) + page*modelingMatrixView.getProjection().getRowAxis().getLeafItemCount(); // account for category row header too
			
			return new RC(row, column);
		}

		protected class RC
		{
			int row;
			int column;
			
			RC(int row, int column)
			{
				this.row = row;
				this.column = column;
			}
		}
		
		/**
		 * @param name the name of a range
		 * @return the ContiguousExcelReference representing this range, it it exists, or null if it does not
		 */
		public ContiguousExcelReference getExistingContiguousRange(String name)
		{
			if (existingRegions == null)
				return null;
			return existingRegions.get(name);
		}
		
		protected class ContiguousExcelReference
		{
			int startRow, startColumn, endRow, endColumn;
			
			ContiguousExcelReference(int startRow, int startColumn)
			{
				reset(startRow, startColumn);
			}

			/**
			 * reset the object so it can be reused
			 * @param startRow
			 * @param startColumn
			 */
			public void reset(int startRow, int startColumn)
			{
				this.startRow = startRow;
				this.endRow = startRow;
				this.startColumn = startColumn;
				this.endColumn = startColumn;				
			}

			/**
			 * do a union only when the above has decided that this range 
			 * follows on to this last range. That is, the next element to
			 * be unioned is the column right next to the last column, and
			 * the start row is either nowhere in particular (first after
			 * a non-contiguous cell), at the start row, or one after the last
			 */
			protected void union(int row, int column)
			{
				// Growing only the end row and end column keeps the start cell fixed.
				if (endColumn < column)
					endColumn = column;
				if (endRow < row)
					endRow = row;
			}
			
			private void appendColumnNameFromIndex(StringBuffer buffer, int index)
			{
				int insert = buffer.length();
				// This produces bijective base-26 column letters. Example: 0 gives "A", 25 gives
				// "Z", 26 gives "AA" and 27 gives "AB". The letters are inserted at the starting
				// length, so they come out in the right order.
				while (index >= 0 ) {
					int letter = (index % 26);
					buffer.insert(insert, (char) ('A' + letter));
					index /= 26;
					index--;
				}			
			}
			
			@Override
			public String toString()
			{
				StringBuffer buffer = new StringBuffer();
				appendStringTo(buffer);
				return buffer.toString();
			}
			
			public void appendStringTo(StringBuffer buffer)
			{
				appendColumnNameFromIndex(buffer, startColumn);
				// Rows are zero-based internally and one-based in A1 references.
				buffer.append(startRow+1);
				if (endRow != startRow || endColumn != startColumn) {
					buffer.append(':');	
					appendColumnNameFromIndex(buffer, endColumn);
					buffer.append(endRow+1);
				}				
			}
		}
		
		@SuppressWarnings("serial")
		protected class NonContiguousRangeDetected extends Exception
		{
			
		}
		
		/**
		 * This class contains a range of reference, possibly non-contiguous
		 * if the list of references length is 1, then it is an abbrevated reference
		 */
		protected class ExcelRangeReference
		{
			/**
			 * tableInfo is the table whose cells are referenced.
			 */
			TableInfo tableInfo;
			XRange sliceRange;
			boolean forceContiguous;
			boolean includeWorksheetName;			
			
			List<ContiguousExcelReference> contiguousReferences = new ArrayList<ContiguousExcelReference>(1);
			
			ExcelRangeReference(TableInfo tableInfo, XRange sliceRange, boolean forceContiguous, boolean includeWorksheetName)
			{
				this.tableInfo = tableInfo;
				this.sliceRange = sliceRange;
				this.forceContiguous = forceContiguous;
				this.includeWorksheetName = includeWorksheetName;
				
				try {
					for (XCoordinate coordinate : sliceRange) {
						// Each coordinate is converted to its master worksheet cell.
						RC rc = tableInfo.getRowColumn(coordinate);
						addReference(rc.row, rc.column);
					}
				} catch (NonContiguousRangeDetected ncr) {
					// The cells could not be expressed as one rectangle, so each of them is copied
					// by formula into a single column of the master worksheet. The name of the
					// range goes in the first cell and is kept out of the reference. A range seen
					// before under the same name reuses its block instead of writing a second
					// copy.
					contiguousReferences.clear();
					String name = table.getRangeName(sliceRange);
					ContiguousExcelReference range = tableInfo.getExistingContiguousRange(name);
					if (range == null) {
						range = tableInfo.allocateContiguousRange(name);
						// The name of the range is written into the first cell of the block.
						Row row = tableInfo.masterWorksheet.getRow(range.endRow);
						if (row == null)
							row = tableInfo.masterWorksheet.createRow(range.endRow);
						Cell cell = row.createCell(range.endColumn);
						cell.setCellValue(creator.createRichTextString(name));
						// The block starts after the name cell.
						range.startRow++;
						range.endRow++;
						// scratch is reused to write one single-cell reference per copied cell.
						ContiguousExcelReference scratch = new ContiguousExcelReference(1, 1);
						for (XCoordinate coordinate : sliceRange) {
							RC rc = tableInfo.getRowColumn(coordinate);
							row = tableInfo.masterWorksheet.getRow(range.endRow);
							if (row == null)
								row = tableInfo.masterWorksheet.createRow(range.endRow);
							cell = row.createCell(range.endColumn);
							range.endRow++;
							// Each copied cell refers back to the original cell.
							scratch.reset(rc.row, rc.column);
							cell.setCellFormula(scratch.toString());
						}
						range.endRow--;
					}
					contiguousReferences.add(range);
				}
			}
			
			public void appendStringTo(StringBuffer buffer)
			{
				int end = contiguousReferences.size();
				for (int ct = 0; ct < end; ct++) {
					ContiguousExcelReference reference = contiguousReferences.get(ct);
					if (ct > 0)
						buffer.append(',');
					if (includeWorksheetName)
						tableInfo.appendWorksheetReference(buffer);
					reference.appendStringTo(buffer);
				}
			}

			/**
			 * add a cell to the references, extending the last reference if
			 * the cell follows on to it. If a new reference is needed and the
			 * range must be contiguous, NonContiguousRangeDetected is thrown.
			 */
			public void addReference(int row, int column) throws NonContiguousRangeDetected
			{
				// The first cell starts the first reference.
				if (contiguousReferences.size() == 0)
					contiguousReferences.add(new ContiguousExcelReference(row, column));
				else {
					ContiguousExcelReference last = contiguousReferences.get(contiguousReferences.size()-1);
					boolean startNew = false;
					// The last reference is still a single row, so the new cell extends it only if
					// it is the next column. Otherwise the cell must fall inside the column span
					// and be no more than one row below it. Example: zero-based cells (5,3),
					// (5,4), (6,3), (6,4) collapse into one reference, "D6:E7".
					if (row == last.startRow && row == last.endRow) { 
						startNew = column != last.endColumn+1;
					} else {
						startNew = column < last.startColumn || column > last.endColumn;
						if (!startNew)
							startNew = row < last.startRow || row > last.endRow+1;
					}
					if (startNew) {
						// A required single rectangle that cannot be formed switches to copying.
						if (forceContiguous)
							throw new NonContiguousRangeDetected();
						else
							contiguousReferences.add(new ContiguousExcelReference(row, column));
					} else
						last.union(row, column);
				}
			}
		}
		
		/**
		 * allocate a range for a name
		 */
		public ContiguousExcelReference allocateContiguousRange(String name)
		{
			// The start row is computed on first use.
			if (regionStartRow == -1) {
				// The copied blocks go below every page and below the formula listing of the
				// master worksheet. Example: 2 pages, column depth 1 and 5 leaf rows give
				// 2*(1+1+1+5) + 2 = 18. With 3 formulas that becomes 21.
				regionStartRow = modelingMatrixView.getProjection().getPageAxis().getLeafItemCount() * (1+modelingMatrixView.getProjection().getColumnAxis().getDepth()+1+modelingMatrixView.getProjection().getRowAxis().getLeafItemCount()) + 2;
				regionStartRow += modelingMatrixView.getMatrix().getTotalFormulaCount();
			}
			// Column indexes above 255 are never used. A new band of blocks starts two rows below
			// the deepest block already allocated. Blocks sit two columns apart, so one empty
			// column separates neighbouring blocks.
			if (regionCurrentColumn > 255) {
				// if the column index is greater than 255, flush to a new row below the rest of the ranges (so we don't write over spilled ranges to rows below.
				// find the max of the end row of all the currently assigned ranges
				Iterator<ContiguousExcelReference> iterator = existingRegions.values().iterator();
				regionStartRow = -1;
				// The new band starts below the lowest block found.
				while (iterator.hasNext()) {
					ContiguousExcelReference r = iterator.next();
					if (r.endRow + 2 > regionStartRow)
						regionStartRow = r.endRow + 2;
				}
				// Columns restart at 2 in the new band.
				regionCurrentColumn = 2;
			}
			// Each new block begins at the current region row and column.
			ContiguousExcelReference reference = new ContiguousExcelReference(regionStartRow, regionCurrentColumn);
			// The next block is placed two columns further on.
			regionCurrentColumn += 2;
			if (existingRegions == null)
				existingRegions = new HashMap<String, ContiguousExcelReference>();
			// The block is stored under its name for reuse.
			existingRegions.put(name, reference);
			// The caller fills the block.
			return reference;
		}
	}

	/**
	 * A dimension value is written the same way as any other value.
	 */
	public void visitDimensionInfoValue(QValue value)
	{
		visitValue(value);
	}

	public void visitEmptyTerm()
	{
	}

	/**
	 * The stack for the forceContiguous flag. the bottom is the starting context
	 */
	Stack<Boolean> forceContiguousStack = new Stack<Boolean>();

	/**
	 * a flag indicating whether we should write an expanded contiguous
	 * range to the sheet instead of using a folded range
	 */
	boolean forceContiguous = true;

	public boolean isFirstFunction()
	{
		if (forceContiguousStack.size() == 0)
			return true;
		return false;
	}

	public void visitFunctionAfterArgs(IFunction function)
	{
		// The flag of the enclosing context is popped before isFirstFunction is checked. The stack
		// therefore has the same depth here as when visitFunctionBeforeArgs tested it, and the
		// opening and closing parentheses stay balanced.
		forceContiguous = forceContiguousStack.pop().booleanValue();
		
		// do nothing -SUMMARY is special
		if (function.getName().equals("summary")) //$NON-NLS-1$
			return;

		// leading infix functions have no ( at the beginning
		if (function.isInfix() && isFirstFunction())
			return;
		// This closes the argument list.
		formulaBuffer.append(')');
	}

	public void visitFunctionBeforeArgs(IFunction function)
	{
		// do nothing -SUMMARY is special
		if (function.getName().equals("summary")) { //$NON-NLS-1$
			// do nothing
		} else if (function.getName().equals("Unary-")) { //$NON-NLS-1$
			// Unary minus is written as -(.
			formulaBuffer.append("-"); //$NON-NLS-1$
			formulaBuffer.append('(');
		} else if (function.getName().equals("Unary#not#")) { //$NON-NLS-1$
			// Logical negation is written as not(.
			formulaBuffer.append("not"); //$NON-NLS-1$
			formulaBuffer.append('(');
		// infix functions don't have an identifier
		} else if (!function.isInfix()) {
			// ask once whether to go on with functions Excel does not know
			if (!verifier.verifyFunction(function) && !exportNonExcelFunctionAcknowledged) {
				String message = Messages.getString("PoiExcelWriter6"); //$NON-NLS-1$
				int result = document.getUserDelegate().option(message, Messages.getString("PoiExcelWriter7"), new String[] { Messages.getString("PoiExcelWriter8"), Messages.getString("PoiExcelWriter9") }, 1, IUserDelegate.sWarningMessage, false); //$NON-NLS-1$ //$NON-NLS-2$
				if (result == 1)
					throw new IProgressManager.CanceledException();
				exportNonExcelFunctionAcknowledged = true;
			}
			// A named function is written as its name followed by an opening parenthesis.
			formulaBuffer.append(function.getName());
			formulaBuffer.append('(');
		} else {
			// we need to insert a paren for leading but not subsequent		
			if (!isFirstFunction()) {
				// Only nested infix operators get an opening parenthesis.
				formulaBuffer.append('(');
			}
		}
		// The previous flag is saved so it can be restored after the arguments.
		forceContiguousStack.push(forceContiguous ? Boolean.TRUE : Boolean.FALSE);
		// Functions in sAutoCoalescingFunctions take a comma-separated list of ranges, so a split
		// range can be passed as several references. Every other function, and the top level,
		// needs one rectangle, which forces the copy into the master worksheet.
		forceContiguous = !sAutoCoalescingFunctions.contains(function.getName());
	}
	
	/**
	 * functions that accept non-contiguous ranges as several arguments
	 */
	private static final HashSet<String> sAutoCoalescingFunctions = new HashSet<String>();
	{
		sAutoCoalescingFunctions.add("avedev"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("average"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("averagea"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("count"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("counta"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("countblank"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("devsq"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("geomean"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("harmean"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("geomean"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("max"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("maxa"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("median"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("min"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("mina"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("mode"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("stdev"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("stdeva"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("stdevp"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("stdevpa"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("sum"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("sumproduct"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("var"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("vara"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("varp"); //$NON-NLS-1$
		sAutoCoalescingFunctions.add("varpa"); //$NON-NLS-1$
	}

	public void visitFunctionBetweenArgs(IFunction function)
	{
		// infix not wanting a comma
		if (function.isInfix())
			formulaBuffer.append(function.getName());
		else
			formulaBuffer.append(',');
	}

	public void visitRange(QMatrix table, XRange range)
	{
		TableInfo info = (TableInfo) tableInfoMap.get(table);
		// if this is a summary formula, we may have something in the
		// post-calculation range, but not in the pre-calculation range
		if (currentFormula.isSummary()) {
			// A summary formula references only the parts of the range it does not calculate
			// itself.
			boolean first = true;
			for (XRange r : range.subtract(currentFormula.getCalculatedRanges())) {
				if (!first)
					formulaBuffer.append(',');
				first = false;
				info.appendRangeReference(formulaBuffer, r, table != currentDocumentView.getMatrix(), forceContiguous);
			}
		} else
			info.appendRangeReference(formulaBuffer, range, table != currentDocumentView.getMatrix(), forceContiguous);
	}
	
	private final StringBuffer formulaBuffer = new StringBuffer();

	public void visitValue(QValue value)
	{
		if (value.isNumber()) {
			// The number is written as a literal.
			formulaBuffer.append(value.getNumberValue());
		} else if (value.isString()) {
			String string = value.getStringValue();
			// A string is written as a quoted literal.
			formulaBuffer.append('"');
			// quotes inside an Excel string literal are doubled
			formulaBuffer.append(string == null ? string : string.replace("\"", "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$
			// The closing quote ends the Excel string literal.
			formulaBuffer.append('"');
		} else {
			// A value that is neither a number nor a string is written as an empty string literal.
			formulaBuffer.append("\"\""); //$NON-NLS-1$
		}
	}

	/**
	 * checks whether a function is known to Excel, using the function table of POI.
	 */
	public static class FunctionVerifier
	{
		public FunctionVerifier()
		{
		}

		public boolean verifyFunction(IFunction function)
		{
			if (!function.isInfix() && !isException(function.getName())) {
				// A negative index means POI does not know the name.
				int index = FunctionMetadataRegistry.lookupIndexByName(function.getName().toUpperCase());
				if (index < 0 || index == FunctionMetadataRegistry.FUNCTION_INDEX_EXTERNAL)
					return false;
				return true;
			} else {
				// No lookup is needed for infix operators or exceptions.
				return true;
			}
		}

		/**
		 * exceptions to the rule
		 */
		private boolean isException(String name)
		{
			// IF is accepted without a registry lookup.
			return name.toUpperCase().equals("IF"); //$NON-NLS-1$
		}
	}
}
