/*
 * Renders a spreadsheet projection, or only its selection, as an HTML table for clipboard
 * transfer. It runs in two passes over the same structure. The stylesheet pass stores one CSS
 * class per distinct combination of cell format, four borders and default alignment in an
 * HTMLContext. The data pass writes TR/TD elements that look those class names up again. Both
 * passes use the same walk: a rectangular cell selection, or column headers visited breadth first
 * and then rows visited by an outline or block visitor. This keeps the keys built in each pass
 * identical. The scratchCellStyle and lineStyleBuffer fields are overwritten on every use, so one
 * instance serves one write at a time.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.clipboard.AbstractHTMLWriter;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisBreadthFirstVisitor;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.internal.file.PoiExcelWriter;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.numberformat.IHasNumericFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpreadsheetHTMLWriter extends AbstractHTMLWriter
{
   /**
    * The path is read through a privileged system-property lookup. It stays null when the property
    * is unset, and in that case getTransferData0 writes no debug copy of the generated HTML.
    */
   private static final String sDebugFile = AccessController.doPrivileged(Priv.getSystemProperty("com.sytalin.core.internal.view.spreadsheet.SpreadsheetHTMLWriter.DebugFile", null));
     
   /**
    * Created anew by each writeTo call and closed at its end. All helper methods write through it,
    * so they are only meaningful while writeTo is running.
    */
   protected XMLWriter xmlWriter;
   /**
    * Held as Projection because the constructor casts the given QInternalFullProjection to that
    * type. Any other implementation fails there with a ClassCastException.
    */
   Projection view;
   /**
    * When true, rows, columns and header nodes outside the selection are skipped, and depth and
    * count queries receive the selection. When false, those queries receive null instead.
    */
   boolean selectionOnly;
   int styleIndex;
   /**
    * Border used on the table's outer edges: the top of the first header level, the left of the
    * outermost header or data column, and all four edges of a cell selection.
    */
   protected QSpreadsheetLineStyle tableBorderLineStyle = GridStyleConstants.cExteriorLineStyle;
   /**
    * Fixed at construction from whether the row axis has first children. A true value keeps the
    * first column-header cell of each level from taking the left table border, because row headers
    * sit to its left.
    */
   boolean hasRowAxis;
   /**
    * Fixed at construction. When false, writeTableData writes neither the corner cell nor any
    * column-header rows.
    */
   boolean hasColumnAxis;
   QInternalProjectionRange selection;
    
   
   /**
    * Both axis flags are computed once here, so later changes to the projection's axes are not
    * reflected in them.
    */
   public SpreadsheetHTMLWriter(QInternalFullProjection view, QInternalProjectionRange selection, boolean selectionOnly)
   {
      this.view = (Projection)view;
      this.selection = selection;
      this.selectionOnly = selectionOnly;
      hasRowAxis = this.view.getRowAxis().firstChildren() != null;
      hasColumnAxis = this.view.getColumnAxis().firstChildren() != null;
   }
   
   /**
    * Serves exactly two representation classes, and any other flavor throws
    * UnsupportedFlavorException. For InputStream, the whole document is rendered into a byte
    * buffer in the "unicode" charset, matching the META charset written by writeTo. For String,
    * the document is returned as text.
    */
   public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException, IOException
   {
      if (!isDataFlavorSupported(flavor))
      {
         throw new UnsupportedFlavorException(flavor);
      }
      else if (InputStream.class.equals(flavor.getRepresentationClass()))
      {
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         Writer writer = new OutputStreamWriter(os, "unicode");     
         writeTo(writer);
         // The complete document is held in memory before the stream is handed out, so very large
         // projections cost their full encoded size.
         return new ByteArrayInputStream(os.toByteArray());
      }
      else if (String.class.equals(flavor.getRepresentationClass()))
      {
         StringWriter writer = new StringWriter();
         writeTo(writer);
         String value = writer.toString();
         
         // Debug dump of the string form to the configured file. Any IOException from creating or
         // writing the file propagates to the caller instead of the value being returned.
         if (sDebugFile != null)
         {
            Logger logger = Logger.getLogger("com.sytalin.core.internal.view.spreadsheet.SpreadsheetHTMLWriter");
            logger.log(Level.cDebug, "LENGTH: {0}", Integer.toString(value.length()));
            File file = new File(sDebugFile);
            FileWriter fileWriter = new FileWriter(file);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            printWriter.write(value);
            printWriter.close();
            fileWriter.close();
         }
         
         return value;
      }
      else
      {
         throw new UnsupportedFlavorException(flavor);
      }
   }
   
   /**
    * Writes a complete document, with HTML, HEAD, stylesheet and BODY wrapped around the table.
    */
   public void writeTo(Writer writer)
   {
      writeTo(writer, false);
   }

   protected QSingleCellFormat getCellFormat(QInternalCell cell)
   {
      XCoordinate location = cell.getLocation();
      return view.getCellFormatFor(location);
   }
   
   /**
    * The stylesheet must be written before writeTableData. The stylesheet pass stores every style
    * key in the context, and the data pass resolves class names from those stored keys. With
    * tableOnly, the HTML, HEAD and BODY wrapper is omitted and the style rules go inside the
    * table. When nested is set, the TABLE tag is left to the enclosing writer.
    */
   public void writeTo(Writer writer, boolean tableOnly)
   {
      xmlWriter = new XMLWriter(new PrintWriter(writer));
      // A new context for each call, so style names are assigned per document and nothing carries
      // over from a previous write.
      HTMLContext context = new HTMLContext();
      
      if (!tableOnly)
      {
         // Declares the x namespace so that the x:num attributes written on numeric cells are
         // qualified in the output.
         xmlWriter.startTag("HTML", "xmlns:x", "urn:schemas-microsoft-com:office:excel", "xmlns", "http://www.w3.org/TR/REC-html40");
         xmlWriter.startTag("HEAD");
         xmlWriter.startTag("META", "http-equiv", "Content-Type", "content", "text/html; charset=unicode", true);
         writeStylesheet(context);
         xmlWriter.endTag("HEAD");
         xmlWriter.startTag("BODY");
      }
      
      if (!nested)
      {
         xmlWriter.startTag("TABLE", "border", "0", "cellspacing", "0", "cellpadding", "0");
      }
      
      if (tableOnly)
      {
         // without a HEAD the stylesheet goes inside the table
         writeStylesheet(context);
      }
      
      writeTableData(context);
      
      if (!nested)
      {
         xmlWriter.endTag("TABLE");
      }      
      
      if (!tableOnly)
      {
         xmlWriter.endTag("BODY");
         xmlWriter.endTag("HTML");
         
      }
      
      xmlWriter.close();
   }


   /**
    * Picks the same walk that writeTableData will use: per-cell rules for a cell selection,
    * otherwise column-header rules followed by row and cell rules. When nested, the rules are
    * written without the STYLE element and its comment wrapper.
    */
   protected void writeStylesheet(HTMLContext context)
   {
      if (!nested)
      {
         xmlWriter.startTag("STYLE");
         xmlWriter.indent();
         // Style rules are placed inside an HTML comment within the STYLE element.
         xmlWriter.startComment();
         xmlWriter.indent();
      }
      xmlWriter.indent();
      
      if (isCellSelection())
      {
         writeCellSelectionStyles(context);
      }
      else
      {
         writeColumnHeaderStyles(context);
         writeRowStyles(context);
      }
      
      if (!nested)
      {
         xmlWriter.endComment();
         xmlWriter.endTag("STYLE");
      }
   }
   
   /**
    * Returns true only when it writes a new rule. It returns false when format is null, or when an
    * equal key (format, the four borders and the default alignment) is already stored. Each
    * distinct combination therefore gets exactly one rule. For example, two adjacent cells with
    * the same format and the same borders produce one rule, and the second call returns false.
    */
   private boolean writeNamedCellFormatToStylesheet(HTMLContext context, 
                                                    IPropertyObject format,
                                                    QSpreadsheetLineStyle top,
                                                    QSpreadsheetLineStyle bottom,
                                                    QSpreadsheetLineStyle left,
                                                    QSpreadsheetLineStyle right,
                                                    Alignment.HorizontalAlignment defaultAlignment)
   {
      if (format == null)
      {
         return false;
      }

      // The shared scratch style is filled with the candidate key before the lookup, so no key
      // object is allocated for cells whose style already exists.
      scratchCellStyle.reset(format, top, bottom, left, right, defaultAlignment);
      if (context.isFormatStored(scratchCellStyle))
      {
         return false;
      }
      else
      {
         String name = context.ensureFormatStored(scratchCellStyle);
         // The selector is a dot followed by the name that the context assigned to this key. The
         // data pass later emits that same name as the TD class.
         xmlWriter.writeEscapedString(new StringBuilder().append(".").append(name).toString());
         writeCellFormatToStylesheet(context, 
                                     format,
                                     top,
                                     bottom,
                                     left,
                                     right,
                                     defaultAlignment);
         return true;
      }
   }

   /**
    * Shared mutable key used by every style lookup in both passes. Each use resets all six fields
    * first. A caller may adjust a field after reset, as writeRowColumnValue does for the top and
    * left borders, but must do so before the lookup.
    */
   HTMLContext.HTMLCellStyle scratchCellStyle = new HTMLContext.HTMLCellStyle(null, null, null, null, null, Alignment.HorizontalAlignment.Right);
   /**
    * Writes the rule body. It starts with the format's properties from HTMLUtilities, using the
    * given default alignment, and then adds one border declaration for each non-null side. A null
    * side gets no declaration, so that edge is drawn by the neighbouring cell's right or bottom
    * border.
    */
   private void writeCellFormatToStylesheet(HTMLContext context, 
                                            IPropertyObject format,
                                            QSpreadsheetLineStyle top,
                                            QSpreadsheetLineStyle bottom,
                                            QSpreadsheetLineStyle left,
                                            QSpreadsheetLineStyle right,
                                            Alignment.HorizontalAlignment defaultAlignment)
   {
      xmlWriter.writeEscapedString(" {");
      xmlWriter.writeEscapedString(HTMLUtilities.getStylesheetProperties(format, false, defaultAlignment, true));
      if (top != null)
      {
         xmlWriter.writeEscapedString(exteriorLineStyle(top, "border-top"));
      }
      
      if (bottom != null)
      {
         xmlWriter.writeEscapedString(exteriorLineStyle(bottom, "border-bottom"));
      }
      
      if (left != null)
      {
         xmlWriter.writeEscapedString(exteriorLineStyle(left, "border-left"));
      }
      
      if (right != null)
      {
         xmlWriter.writeEscapedString(exteriorLineStyle(right, "border-right"));
      }
      
      xmlWriter.writeEscapedString("}");
      xmlWriter.indent();
   }

   /**
    * Walks the selection rectangle from upper-left to lower-right, both ends inclusive. Outer
    * edges take tableBorderLineStyle. Interior bottoms and rights come from the axis item line
    * styles. Interior tops and lefts stay null. For example, with rows 3–4 and columns 5–6, cell
    * (3,5) gets the table border on top and left, the row 3 line style on the bottom and the
    * column 5 line style on the right.
    */
   private void writeCellSelectionStyles(HTMLContext context)
   {
      // A single scratch cell is reused for every getCellAt lookup in the loops.
      QInternalCell scratchCell = QInternalCell.cFactory.create();
      CellProjectionCellSelection cellSelection = (CellProjectionCellSelection)selection;
      RowColumn anchor = cellSelection.getUpperLeft();
      RowColumn end = cellSelection.getLowerRight();
      for (int row = anchor.row; row <= end.row; row++)
      {
         QSpreadsheetLineStyle bottom = view.getRowAxis().itemLineStyleAt(row);
         for (int column = anchor.column; column <= end.column; column++)
         {
            QInternalCell cell = view.getCellAt(row, column, scratchCell);
            QSingleCellFormat cellFormat = getCellFormat(cell);            
            
            writeNamedCellFormatToStylesheet(context, 
                                             cellFormat, 
                                             row == anchor.row?tableBorderLineStyle:null, 
                                             row == end.row?tableBorderLineStyle:bottom,
                                             column == anchor.column?tableBorderLineStyle:null,
                                             column == end.column?tableBorderLineStyle:view.getColumnAxis().itemLineStyleAt(column),
                                             cell.isNumber()?Alignment.HorizontalAlignment.Right:Alignment.HorizontalAlignment.Left);
         }
      }
   }
   
   /**
    * Uses the same visitor class as writeColumnHeaders, with the stylesheet flag set, so header
    * keys are built exactly as in the data pass.
    */
   private void writeColumnHeaderStyles(HTMLContext context)
   {
      view.getColumnAxis().visitNodesBreadthFirst(new ColumnHeaderWriterVisitor(context, true));
   }
   
   /**
    * Mirrors writeRows. When the row axis has header nodes, the matching outline or block visitor
    * runs in styles-only mode. Otherwise the formats of row 0's cells are stored.
    */
   private void writeRowStyles(HTMLContext context)
   {
      if (view.getRowAxis().firstChildren() != null)
      {
         view.getRowAxis().visitNodes(createRowWriterVisitor(context, true));
      }
      else
      {
         writeCellFormatsForRow(context, 0);
      }
   }
   
   /**
    * A cell selection is written as a plain rectangle. Otherwise, when column headers exist, the
    * first TR holds the corner cell followed by the level-0 headers, the remaining header levels
    * follow, and then the data rows.
    */
   protected void writeTableData(HTMLContext context)
   {
      if (isCellSelection())
      {
         writeCellSelection(context);
      }
      else
      {
         if (hasColumnAxis)
         {
            xmlWriter.startTag("TR");
            // rowSpan is the number of column-header rows and colSpan the number of row-header
            // columns, so the corner cell covers their intersection. For example, 2 column levels
            // and 3 row levels give a TD with colspan 3 and rowspan 2.
            int rowSpan = view.getColumnAxis().depth(selectionOnly?selection:null);
            int colSpan = view.getRowAxis().depth(selectionOnly?selection:null);
            
            // In outline mode the row headers take the axis's full depth, so the selection-limited
            // depth is replaced.
            if (view.getRowAxis().isOutlineMode())
            {
               colSpan = view.getRowAxis().getDepth();
            }
            
            // The corner cell is omitted when either span is zero. The TR opened above still
            // receives the level-0 header cells, because the header visitor does not open a TR for
            // level 0.
            if (rowSpan > 0 && colSpan > 0)
            {
               // The corner cell draws the table border on its right and bottom edges, separating
               // it from the headers beside and below it.
               String lineStyle = new StringBuilder().append(exteriorLineStyle(tableBorderLineStyle, 
                                              "border-right")).append("; ").append(exteriorLineStyle(tableBorderLineStyle,
                                              "border-bottom")).toString();
               xmlWriter.startTag("TD", 
                                  "colspan", String.valueOf(colSpan), 
                                  "rowspan", String.valueOf(rowSpan), 
                                  "style", lineStyle);
               xmlWriter.writeNonBreakingSpace();
               xmlWriter.endTag("TD");
            }
            
            writeColumnHeaders(context);
         }
         writeRows(context);
      }
   }
   
   /**
    * Writes the selection rectangle and skips collapsed row and column offsets. Each TR carries
    * the row's item size as its height, and each TD carries the column's item size as its width.
    * Border choices match writeCellSelectionStyles so that each class lookup finds the key stored
    * there.
    */
   private void writeCellSelection(HTMLContext context)
   {
      CellProjectionCellSelection cellSelection = (CellProjectionCellSelection)selection;
      RowColumn anchor = cellSelection.getUpperLeft();
      RowColumn end = cellSelection.getLowerRight();
      
      QInternalCell scratchCell = QInternalCell.cFactory.create();
      
      for (int row = anchor.row; row <= end.row; row++)
      {
         if (!view.getRowAxis().isOffsetCollapsed(row))
         {
            QSpreadsheetLineStyle bottom = (row == end.row)?tableBorderLineStyle:view.getRowAxis().itemLineStyleAt(row);
            QSpreadsheetLineStyle top = (row == anchor.row)?tableBorderLineStyle:null;
            int height = view.getRowAxis().itemSizeAt(row);
            xmlWriter.startTag("TR", "height", String.valueOf(height));
            for (int column = anchor.column; column <= end.column; column++)
            {
               if (!view.getColumnAxis().isOffsetCollapsed(column))
               {
                  QInternalCell cell = view.getCellAt(row, column, scratchCell);
                  QSingleCellFormat cellFormat = getCellFormat(cell);
                  
                  QSpreadsheetLineStyle left = (column == anchor.column)?tableBorderLineStyle:null;
                  QSpreadsheetLineStyle right = (column == end.column)?tableBorderLineStyle:view.getColumnAxis().itemLineStyleAt(column);
                  int width = view.getColumnAxis().itemSizeAt(column);
                                    
                  // The key is built with the same borders and alignment rule as in
                  // writeCellSelectionStyles. Numbers align right and everything else aligns left.
                  scratchCellStyle.reset(cellFormat, top, bottom, left, right, (cell.isNumber()?Alignment.HorizontalAlignment.Right:Alignment.HorizontalAlignment.Left));
                  
                  writeRowColumnValue(context,  
                                      cell, 
                                      cellFormat, 
                                      context.getStyleNameForCellFormat(scratchCellStyle), 
                                      IntegerCache.get(width));
               }
            }
            xmlWriter.endTag("TR");
         }
      }
   }
   
   /**
    * Used when the row axis has no header nodes. Every leaf row is paired with every leaf column.
    * A collapsed row produces no TR at all. Within a row, collapsed columns and, in selection
    * mode, cells outside the selection are left out.
    */
   private void writeAllCells(HTMLContext context)
   {
      final int totalColumns = view.getColumnAxis().getLeafItemCount();
      final int totalRows = view.getRowAxis().getLeafItemCount();
      
      for (int row = 0; row < totalRows; row ++)
      {
         if (!view.getRowAxis().isOffsetCollapsed(row))
         {
            xmlWriter.startTag("TR");
            
            for (int column = 0; column < totalColumns; column ++)
            {
               if ((!selectionOnly || selection.contains(row, column))
                   && !view.getColumnAxis().isOffsetCollapsed(column))
               {
                  writeRowColumnValue(context, row, column);
               }
            }
            
            xmlWriter.endTag("TR");
         }
      }
   }
   
   /**
    * The key has a null top and left, with the bottom and right taken from the axis line styles.
    * The exceptions are column 0 without row headers, which gets the table's left border, and row
    * 0 without column headers, which gets the table's top border. This is the same key
    * writeCellFormatsForRow stores. A null cell writes nothing, so that column is missing from the
    * TR.
    */
   private void writeRowColumnValue(HTMLContext context, int row, int col)
   {
      QInternalCell scratch = QInternalCell.cFactory.create();
      QInternalCell cell = view.getCellAt(row, col, scratch);
      if (cell != null)
      {
         QSingleCellFormat cellFormat = getCellFormat(cell);
         
         scratchCellStyle.reset(cellFormat, 
                                null, 
                                view.getRowAxis().itemLineStyleAt(row), 
                                null, 
                                view.getColumnAxis().itemLineStyleAt(col), 
                                cell.isNumber()?Alignment.HorizontalAlignment.Right:Alignment.HorizontalAlignment.Left);
         
         if (col == 0 && view.getRowAxis().firstChildren() == null)
         {
            scratchCellStyle.left = tableBorderLineStyle;
         }
         if (row == 0 && view.getColumnAxis().firstChildren() == null)
         {
            scratchCellStyle.top = tableBorderLineStyle;
         }
         
         String className = context.getStyleNameForCellFormat(scratchCellStyle);      
         
         // The width is passed as 0, so the TD gets width="0" and no column size.
         writeRowColumnValue(context, cell, cellFormat, className, IntegerCache.get(0));
      }
   }
   
   /**
    * Numeric cells get an x:num attribute with the raw value, alongside the visible display text.
    * The text comes from the cell format's number format when one exists and the cell is numeric.
    * Otherwise the cell's string representation is used.
    */
   private void writeRowColumnValue(HTMLContext context, QInternalCell cell, QSingleCellFormat cellFormat, String className, Number width)
   {
      String widthKey = null;
      if (width != null)
      {
         widthKey = "width";
      }
      if (cell.isNumber())
      {
         // width must be non-null, because toString is called on it whatever widthKey holds. Both
         // callers pass an IntegerCache value.
         xmlWriter.startTag("TD", "class", className, "x:num", String.valueOf(cell.getNumberValue()), widthKey, width.toString());
      }
      else
      {
         xmlWriter.startTag("TD", "class", className, widthKey, width.toString());
      }
                     
      INumberFormat format = null;
      if (cellFormat != null)
      {
         format = cellFormat.getNumberFormat();
      }

      if (format != null && cell.isNumber())
      {
         String value = format.format(cell.getNumberValue());
         writeEscapedString(xmlWriter, value, true);
         
         IHasNumericFormat.Single numeric = AdaptableUtilities.getInterface(format, IHasNumericFormat.Single.class);
         // When the format shows negatives in parentheses, text that does not end in ")" gets a
         // trailing non-breaking space. For example, -5 shown as "(5)" gets nothing, while 5 shown
         // as "5" gets the space. This keeps digits right-aligned where a negative would have its
         // closing parenthesis.
         if (numeric != null && 
             numeric.getNegativeNumberDisplay().showNegativesInParens() &&
             !value.endsWith(")"))
         {
            xmlWriter.writeNonBreakingSpace();
         }
      }
      else
      {
         writeEscapedString(xmlWriter, cell.getStringRepresentation(), true);
      }
      
      xmlWriter.endTag("TD");
   }
   
   private void writeColumnHeaders(HTMLContext context)
   {
      view.getColumnAxis().visitNodesBreadthFirst(new ColumnHeaderWriterVisitor(context, false));
   }
      
   /**
    * The same choice is made for the stylesheet and the data pass. Outline mode gives each node
    * its own row with greyed indent cells. Block mode nests parent header cells that span their
    * descendants' rows.
    */
   private RowWriterVisitor createRowWriterVisitor(HTMLContext context, boolean stylesOnly)
   {
      if (view.getRowAxis().isOutlineMode())
      {
         return new OutlineRowWriterVisitor(context, stylesOnly);
      }
      else
      {
         return new BlockRowWriterVisitor(context, stylesOnly);
      }
   }
   
   /**
    * With row header nodes the rows come from the visitor. Without them, writeAllCells emits the
    * bare cell grid.
    */
   private void writeRows(HTMLContext context)
   {
      if (view.getRowAxis().firstChildren() != null)
      {
         view.getRowAxis().visitNodes(createRowWriterVisitor(context, false));
      }
      else
      {
         writeAllCells(context);
      }
   }
   
   /**
    * True only when selectionOnly is set and the selection is a CellProjectionCellSelection. Other
    * selections go through the axis walks, filtered by contains and shouldVisitNodeStack.
    */
   protected boolean isCellSelection()
   {
      if (selectionOnly && selection instanceof CellProjectionCellSelection)        
      {
         return true;
      }
      return false;
   }

   
   /**
    * Reused by every exteriorLineStyle call. Its contents are copied out before returning, so
    * earlier results are not altered by later calls.
    */
   StringBuffer lineStyleBuffer = new StringBuffer();

   /**
    * Background for outline indent cells and blank rows.
    */
   final static String sGreyedColorStyle = "background-color:#EFEFEF;";
   
   /**
    * Produces a declaration of the form "border-top: <points>pt <HTML style> <hex color>;". The
    * thickness is multiplied by PoiExcelWriter.conversionFactor before printing. A null lineStyle
    * falls back to the grid's exterior line style, so callers may pass axis line styles that are
    * absent.
    */
   protected String exteriorLineStyle(QSpreadsheetLineStyle lineStyle, String border)
   {
      if (lineStyle == null)
      {
         lineStyle = GridStyleConstants.cExteriorLineStyle;
      }
      String lineStyleString = new String(border);
      
      float thickness = lineStyle.thickness();
      
      // scale the line thickness to points the same way the Excel export does
      thickness = (float)(thickness * PoiExcelWriter.conversionFactor);
      
      lineStyleBuffer.setLength(0);
      lineStyleBuffer.append(lineStyleString);
      lineStyleBuffer.append(": ");
      lineStyleBuffer.append(String.valueOf(thickness));
      lineStyleBuffer.append("pt ");
      lineStyleBuffer.append(lineStyle.HTMLEquivalent());
      lineStyleBuffer.append(" ");
      lineStyleBuffer.append(HTMLUtilities.getHexStringFromColor(lineStyle.getColor()));
      lineStyleBuffer.append(";");
      
      
      // substring(0) returns a String separate from the buffer, so the next call's setLength(0)
      // does not affect it.
      return lineStyleBuffer.substring(0);                                      
   }
   
   /**
    * Writes the data cells of one leaf row, using the same column filter as
    * writeCellFormatsForRow. Returns true if at least one cell passed the filter. The TR itself is
    * opened and closed by the row visitor.
    */
   private boolean writeData(HTMLContext context, int row)
   {
      boolean wroteData = false;
      
      int columnCount = view.getColumnAxis().getLeafItemCount();
      for (int column = 0; column < columnCount; column ++)
      {
         if ((!selectionOnly || selection.contains(row, column))
              && !view.getColumnAxis().isOffsetCollapsed(column))
         {
            wroteData = true;
            writeRowColumnValue(context, row, column);
         }
      }
      
      return wroteData;
   }
   
   /**
    * Stylesheet counterpart of writeData. It applies the same column and selection filter and
    * builds the same border key as writeRowColumnValue(context, row, col). For example, row 0 with
    * no column headers gets a top table border, and column 0 with no row headers gets a left table
    * border.
    */
   private void writeCellFormatsForRow(HTMLContext context, int row)
   {
      int columnCount = view.getColumnAxis().getLeafItemCount();
      QSpreadsheetLineStyle bottom = view.getRowAxis().itemLineStyleAt(row);
      QSpreadsheetLineStyle top = null;
      
      if (row == 0 && view.getColumnAxis().firstChildren() == null)
      {
         top = tableBorderLineStyle;
      }
      
      QInternalCell scratchCell = QInternalCell.cFactory.create();
      
      for (int column = 0; column < columnCount; column ++)
      {
         if ((!selectionOnly || selection.contains(row, column))
              && !view.getColumnAxis().isOffsetCollapsed(column))
         {
            QInternalCell cell = view.getCellAt(row, column, scratchCell);
            QSingleCellFormat cellFormat = getCellFormat(cell);
            
            QSpreadsheetLineStyle right = view.getColumnAxis().itemLineStyleAt(column);
            QSpreadsheetLineStyle left = null;
            if (column == 0 && view.getRowAxis().firstChildren() == null)
            {
               left = tableBorderLineStyle;
            }
            
            writeNamedCellFormatToStylesheet(context,
                                             cellFormat, 
                                             top, 
                                             bottom, 
                                             left, 
                                             right, 
                                             (cell.isNumber()?Alignment.HorizontalAlignment.Right:Alignment.HorizontalAlignment.Left));
         }
      }
   }


   /**
    * Runs breadth first over the column axis, one level per header row. In stylesheet mode it
    * stores only rules. In data mode it writes one TR per level, with one TD per visible node or
    * descriptor spanning its non-collapsed leaf columns.
    */
   private class ColumnHeaderWriterVisitor extends ProjectionAxisBreadthFirstVisitor
   {
      HTMLContext context;
      /**
       * Level 0 cells take the table's top border.
       */
      int currLevel;
      boolean writeStylesheet;
      
      ColumnHeaderWriterVisitor(HTMLContext context, boolean forStylesheet)
      {
         this.context = context;
         writeStylesheet = forStylesheet;
      }
      
      /**
       * Reset at every level. It lets only the first written cell of a level take the left table
       * border, and only when there is no row axis.
       */
      boolean firstColumn = false;

      public void startLevel(int level)
      {
         firstColumn = true;
         currLevel = level;
         if (!writeStylesheet)
         {
            // Level 0 opens no TR because writeTableData has already opened the row that holds the
            // corner cell.
            if (level != 0)
            {
               xmlWriter.startTag("TR");
            }
         }
      }

      public void endLevel(int level)
      {
         if (!writeStylesheet)
         {
            // Closes the TR for every level, including level 0, where it closes the row opened in
            // writeTableData.
            xmlWriter.endTag("TR");
         }
      }
      
      public void visitItemDescriptor(QItemDescriptor descriptor, int x, int y, int w, int h, QItemDescriptorFormat format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle)
      {
         // Descriptor cells always span one header row.
         createCell(descriptor.getStringValue(), descriptor.getAxisNode(), 1, x, y, w, h, format, primaryLineStyle, secondaryLineStyle);        
      }

      public void visit(
         QAxisNode<? extends QNode> n,
         boolean withinCollapsed,
         int x, 
         int y,
         int w, 
         int h, 
         QNodeFormatMutable format,
         QSpreadsheetLineStyle primaryLineStyle,
         QSpreadsheetLineStyle secondaryLineStyle,
         boolean lastVisibleChild)
      {
         QInternalNode node = (QInternalNode)(n.getNode());
         if (!withinCollapsed)
         {
            int rowspan = 1;
            // A leaf node fills the header rows below it in its category: depth minus level. For
            // example, category depth 3 and node level 1 give rowspan 2.
            if (!node.hasChildren())
            {
               rowspan = node.getCategory().getDepth() - node.getLevel();
            }
            createCell(node.getName(), n, rowspan, x, y, w, h, format, primaryLineStyle, secondaryLineStyle);
         }
      }
      
      public void createCell(String value, QAxisNode<? extends QNode> axisNode, int rowspan, int x, int y, int w, int h, QFormat format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle)
      {
         if (shouldVisitNodeStack(axisNode))
         {
            QSpreadsheetLineStyle top = null;
            QSpreadsheetLineStyle left = null;
            
            if (currLevel == 0)
            {
               top = tableBorderLineStyle;
            }
            
            if (!hasRowAxis && firstColumn)
            {
               firstColumn = false;
               left = tableBorderLineStyle;
            }
            
            if (writeStylesheet)
            {
               // For column headers, the secondary line style is the bottom edge and the primary
               // is the right edge. The data branch uses the same order so the keys match.
               writeNamedCellFormatToStylesheet(context, 
                                                format,
                                                top, 
                                                secondaryLineStyle, 
                                                left, 
                                                primaryLineStyle, 
                                                Alignment.HorizontalAlignment.Center);
            }
            else
            {
               // Each size adds the opposite line's thickness. For example, h 20 with a primary
               // thickness of 1 gives a height of 21.
               int height = h + (primaryLineStyle != null ? primaryLineStyle.thickness() : 0 );
               int width = w + (secondaryLineStyle != null ? secondaryLineStyle.thickness() : 0);
               
               ArrayList<String> attrNames = new ArrayList<String>();
               ArrayList<String> attrValues = new ArrayList<String>();
               attrNames.add("class");
               scratchCellStyle.reset(format, 
                                      top,
                                      secondaryLineStyle, 
                                      left, 
                                      primaryLineStyle, 
                                      Alignment.HorizontalAlignment.Center);
               attrValues.add(context.getStyleNameForCellFormat(scratchCellStyle));
               
               // The number of leaf columns under this node that are not collapsed, limited to the
               // selection in selection mode.
               int colspan = view.getColumnAxis().nonCollapsedItemCount(axisNode, selectionOnly?selection:null);               
               if (colspan > 1)
               {
                  attrNames.add(new String("colspan"));
                  attrValues.add(String.valueOf(colspan));
               }                  
               
               if (rowspan > 1)
               {
                  attrNames.add(new String("rowspan"));
                  attrValues.add(String.valueOf(rowspan));
               }
               
               // The width is written only for a positive w. The height is written for any h of
               // zero or more.
               if (w > 0)
               {
                  attrNames.add(new String("width"));
                  attrValues.add(String.valueOf(width));
               }
               
               if (h >= 0)
               {
                  attrNames.add(new String("height"));
                  attrValues.add(String.valueOf(height));
               }
               
               // The attribute names and values are converted to two parallel arrays of equal
               // length, as required by the startTag overload.
               String[] names = new String[attrNames.size()];
               String[] values = new String[attrValues.size()];
               
               names = attrNames.toArray(names);
               values = attrValues.toArray(values);
               
               xmlWriter.startTag("TD", names, values);
                              
               writeEscapedString(xmlWriter, value);
               xmlWriter.endTag("TD");
            }
         }
      }      
   }

   /**
    * In selection mode, keeps only nodes that are ancestors or descendants of the selection, so
    * the header path leading to and under the selected items is still written. Otherwise every
    * node is kept.
    */
   protected boolean shouldVisitNodeStack(QAxisNode<? extends QNode> nodeStack)
   {
      if (selectionOnly)
      {
         if (selection.isSelectionAncestor(nodeStack) || selection.isSelectionDescendent(nodeStack))
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      return true;
   }
   
   /**
    * Shared base for the row walks. row counts leaf offsets in visiting order and must advance for
    * every leaf, including skipped and collapsed ones, to stay aligned with the row indices passed
    * to writeData and getCellAt.
    */
   private abstract class RowWriterVisitor extends ProjectionAxisVisitor
   {
      int row = 0;
      /**
       * True when the next header cell must open a new TR. It is cleared once a row is opened and
       * set again after a row is closed.
       */
      boolean needsTR = true;
      HTMLContext context;
      /**
       * Set only while the block visitor calls visitDescriptors, so that descriptor callbacks are
       * acted on only during that call.
       */
      boolean visitDescriptors = false;
      boolean stylesOnly;

      RowWriterVisitor(HTMLContext context, boolean stylesOnly)
      {
         this.context = context;
         this.stylesOnly = stylesOnly;
      }
      
      public void didVisitNode(QAxisNode<? extends QNode> axisNode, boolean collapsed, QSpreadsheetLineStyle primaryLineStyle)
      {  
         // Acts only on leaves. A visible, selected leaf gets its data cells and closes the TR
         // opened by its header cells. A collapsed leaf whose TR is already open gets a
         // zero-height TD and a closing TR, so the header cells already written are not left in an
         // unclosed row.
         if (axisNode.getChildCount() == 0)
         {
            if (shouldVisitNodeStack(axisNode))
            {
               if (!collapsed)
               {
                  if (stylesOnly)
                  {
                     writeCellFormatsForRow(context, row);
                  }
                  else
                  {
                     writeData(context, row);
                     xmlWriter.endTag("TR");
                  }   
                  needsTR = true;
               }
               else
               {
                  if (!needsTR)
                  {
                     if (!stylesOnly)
                     {
                        xmlWriter.startTag("TD", "style", "height:0", true);
                        xmlWriter.endTag("TR");
                     }
                     needsTR = true;
                  }
               }
            }
            // Advances for every leaf, whatever the filter or collapsed state, to keep row aligned
            // with the leaf offsets.
            row++;
         }
      }

      /**
       * Row headers use top from getTopLineStyle, bottom from the primary line style, left from
       * getLeftLineStyle and right from the secondary line style. This is the same order the
       * stylesheet branches use. Height and width are written only when zero or more, and spans
       * only when greater than 1.
       */
      protected void setupAttributes(QInternalNode node, QFormat format, Map<String, String> attributes, int width, int height, int colspan, int rowspan, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, Alignment.HorizontalAlignment defaultAlignment)
      {
         scratchCellStyle.reset(format, 
                                getTopLineStyle(),
                                primaryLineStyle, 
                                getLeftLineStyle(node), 
                                secondaryLineStyle, 
                                defaultAlignment);
         
         attributes.put("class", context.getStyleNameForCellFormat(scratchCellStyle));
         
         if (height >= 0)
         {
            attributes.put("height", String.valueOf(height));
         }
         
         if (width >= 0)
         {
            attributes.put("width", String.valueOf(width));
         }
         
         if (colspan > 1)
         {
            attributes.put("colspan", String.valueOf(colspan));
         }
         if (rowspan > 1)
         {
            attributes.put("rowspan", String.valueOf(rowspan));
         }
      }

      protected QSpreadsheetLineStyle getLeftLineStyle(QInternalNode node)
      {
         // A node whose parent is the row axis's category 0 sits in the outermost header column,
         // so it takes the table's left border. A null node, as passed for descriptors, gets none.
         return (node != null && node.getParent() == view.getRowAxis().getCategory(0))?tableBorderLineStyle:null;
      }

      protected QSpreadsheetLineStyle getTopLineStyle()
      {
         // The first row takes the top border only when there are no column categories. Otherwise,
         // header rows sit above it.
         return row == 0 && view.getColumnAxis().getCategories().size() == 0?tableBorderLineStyle:null;
      }
   }
   
   /**
    * Writes one TR per row-axis node. The row holds greyed indent cells for its ancestor levels
    * and then the node's own cell spanning the remaining header columns. A parent node's row is
    * completed with a blank greyed row. A leaf's row is completed with its data cells in
    * didVisitNode.
    */
   private class OutlineRowWriterVisitor extends RowWriterVisitor
   {
      int dataColumnCount;
      int depthSansDescriptors;

      public OutlineRowWriterVisitor(HTMLContext context, boolean stylesOnly)
      {
         super(context, stylesOnly);
         // The number of data columns that are not collapsed. It is used as the span of each blank
         // row that follows a parent node.
         dataColumnCount = view.getColumnAxis().nonCollapsedItemCount();
         // The sum of the depths of all row categories, which gives the total number of header
         // columns available to a node's cell.
         depthSansDescriptors = 0;
         for (Iterator<? extends QInternalCategory> i = view.getRowAxis().getCategories().iterator(); i.hasNext();)
         {
            depthSansDescriptors += i.next().getDepth();
         }
      }
      
      public void visit(QAxisNode<? extends QNode> n, 
                        boolean withinCollapsed, 
                        int x,
                        int y,
                        int w,
                        int h,
                        QNodeFormatMutable format, 
                        QSpreadsheetLineStyle primaryLineStyle,
                        QSpreadsheetLineStyle secondaryLineStyle,
                        boolean lastVisibleChild)
      {
         QInternalNode node = (QInternalNode)n.getNode();
         if (!withinCollapsed && shouldVisitNodeStack(n))
         {
            if (!stylesOnly)
            {
               // A height that is still negative after adding the secondary thickness produces a
               // TR without a height attribute.
               int height = h + (secondaryLineStyle != null ? secondaryLineStyle.thickness() : 0);
               
               if (height >= 0)
               {
                  xmlWriter.startTag("TR", "height", String.valueOf(height));                  
               }
               else
               {
                  xmlWriter.startTag("TR");
               }

               List<? extends QNode> nodeStack = n.getNodes(true);
               
               // Indent cells whose index is at least outdentLevel get a bottom border. Lowering
               // outdentLevel extends that border to more indent cells.
               int outdentLevel = nodeStack.size() - 1;
               
               // for a node without children, step out once per trailing last sibling in the stack
               if (!view.getRowAxis().hasChildren(node))
               {
                  // For example, a stack of size 4 whose last two entries have no next sibling,
                  // while the entry before them has one, ends with outdentLevel 1. Indent cells 1
                  // and 2 then get a bottom border.
                  for (int ct = nodeStack.size() - 1; ct >= 0; ct--)
                  {
                     QNode parent = (QNode)nodeStack.get(ct);
                     if (parent.getNextSibling() != null)
                     {
                        break;
                     }
                     else
                     {
                        outdentLevel--;
                     }
                  }
               }
               
               // one greyed indent cell per ancestor level
               boolean first = true;
               final int end = nodeStack.size();
               for(int level = 0; level < end-1; level++)
               {
                  attributes.clear();
                  
                  String style = sGreyedColorStyle;
                  
                  if (first)
                  {
                     // the first indent cell carries the table's left border
                     style += exteriorLineStyle(tableBorderLineStyle, "border-left");
                     first = false;
                  }
                  
                  if (level >= outdentLevel)
                  {
                     style += exteriorLineStyle(primaryLineStyle, "border-bottom");
                  }
                  
                  attributes.put("style", style);
                  
                  QInternalNode levelNode = (QInternalNode)nodeStack.get(level+1);
                  
                  // The indent cell's width is the indent configured for the level of the next
                  // node in the stack.
                  attributes.put("width", String.valueOf(view.getSecondaryFormatFor(levelNode.getCategory()).getFormatForLevel(levelNode.getLevel()).getIndent()));                  

                  xmlWriter.startTag("TD", attributes);
                  xmlWriter.writeNonBreakingSpace();
                  xmlWriter.endTag("TD");
               }
               
               // the node's cell spans the remaining row header levels
               int colspan = depthSansDescriptors - view.getRowAxis().getLevel(node, false);
               
               // For example, with a total row-header depth of 3 and a node at level 1, the node's
               // cell gets colspan 2.
               writeDataCell(node.getName(), node, format, primaryLineStyle, secondaryLineStyle, w, h, colspan, Alignment.HorizontalAlignment.Left);
            }
            else
            {
               // Stores the key that writeDataCell will later build through setupAttributes: top,
               // primary bottom, left by node and secondary right, left-aligned.
               writeNamedCellFormatToStylesheet(context, format, getTopLineStyle(), primaryLineStyle, getLeftLineStyle(node), secondaryLineStyle, Alignment.HorizontalAlignment.Left);
            }
         }
      }
      
      public void visitItemDescriptor(QItemDescriptor descriptor, boolean collapsed, int x, int y, int w, int h, QItemDescriptorFormat qformat, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, int descriptorDepth) 
      {
         // The descriptor format is cast to ItemDescriptorFormat, which works only when the axis
         // supplies that type.
         ItemDescriptorFormat format = (ItemDescriptorFormat)qformat;
         
         if (!collapsed && shouldVisitNodeStack(descriptor.getAxisNode()))
         {
            if(stylesOnly)
            {
               // Descriptors have no left border, are centred and span one column.
               writeNamedCellFormatToStylesheet(context, format, getTopLineStyle(), primaryLineStyle, null, secondaryLineStyle, Alignment.HorizontalAlignment.Center);
            }
            else
            {
               writeDataCell(descriptor.getStringValue(), null, format, primaryLineStyle, secondaryLineStyle, w, h, 1, Alignment.HorizontalAlignment.Center);
            }
         }
      }
      
      /**
       * A visible parent node closes the TR opened in visit with a blank row spanning the data
       * columns. Leaves are handed to the base class, which writes their data cells and advances
       * row.
       */
      public void didVisitNode(QAxisNode<? extends QNode> axisNode, boolean collapsed, QSpreadsheetLineStyle primaryLineStyle)
      {  
         if (shouldVisitNodeStack(axisNode))
         {
            if (axisNode.getChildCount() > 0)
            {            
               if (!collapsed)
               {
                  writeBlankRow(primaryLineStyle, tableBorderLineStyle);
               }
            }
            else
            {
               super.didVisitNode(axisNode, collapsed, primaryLineStyle);
            }
         }
         else if (axisNode.getChildCount() == 0)
         {
            // A leaf that is not written still takes up one leaf offset.
            row++;
         }
      }
      
      /**
       * Writes nothing in styles-only mode. Otherwise it writes one blank cell across the data
       * columns and closes the current TR.
       */
      private void writeBlankRow(QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle)
      {
         if (!stylesOnly)   
         {
            // the dataColumnCount uses only non-collapsed data column items
            writeBlankCell(primaryLineStyle, secondaryLineStyle, dataColumnCount);
            xmlWriter.endTag("TR");
         }
      }
      
      private void writeBlankCell(QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, int colspan)
      {
         if (!stylesOnly)
         {
            // The blank cell draws the table border on its right and the node's primary line on
            // its bottom.
            xmlWriter.startTag("TD", 
                               "colspan", String.valueOf(colspan), 
                               "style", new StringBuilder().append(sGreyedColorStyle).append(exteriorLineStyle(tableBorderLineStyle, 
                                                                              "border-right")).append("; ").append(exteriorLineStyle(primaryLineStyle, 
                                                                              "border-bottom")).toString());
            xmlWriter.writeNonBreakingSpace();
            xmlWriter.endTag("TD");
         }
      }

                 
      /**
       * Shared by the indent cells and writeDataCell, and cleared before each use, so values from
       * the previous cell do not carry over.
       */
      private final HashMap<String, String> attributes = new HashMap<String, String>();
      
      /**
       * The primary thickness is added to w twice. For example, w 100 and thickness 1 give a width
       * attribute of 102, and h 18 with a secondary thickness of 1 gives a height of 19. rowspan
       * is always 1.
       */
      private void writeDataCell(String value, QInternalNode node, QFormat format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, int w, int h, int colspan, Alignment.HorizontalAlignment defaultAlignment)
      {
         int width = w + (primaryLineStyle != null ? primaryLineStyle.thickness() : 0);
         int height = h + (secondaryLineStyle != null ? secondaryLineStyle.thickness() : 0);
         int widthPlusLineWidth = width + (primaryLineStyle != null ? primaryLineStyle.thickness() : 0);

         attributes.clear();
         setupAttributes(node, format, attributes, widthPlusLineWidth, height, colspan, 1, primaryLineStyle, secondaryLineStyle, defaultAlignment);
         
         if (colspan > 1)
         {
            attributes.put("colspan", String.valueOf(colspan));
         }
         
         xmlWriter.startTag("TD", attributes);
         writeEscapedString(xmlWriter, value, true);
         xmlWriter.endTag("TD");
      }
   }
   
   /**
    * Writes each parent header cell once, in visitBeforeChildren, spanning the rows of its
    * non-collapsed leaves. Leaf header cells are written in visit. The first cell of a row opens
    * the TR, and didVisitNode closes it after that leaf's data cells.
    */
   private class BlockRowWriterVisitor extends RowWriterVisitor 
   {
      public BlockRowWriterVisitor(HTMLContext context, boolean stylesOnly)
      {
         super(context, stylesOnly);
      }
      
      public void visitBeforeChildren(QAxisNode<? extends QNode> n, boolean withinCollapsed, QNodeFormatMutable format, int secondarySize, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle)
      {
         QInternalNode node = (QInternalNode)n.getNode();
         
         // A node whose children are all collapsed gets no cell, because it would span no visible
         // rows.
         if (!withinCollapsed && shouldVisitNodeStack(n) && !view.getRowAxis().areAllChildrenCollapsed(node, n.getItemContext()))
         {
            // h is passed as -1, so the height becomes -1 plus the secondary thickness and is
            // written only if that sum is zero or more.
            doVisitNode(node, n, format, lineStyle, secondaryLineStyle, secondarySize, -1);
            
            // A node without children in the model gets its descriptors written after it. The flag
            // is restored in finally so that an exception cannot leave descriptor callbacks
            // enabled.
            if (!node.hasChildren())
            {
               visitDescriptors = true;
               try
               {
                  view.getRowAxis().visitDescriptors(this, n.asItemNode(), withinCollapsed, 0, 0, 0, 0, lineStyle);
               }
               finally
               {
                  visitDescriptors = false;
               }
            }
         }
      }
      
      public void visit(QAxisNode<? extends QNode> n, boolean withinCollapsed, int x, int y, int w, int h, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle, boolean lastVisibleChild)
      {
         QInternalNode node = (QInternalNode)n.getNode();
         
         // Only nodes without children on the axis are handled here. Parents have already been
         // written in visitBeforeChildren.
         if (!view.getRowAxis().hasChildren(node) 
          && !withinCollapsed 
          && shouldVisitNodeStack(n) 
          && !view.getRowAxis().areAllChildrenCollapsed(node, n.getItemContext()))
         {
            doVisitNode(node, n, format, lineStyle, secondaryLineStyle, w, h);
            
            if (!node.hasChildren())
            {
               visitDescriptors = true;
               try
               {
                  view.getRowAxis().visitDescriptors(this, n.asItemNode(), withinCollapsed, 0, 0, 0, 0, lineStyle);
               }
               finally
               {
                  visitDescriptors = false;
               }
            }
         }
      }
      
      @Override
      public void visitItemDescriptor(QItemDescriptor descriptor, boolean collapsed, int x, int y, int w, int h, QItemDescriptorFormat format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, int descriptorDepth) 
      {
         if (visitDescriptors 
             && !collapsed 
             && shouldVisitNodeStack(descriptor.getAxisNode()))
         {
            doVisit(descriptor.getStringValue(), null, descriptor.getAxisNode(), format, primaryLineStyle, secondaryLineStyle, w, h, 1);
         }
      }

      protected void doVisitNode(QInternalNode node, QAxisNode<? extends QNode> axisNode, QFormat format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, int w, int h)
      {
         int colspan = 1;
         // A leaf spans the header columns left in its category: depth minus level. For example,
         // depth 3 and level 2 give colspan 1.
         if (!node.hasChildren())
         {
            colspan = node.getCategory().getDepth() - node.getLevel();
         }
         
         doVisit(node.getName(), node, axisNode, format, primaryLineStyle, secondaryLineStyle, w, h, colspan);
      }

      protected void doVisit(String value, QInternalNode node, QAxisNode<? extends QNode> axisNode, QFormat format, QSpreadsheetLineStyle primaryLineStyle, QSpreadsheetLineStyle secondaryLineStyle, int w, int h, int colspan)
      {
         if (stylesOnly)
         {
            writeNamedCellFormatToStylesheet(context, format, getTopLineStyle(), primaryLineStyle, getLeftLineStyle(node), secondaryLineStyle, Alignment.HorizontalAlignment.Center);
            // In styles-only mode no TR is written, but needsTR is still cleared so that
            // collapsed-leaf handling in didVisitNode behaves the same in both passes.
            needsTR = false;
         }
         else
         {
            int width = w + (primaryLineStyle != null ? primaryLineStyle.thickness() : 0 );
            int height = h + (secondaryLineStyle != null ? secondaryLineStyle.thickness() : 0);
            int widthPlusLineWidth = width + (primaryLineStyle != null ? primaryLineStyle.thickness() : 0);
            
            // A new map for each call, separate from any map held by the outline visitor.
            HashMap<String, String> attributes = new HashMap<String, String>();

            setupAttributes(node, 
                            format, 
                            attributes, 
                            widthPlusLineWidth, 
                            height, 
                            colspan,
                            /* the rowspan is the axis node's count of non-collapsed items */
                            view.getRowAxis().nonCollapsedItemCount(axisNode, selectionOnly?selection:null), 
                            primaryLineStyle, 
                            secondaryLineStyle, 
                            Alignment.HorizontalAlignment.Center);
            
            // Only the first header cell of a row opens the TR. Later cells for the same row are
            // appended to it until didVisitNode closes it.
            if (needsTR)
            {
               if (height >= 0)
               {
                  xmlWriter.startTag("TR", "height", String.valueOf(height));
               }
               else
               {
                  xmlWriter.startTag("TR");
               }
               
               needsTR = false;
            }
            
            xmlWriter.startTag("TD", attributes);
            writeEscapedString(xmlWriter, value);
            xmlWriter.endTag("TD");
         }
      }
      
      /**
       * A collapsed run of leaves advances row by the number of offsets it covers. For example,
       * first offset 10 and last offset 13 give row += 4. A null lastAxisNode uses the first
       * node's own offset range.
       */
      public void visitCollapsed(QAxisNode<? extends QNode> firstAxisNode, QAxisNode<? extends QNode> lastAxisNode, int x, int y, int w, int h, QSpreadsheetLineStyle lineStyle, int remainingSecondarySize, boolean lastVisibleChild)
      {
         if (firstAxisNode.getChildCount() == 0)
         {       
            int firstOffset = firstAxisNode.getFirstAxisOffset();
            int lastOffset;
            if (lastAxisNode != null)
            {
               lastOffset = lastAxisNode.getLastAxisOffset();
            }
            else
            {
               lastOffset = firstAxisNode.getLastAxisOffset();
            }
            row += (lastOffset - firstOffset + 1);
         }
      }

      /**
       * A collapsed leaf advances row by one without writing anything. A collapsed parent changes
       * nothing. Visible nodes go to the base class handling.
       */
      public void didVisitNode(QAxisNode<? extends QNode> axisNode, boolean collapsed, QSpreadsheetLineStyle primaryLineStyle)
      {
         if (!collapsed)
         {
            super.didVisitNode(axisNode, collapsed, primaryLineStyle);
         }
         else if (axisNode.getChildCount() == 0)
         {
            row++;
         }
      }
   }   
}
