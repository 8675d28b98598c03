/*
 * Turns a matrix document view into a single script call, v(...), whose arguments are written one
 * after another in a fixed order: table name, per-cell format ids, quoted view name, row, column
 * and page categories, per-level widths and heights, the default node format, per-node formats,
 * empty column and row sizes, the outline flag, outline indents and page-axis defaults. Formats
 * are read from a clone of the view's projection, and the auto-collapse marking in
 * setCollapseFromAutoCollapse is applied to that clone. Cell format ids and line style ids come
 * from maps held in the shared context, so a format met again reuses its earlier id. Every list is
 * written as a bracketed array, with a needsComma flag putting commas only between elements.
 */
package com.sytalin.core.internal.dhtml;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.dhtml.AbstractViewDHTMLWriter;
import com.sytalin.core.iapi.dhtml.DHTMLContext;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.internal.view.spreadsheet.CategoryFormat;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.NodeFormat;
import com.sytalin.core.internal.view.spreadsheet.NodeFormatList;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.paint.PaintUtilities;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.util.LineUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public class SpreadsheetViewWriter extends AbstractViewDHTMLWriter {
  /**
   * Selectors for writeGenerationSizes, choosing which per-level value each category level
   * contributes: secondary height, secondary width or outline indent.
   */
  private static final int sSecondaryHeights  = 0;
  private static final int sSecondaryWidths   = 1;
  private static final int sOutlineIndents    = 2;

  /**
   * The order of the writes below fixes the argument positions of the v call, so moving or
   * dropping one write shifts every later argument.
   */
  public void writeView(DHTMLContext context, PrintWriter writer, QDocumentView view) throws IOException {
    super.writeView(context, writer, view);

    MatrixDocumentView spreadsheetView = (MatrixDocumentView) view;
    ensureData(writer, spreadsheetView, spreadsheetView.getMatrix());

    Map<QInternalMatrix, String> tableNames = context.getTableNames();
    Map<QInternalCategory, String> categoryNames = context.getCategoryNames();

    writer.write("v(");               // Do tables first
      // The matrix must already have an entry in the context's table name map; if it had none, get
      // would return null and toString would throw NullPointerException.
      writer.write(tableNames.get(spreadsheetView.getMatrix()).toString());

      writer.write(",");                        // other projection info follows
      // Everything after this point reads the clone, including the node formats that are marked
      // collapsed before the per-node formats are written.
      QInternalFullProjection projection = (spreadsheetView.getProjection()).clone();
        writeCellFormats(writer, projection);


      writer.write(",'");
        writeQuoteEscapedString(writer, spreadsheetView.getFullName());
      writer.write("',");
        writeCategories(writer, projection.getRowAxis().getCategories(), categoryNames);
      writer.write(",");
        writeCategories(writer, projection.getColumnAxis().getCategories(), categoryNames);
      writer.write(",");
        writeCategories(writer, projection.getPageAxis().getCategories(), categoryNames);

      writer.write(",");
        // Widths are written before heights, and both use the same per-category, per-level layout
        // that writeGenerationSizes produces.
        writeGenerationSizes(writer, projection, sSecondaryWidths);
      writer.write(",");
        writeGenerationSizes(writer, projection, sSecondaryHeights);

      writer.write(",");               // The rest is the formatting
        // Write the default row here, then write the individual nodes
        writeNodeFormat(writer, ((Projection)projection).getDefaultNodeFormat(), Alignment.HorizontalAlignment.Automatic, ((Projection)projection).getDefaultNodeFormat());

      writer.write(",");
        writeNodeFormats(writer, projection);

      writer.write(",");
        // Empty column size comes before empty row size, the reverse of the category order above.
        writer.write(String.valueOf(projection.getColumnAxis().getEmptySize()));
      writer.write(",");
        writer.write(String.valueOf(projection.getRowAxis().getEmptySize()));

      writer.write(",");
        // Writes the literal true or false, depending on whether the row axis is in outline mode.
        writer.write(String.valueOf(projection.getRowAxis().getMode() == QRowAxis.Mode.Outline));
      writer.write(",");
        writeGenerationSizes(writer, projection, sOutlineIndents);

      writer.write(",");
        writePageAxisDefaults(writer, projection);

    writer.write(");");
    writer.println();
  }

  /**
   * Assigns ids lazily: the first time a format is seen it takes the context's next id and is
   * stored in the map, and later calls with an equal format (by the map's key equality) return
   * that same id.
   */
  private Integer getCellFormatId(QSingleCellFormat cellFormat) {
    Map<QSingleCellFormat, Integer> cellFormatIdMap = context.getCellFormatIdMap();
    Integer cellFormatId = cellFormatIdMap.get(cellFormat);
    if (cellFormatId == null) {
      cellFormatId = IntegerCache.get(context.nextCellFormatId());
      cellFormatIdMap.put(cellFormat, cellFormatId);
    }
    return cellFormatId;
  }

  /**
   * Writes one array element per cell, in the order of the matrix's cell iterator. For example, a
   * numeric cell with format id 3, a numeric cell without a format, a string cell with format id 5
   * and a string cell without a format give [3,,'5 s','s']. The unformatted numeric cell leaves an
   * empty slot between commas.
   */
  private void writeCellFormats(PrintWriter out, QInternalFullProjection projection) {
    out.print("[");
    boolean needsComma = false;

    // go through cells and check if they have specific formats
    Projection projectionTemp = (Projection) projection;
    Iterator<? extends QInternalCell> cellIterator = projectionTemp.getMatrix().getCellIterator();
    for (;cellIterator.hasNext();) {
      QInternalCell cell = cellIterator.next();
      QSingleCellFormat cellFormat = projectionTemp.getCellFormatFor(cell.getLocation());
      if (needsComma) {
        out.print(",");
      }
      else {
        needsComma = true;
      }
      if (cellFormat != null) {
        if (cell.isString()) {
          out.print('\'');
          out.print(getCellFormatId(cellFormat));
          out.print(" s'");   // because a single quoted 0 is a string
        }
        else {
          out.print(getCellFormatId(cellFormat).toString());
        }
      }
      else if (cell.isString()) {
        out.print("'s'");  // s needed so cellFormats will show as strings
      }
    }
    out.print("]");
  }

  /**
   * Writes sm([cs('node',[as(['ctx',...],ns(...)),...]),...]): one cs entry per formatted node,
   * and inside it one as entry per context, listing the context's item names and then that
   * context's node format.
   */
  private void writeNodeFormats(PrintWriter out, QInternalFullProjection projection) {
    // This has to run before the formats are read, so that auto-collapsed leaves are already
    // marked and their collapsed flag is written as true.
    setCollapseFromAutoCollapse(projection);

    Projection projectionTemp = (Projection) projection;

    out.write("sm([");

    //find the possible nodes affected by node formats
    boolean needsComma = false;
    Iterator<? extends QNode> nodeIterator = projectionTemp.getFormattedNodeIterator();
    for (;nodeIterator.hasNext();) {
      QNode node = nodeIterator.next();

      //this shouldn't happen really
      if (node == null) {
        // A null node is skipped before the comma logic runs, so it leaves no empty slot in the
        // array.
        continue;
      }

      //there's a list of formats for each node
      NodeFormatList nodeFormatList = projectionTemp.getNodeFormatListFor(node);

      if (needsComma) {
        out.write(",");
      }
      else {
        needsComma = true;
      }

      //format data so it can be read
      out.print("cs('");
      writeQuoteEscapedString(out, node.getName());
      out.print("',[");
      // Each nesting level keeps its own comma flag, so the first element of every inner array
      // starts without a comma.
      boolean needsComma2 = false;
      Iterator<NodeFormatList.Entry> entryIterator = nodeFormatList.entryIterator();
      for (;entryIterator.hasNext();) {
        NodeFormatList.Entry nodeFormatListEntry = entryIterator.next();
        if (needsComma2) {
          out.print(",");
        }
        else {
          needsComma2 = true;
        }
        out.print("as([");
        boolean needsComma3 = false;
        Iterator<QItem> itemIterator = nodeFormatListEntry.contextNodeIterator();
        for (;itemIterator.hasNext();) {
          if (needsComma3) {
            out.print(",");
          }
          else {
            needsComma3 = true;
          }
          out.print("'");
          writeQuoteEscapedString(out, itemIterator.next().getName());
          out.print("'");
        }
        out.print("],");
        // The format for this node in this context is written against the projection's default
        // node format, just as the default row is in writeView.
        writeNodeFormat(out, projectionTemp.getNodeFormat(node, nodeFormatListEntry.getContext()), Alignment.HorizontalAlignment.Automatic, projectionTemp.getDefaultNodeFormat());
        out.print(")");
      }
      out.print("])");

    }

    out.write("])");
  }
  
  // When empty rows or columns are hidden, mark auto-collapsed leaf items as collapsed
  private void setCollapseFromAutoCollapse(QInternalFullProjection projection) {
    // With neither hide option on, no format is changed.
    if (projection.isHideEmptyColumns() || projection.isHideEmptyRows()) {
      final Projection view = (Projection) projection;
  
      // Only leaves are acted on; the before- and after-children callbacks do nothing, so inner
      // nodes keep their collapsed state.
      SimpleAxisVisitor visitor = new SimpleAxisVisitor() {
        public void visitLeaf(QItem projectedItem, QItemContext context) {
          if (view.isItemAutoCollapsed(projectedItem, context)) {
            QNodeFormatMutable f = view.getNodeFormat(projectedItem, context);
            f.setCollapsed(true);
          }
        }
  
        public void visitBeforeChildren(QNode node, QItemContext context) {}
        public void visitAfterChildren(QNode node, QItemContext context) {}
      };
  
      // The same visitor walks the row axis and then the column axis, calling setCollapsed(true)
      // on the node format of each auto-collapsed leaf.
      view.getRowAxis().simpleVisitNodes(visitor);
      view.getColumnAxis().simpleVisitNodes(visitor);
    }
  }

  /**
   * The value is written unquoted through toString, so it lands in the script as a bare literal; a
   * null value is written as null.
   */
  private void writeProperty(PrintWriter writer, QHasNodeFormat.Single nodeFormat, XProperty<? super QHasNodeFormat, ?> property) {
    Object propValue = PropertyUtilities.getSingle(nodeFormat, property);
    if (propValue != null) {
      writer.write(propValue.toString());
    }
    else {
      writer.write("null");
    }
  }

  // If the QFormat has a line pattern, and if there isn't already an
  // ID associated with the QFormat, get and store the next available id.
  // Then return the ID (or null).
  private Integer lineStyleId(QHasNodeFormat.Single nodeFormat) {
    Integer rval = null;
    Map<QFormat, Number> lineStyles = context.getLineStylesMap();
    // Both a null pattern and cNoLine count as having no line, and in that case the method returns
    // null without touching the map.
    if (nodeFormat.getLinePattern() != null &&
        nodeFormat.getLinePattern() != XLineStyle.LinePattern.cNoLine) {
      // The map holds Number values, but every value this method stores is an Integer, so the cast
      // holds for ids added here.
      rval = (Integer) lineStyles.get(nodeFormat);
      if (rval == null) {
        rval = IntegerCache.get(context.nextLineStyleId());
        lineStyles.put(nodeFormat, rval);
      }
    }
    return rval;
  }

  /**
   * Writes ns(css, lineStyle, thickness, collapsed, primaryWidth, primaryHeight, background,
   * outlineHeight). The line style is written as a quoted name such as 'ls4' or as null, and the
   * background is a quoted color string or null.
   */
  private void writeNodeFormat(PrintWriter writer, QHasNodeFormat.Single nodeFormat, Alignment.HorizontalAlignment defaultAlignment, NodeFormat defaultNodeFormat) {
    writer.write("ns('");
    writer.print(HTMLUtilities.getStylesheetProperties(nodeFormat, false, defaultAlignment));
    writer.write("',");

    Integer lineStyleId = lineStyleId(nodeFormat);
    if (lineStyleId == null) {
      writer.write("null");
    }
    else {
      writer.write("'ls");
      writer.write(lineStyleId.toString());
      writer.write("'");
    }

    writer.write(",");
    // A format set explicitly to no line writes a thickness of 1 instead of the computed total
    // line thickness.
    if (nodeFormat.getLinePattern() == XLineStyle.LinePattern.cNoLine) {
      writer.write("1");
    }
    else {
      writer.write(Integer.toString(LineUtilities.getTotalLineThickness(nodeFormat)));
    }

    writer.write(",");
    writeProperty(writer, nodeFormat, NodeFormat.collapsed);
    writer.write(",");
    writeProperty(writer, nodeFormat, NodeFormat.primaryWidth);
    writer.write(",");
    writeProperty(writer, nodeFormat, NodeFormat.primaryHeight);
    writer.write(",");
    if (nodeFormat.getBackgroundColor() == null) {
      writer.write("null");
    }
    else {
      writer.write("'");
      // The background is first mapped to the best matching color and only then turned into a
      // color string.
      writer.write(HTMLUtilities.getColorStringFromColor(PaintUtilities.getBestMatchingColor(nodeFormat.getBackgroundColor())));
      writer.write("'");
    }
    writer.write(",");
    writeProperty(writer, nodeFormat, NodeFormat.outlineHeight);
    writer.write(")");
  }

  /**
   * Writes one inner array for each category of the matrix, whatever axis it sits on, with one
   * value per level of that category. For example, with categories of depth 2 and 1 and widths
   * selected, the output is [[w0,w1],[w0]]. A selector matching none of the three constants writes
   * nothing between the commas.
   */
  private void writeGenerationSizes(PrintWriter out, QInternalFullProjection view, int GenSize) {
    out.write("[");
    boolean needsComma = false;
    for (final Iterator<? extends QInternalCategory> cIter = view.getMatrix().getCategories().iterator();
         cIter.hasNext(); ) {
      QInternalCategory   aCategory   = cIter.next();
      CategoryFormat      cf          = (CategoryFormat)view.getCategoryFormatFor( aCategory );
      if (needsComma) {
        out.write(",");
      }
      else {
        needsComma = true;
      }
      out.write('[');
      // A category with depth zero produces an empty inner array [].
      final int           count       = aCategory.getDepth();

      for( int ct = 0; ct < count; ++ct ) {
        if( ct > 0 ) {
          out.write(',');
        }
        QLevelFormat  lf        = cf.getFormatForLevel(ct);
        if( GenSize == sSecondaryHeights )
          out.print(lf.getSecondaryHeight());
        else if( GenSize == sSecondaryWidths )
          out.print(lf.getSecondaryWidth());
        else if( GenSize == sOutlineIndents )
          out.print(lf.getIndent());

      }
      out.write(']');
    }
    out.write("]");
  }
}
