/*
 * Emits JavaScript declarations that describe a matrix's data for a DHTML page. Each category
 * becomes a `var tNcM=n(...)` node tree, and the matrix becomes a `var tN=t([cells],[categories])`
 * call whose category list refers to those variables. The name maps and table counter live in the
 * shared context, so a matrix or category written once is reused by later views. `reset` must run
 * before `ensureData`; `writeView` and `writeImages` do that. Every user string passes through
 * `writeQuoteEscapedString` before it is placed inside a quoted script literal.
 */
package com.sytalin.core.iapi.dhtml;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.region.XCoordinate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractViewDHTMLWriter implements IViewDHTMLWriter {

	/**
	 * Set only by `reset`, and null until then; `ensureData` reads it without a check.
	 */
	protected DHTMLContext context;

	protected void reset(DHTMLContext context) {
		this.context = context;
	}

	public void writeImages(DHTMLContext context, QDocumentView view, int viewIndex) throws IOException
	{
		reset(context);
	}

	public void writeView(DHTMLContext context, PrintWriter out, QDocumentView view) throws IOException
	{
		reset(context);
	}

	public void ensureData(PrintWriter out, QDocumentView view, QInternalMatrix matrix) {
		Map<QInternalMatrix,String> tableNameMap = context.getTableNames();
		Map<QInternalCategory, String> categoryNameMap = context.getCategoryNames();
		String tableName = tableNameMap.get(matrix);
		QInternalFullProjection projection = null;

		// A matrix that already has a table name was written earlier in this context, so nothing
		// is emitted again.
		if (tableName != null)
			return;

		int tableIndex = context.nextTableIndex();
		int categoryIndex = 0;
		for (Iterator<? extends QInternalCategory> itcs = matrix.getCategories().iterator(); itcs.hasNext();) {
			QInternalCategory category = itcs.next();
			// A category already named by another matrix is reused and does not use up an index.
			// For example, with table index 2 and three categories where the second is already
			// named, the new names are t2c0 and t2c1.
			if (categoryNameMap.get(category) != null)
				continue;
			tableName = "t" + (tableIndex) + "c" + (categoryIndex++);
			categoryNameMap.put(category, tableName);
			out.write("var ");
			out.write(tableName);
			out.write("=");
			writeNode(out, category);
			out.write(";");
			out.println();
		}
		out.write("var t");
		out.print(tableIndex);
		out.write("=t([");

		// Numbers are formatted with the cell format only when a model document exists; otherwise
		// they use their plain string form.
		if (view.getModelDocument() != null) {
			projection = (QInternalFullProjection) view.getModelDocument().getModelingMatrixViewFor(matrix).getProjection();
		}

		for (Iterator<? extends QInternalCell> itr = matrix.getCellIterator(); itr.hasNext();) {
			final QInternalCell value = itr.next();
			out.write("'");
			String strValue;
			if (value.isNumber()) {
				if (projection != null) {
					QSingleCellFormat fmt = projection.getCellFormatFor(value.getLocation());
					strValue = fmt.getNumberFormat().format(value.getNumberValue());
				} else {
					strValue = value.getStringRepresentation();
				}
			} else {
				strValue = value.getStringRepresentation();
				// Text cells get an escaped quote at the start of their literal, so '\'abc' marks
				// text while '3' is a number.
				out.print("\\'");
			}
			writeQuoteEscapedString(out, strValue);
			// A comma follows every cell, including the last one.
			out.print("',");
		}
		out.write("],");
		writeCategories(out,matrix.getCategories(), categoryNameMap);
		out.write(");");
		out.println();
		// The table name is recorded only after the whole declaration has been written.
		tableNameMap.put(matrix, "t"+tableIndex);
	}

	/**
	 * Writes an object literal that maps each page-axis category name to the current coordinate's
	 * value along that category's axis, such as {"Year":3}. It assumes `pr` is a
	 * `QInternalProjection`.
	 */
	public void writePageAxisDefaults(PrintWriter out, QProjection pr) {
		out.write("{");
		Iterator<? extends QCategory> itx = pr.getPageAxis().getCategories().iterator();
		XCoordinate coord =  ((QInternalProjection)pr).getCurrentCoordinate();
		boolean first = true;
		while (itx.hasNext()) {
			QCategory c = itx.next();
			if (!first) out.write(",");
			out.write("\"");
			writeQuoteEscapedString(out, c.getName());
			out.write("\":");
			out.write(String.valueOf(coord.getDimensionValue(pr.getMatrix().getAxisOf(c))));
			first = false;
		}
		out.write("}");
	}


	public void writeCategories(PrintWriter out, List<? extends QCategory>categories, Map<QInternalCategory, String>categoryNameMap) {
		out.write("[");
		boolean first = true;
		for (Iterator<? extends QCategory> itcs = categories.iterator(); itcs.hasNext();) {
			if (!first)
				out.write(",");
			else
				first = false;
			QCategory c = itcs.next();
			// Each category must already have a name in the map, which `ensureData` provides by
			// writing categories before the table.
			out.write(categoryNameMap.get(c));
		}
		out.write("]");
	}

	protected void writeQuoteEscapedString(PrintWriter out, String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\') {
				out.write("\\\\");
			} else if (ch == '\'') {
				out.write("\\'");
			} else if (ch == '"') {
				out.write("\\\"");
			} else if (ch == '\n') {
				out.write("\\n");
			} else if (ch == '\r') {
				out.write("\\r");
			} else if (ch < 0x20 || ch == '<' || ch == '>' || ch == '&' || ch == (char) 0x2028 || ch == (char) 0x2029) {
				out.write(String.format("\\u%04x", (int) ch));
			} else {
				out.write(ch);
			}
		}
	}

	/**
	 * Recursively writes n('name',[child,...]). A node whose children are null gets an empty
	 * array.
	 */
	public void writeNode(PrintWriter out, QInternalNode node) {
		out.print("n('");
		writeQuoteEscapedString(out,node.getName());
		out.print("',[");
		if (node.getChildren() != null) {
			boolean first = true;
			for (Iterator<? extends QInternalNode> itr = node.getChildren().iterator();itr.hasNext();) {
				QInternalNode child = itr.next();
				if (!first)
					out.write(",");
				else
					first = false;
				writeNode(out,child);
			}
		}
		out.print("])");
	}

}
