/*
 * Writes the descriptors of an ItemDescriptorSelection as an HTML table for the clipboard, one row
 * with one cell for each descriptor visited. All cells share a single td style built from the
 * projection's format for the selection's target descriptor. getTransferData0 runs writeTo into
 * either a byte stream or a string, depending on the flavor's representation class.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.iapi.clipboard.AbstractHTMLWriter;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.xml.XMLWriter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class DescriptorHTMLWriter extends AbstractHTMLWriter implements Transferable 
{
	protected XMLWriter xmlWriter;
	QItemDescriptorFormat format;
	ItemDescriptorSelection selection;
	
	
	public DescriptorHTMLWriter(ItemDescriptorSelection selection)
	{
		this.selection = selection;
		// Looked up once, so the style reflects the descriptor format as it was at construction.
		format = selection.getProjection().getDescriptorFormat(selection.getTargetItemDescriptor());
	}
    
	public void writeTo(Writer writer)
	{
		// Each call builds a fresh XMLWriter around the given writer, so one instance can serve
		// several transfers. The XMLWriter is closed at the end.
		xmlWriter = new XMLWriter(new PrintWriter(writer));
		xmlWriter.startTag("HTML", "xmlns:x", "urn:schemas-microsoft-com:office:excel", "xmlns", "http://www.w3.org/TR/REC-html40");
		xmlWriter.startTag("HEAD");
		xmlWriter.startTag("META", "http-equiv", "Content-Type", "content", "text/html; charset=unicode", true);
		writeStyleSheet();
		xmlWriter.endTag("HEAD");

		xmlWriter.startTag("BODY");
		writeCells();
		xmlWriter.endTag("BODY");
		xmlWriter.endTag("HTML");
		xmlWriter.close();
	}
	
    private void writeStyleSheet()
    {
        xmlWriter.startTag("STYLE");
        xmlWriter.indent();
        // The td rule sits inside a comment within the STYLE element, with right alignment passed
        // to the stylesheet helper.
        xmlWriter.startComment();
        xmlWriter.indent();
        xmlWriter.writeEscapedString("td");
        xmlWriter.writeEscapedString(" {");
        xmlWriter.writeEscapedString(HTMLUtilities.getStylesheetProperties(format, false, Alignment.HorizontalAlignment.Right));
        xmlWriter.writeEscapedString("}");
        xmlWriter.indent();
        xmlWriter.endComment();
        xmlWriter.endTag("STYLE");
    }
    private void writeCells()
    {
        xmlWriter.startTag("TABLE", "border", "0");

        // The visitor turns each descriptor the traversal reaches into one table row.
        selection.traverse(new ItemDescriptorCopyVisitor());
        xmlWriter.endTag("TABLE");
    }
    private void writeCell(QItemDescriptor descriptor)
    {
        xmlWriter.startTag("TR");
        xmlWriter.startTag("TD");

        // A null value becomes an empty cell rather than failing.
        writeEscapedString(xmlWriter, descriptor.getValue() != null ? descriptor.getValue() : "");
        
        
        xmlWriter.endTag("TD");
        xmlWriter.endTag("TR");
    }

    private class ItemDescriptorCopyVisitor extends SelectionVisitor
	{
		public void visitItemDescriptor(QItemDescriptor descriptor)
		{
			writeCell(descriptor);
		}
	}

	public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		
		if(InputStream.class.equals(flavor.getRepresentationClass()))
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Bytes are encoded with the charset named "unicode", matching the charset the META
			// tag declares, and are read only after writeTo has closed its XMLWriter.
			Writer writer = new OutputStreamWriter(os, "unicode");
			this.writeTo(writer);
			return new ByteArrayInputStream(os.toByteArray());
		}
		else if(String.class.equals(flavor.getRepresentationClass()))
		{
			StringWriter writer = new StringWriter();
			this.writeTo(writer);
			String html = writer.toString();
			return html;
		}
		
		// A supported flavor whose representation is neither InputStream nor String still fails
		// here.
		throw new UnsupportedFlavorException(flavor);
	}
}
