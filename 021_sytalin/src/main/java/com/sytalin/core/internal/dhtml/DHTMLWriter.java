/*
 * Exports a model document's views as a framed HTML page, either as a folder of files beside an
 * index page or packed into one MHT archive that is built in a temp file and copied over the
 * target at the end. writeDHTML sets each matrix view's scale to 1.0, then writes the index
 * frameset, model.js through per-view writers looked up in DHTMLWriterRegistry, modelStyles.css,
 * optional header and footer pages, per-view images and bundled static resources, and finally
 * restores the scales. The class is the DHTMLContext handed to per-view writers: it gives them
 * output streams plus shared maps and id counters. writeModelStyles turns the cell format and line
 * style map entries into CSS classes, so it runs after model.js is written.
 */
package com.sytalin.core.internal.dhtml;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.dhtml.DHTMLContext;
import com.sytalin.core.iapi.dhtml.DHTMLWriterRegistry;
import com.sytalin.core.iapi.dhtml.IViewDHTMLWriter;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.file.MHTWriter;
import com.dornelix.general.core.iapi.privilege.FileExists;
import com.dornelix.general.core.iapi.util.FileUtils;
import com.dornelix.general.core.iapi.util.HTMLUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.text.StyledDocument;

public class DHTMLWriter implements DHTMLContext {

	/**
	 * indexFile is the target chosen by the caller. folderFile starts as its parent directory and,
	 * outside MHT mode, becomes the "<base>_files/" subfolder that every relative output path
	 * resolves against.
	 */
	File indexFile;
	File folderFile;
	/**
	 * mhtFile and tmpFile are set only when the target ends in ".mht".
	 */
	File mhtFile;
	File tmpFile;

	ExportProperties.HTMLExportProperties properties;
	QInternalModelDocument document;
	/**
	 * A non-null mht means archive mode; getWriter, getOutputStream, copyResource, writeFrames and
	 * writeDHTML's cleanup all branch on it.
	 */
	MHTWriter mht;

	/**
	 * Position of the view being written; writeModelRepresentation advances it from 0 and
	 * writeImages resets it to 0 for its own pass.
	 */
	int viewIndex = 0;
	List<QDocumentView> viewList = null;
	Color backgroundColor;
	int cellFormatIdIndex = 0;

	/**
	 * Shared with per-view writers through the public getters, which return these same map
	 * objects.
	 */
	HashMap<QInternalMatrix, String> tableNames = new HashMap<QInternalMatrix, String>();
	HashMap<QInternalCategory, String> categoryNames = new HashMap<QInternalCategory, String>();
	HashMap<QSingleCellFormat, Integer> cellFormatIdMap = new HashMap<QSingleCellFormat, Integer>();
	int tableIndex = 0;
	HashMap<QFormat, Number> lineStyles = new HashMap<QFormat, Number>();
	int lineStyleIndex = 0;

	/**
	 * Content-location prefix for MHT sections; frame src attributes use the same prefix so the
	 * frames resolve inside the archive.
	 */
	private static final String sLocationURL = "file://MHTFILE/";
	private static final String sModelFileName = "model.html";
	private static final String sHeaderFileName = "header.html";
	private static final String sFooterFileName = "footer.html";
	private static final String sIndexFileName = "index.html";
	
	/**
	 * Empty in MHT mode; otherwise "<base>_files/", prefixed to frame src paths so they are
	 * relative to the index page.
	 */
	String folder = "";

	/**
	 * Outside MHT mode this becomes "../" plus the target name, because getWriter resolves against
	 * the _files folder; e.g. /out/report.html gives /out/report_files/../report.html, which is
	 * the target itself.
	 */
	String indexFileName = sIndexFileName;
	
	public DHTMLWriter(File f, QModelDocument document, List<QDocumentView> list, ExportProperties.HTMLExportProperties htmlProperties) throws  IOException {
		this.properties = htmlProperties;
		this.document = (QInternalModelDocument)document;
		this.indexFile = f;
		this.folderFile = f.getParentFile();

		String fileName = f.getName();
		// Support file named ending with .mht.
		if (fileName.endsWith(".mht")) {
			mhtFile = f;
			// The archive goes to a temp file first, using the target name as prefix, and replaces
			// mhtFile only after the export succeeds.
			tmpFile = File.createTempFile(fileName,".tmp");
			mht = new MHTWriter(new FileOutputStream(tmpFile));
		} else {
			int lastDot = fileName.lastIndexOf('.');
			// A target such as "report" with no dot is rejected before anything is written.
			if (lastDot == -1) throw new RuntimeException("The file name has no extension.");
			// E.g. "report.html" gives "report_files/"; the directory is created at once so later
			// writers can assume it exists.
			folder = fileName.substring(0, lastDot) + "_files/";
			folderFile = new File(folderFile, folder);
			folderFile.mkdirs();
			
			indexFileName = "../" + fileName;
		}
		
		viewList = list;
		backgroundColor = htmlProperties.backgroundColor;
	}

	/**
	 * Entry point: builds a writer for one export and runs it; an instance is not meant to be
	 * reused, since its counters and maps are never reset.
	 */
	public static void writeDHTML(File f, QModelDocument document, List<QDocumentView> list, ExportProperties.HTMLExportProperties htmlProperties) throws IOException {
		DHTMLWriter writer = new DHTMLWriter(f, document, list, htmlProperties);
		writer.writeDHTML();
	}

	/**
	 * In MHT mode returns a writer for a new text section at sLocationURL plus filename; otherwise
	 * a UTF-8 file writer under folderFile, creating parent directories for nested names such as
	 * "images/x.png". The caller closes it.
	 */
	private Writer getWriter(String filename, String contentType) throws IOException {
		if (mht != null) {
			return mht.addTextSection(contentType, sLocationURL + filename);
		} else {

			File file = new File(folderFile, filename);
			file.getParentFile().mkdirs();
			return new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
		}
	}

	/**
	 * Binary counterpart of getWriter, public for per-view writers and also used for the rendered
	 * line style images.
	 */
	public OutputStream getOutputStream(String filename, String contentType) throws IOException {
		if (mht != null) {
			return mht.addBinarySection(contentType, sLocationURL + filename);
		} else {
			File file = new File(folderFile, filename);
			file.getParentFile().mkdirs();
			return new FileOutputStream(file);
		}
	}
	
	/**
	 * Shows one warning if any projected view's row axis is in Sort mode; the loop stops at the
	 * first such view, so at most one alert is raised.
	 */
	private void warnForSortedViews() {
		Iterator<QDocumentView> iterator = viewIterator();
		boolean hasSortedViews = false;
		while (iterator.hasNext()) {
			QDocumentView documentView = iterator.next();
			if (documentView instanceof QProjectedView) {
				QProjectedView projectedView = (QProjectedView)documentView;
				QRowAxis rowAxis = projectedView.getProjection().getRowAxis();
				if (rowAxis.getMode() == QRowAxis.Mode.Sort) {
					hasSortedViews = true;
					break;
				}
			}
		}
		if (hasSortedViews) {
			IUserDelegate delegate = document.getDelegate();
			delegate.alert(Messages.getString("DHTMLWriter0"),
					Messages.getString("DHTMLWriter1"),
					IUserDelegate.sWarningMessage);
		}
	}
	
	private void writeDHTML() throws IOException {
		// Runs before the try, so the finally block restores scales only once descaling has
		// completed.
		descaleModel();
		boolean mhtClosed = false;
		try {
			warnForSortedViews();
			// The index page is written first; writeIndex closes the writer it is given.
			writeIndex(getWriter(indexFileName, "text/html"));	
			// model.js must come before modelStyles.css, because the styles pass reads the cell
			// format and line style entries that exist after the views are written.
			writeModelRepresentation();
			writeModelStyles();
	
			if (hasHeader())
				writeHeaderFooter(getWriter(sHeaderFileName, "text/html"), properties.header);
	
			if (hasFooter())
				writeHeaderFooter(getWriter(sFooterFileName, "text/html"), properties.footer);
	
			writeImages();
			writeMiscFiles();
	
			// The archive is closed before copying so the temp file is complete; an existing
			// target is deleted first, with the existence check run under doPrivileged.
			if (mht != null) {
				mht.close();
				mhtClosed = true;
				if (AccessController.doPrivileged(new FileExists(mhtFile))) {
					mhtFile.delete();
				}
				FileUtils.copyFile(tmpFile, mhtFile);
			}

		} finally {
			// Scales are restored whether the export succeeded or failed.
			rescaleModel();
			if (mht != null) {
				if (!mhtClosed) {
					try {
						// Closing here covers failures before the normal close; an exception from
						// this close is dropped so the first exception keeps propagating.
						mht.close();
					} catch (IOException e) {
						// The original exception is already propagating.
					}
				}
				tmpFile.delete();
			}
		}
	}

	/**
	 * Saved scales, indexed by position in viewIterator order; entries for non-matrix views stay
	 * 0.0 and are never read back. The view list must not change between descaleModel and
	 * rescaleModel, or the indices would no longer match.
	 */
	double[] scales = null;
	private static final String docTag = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/html4/frameset.dtd\">";
	
	// Set the scale of each matrix view to 1.0 for the export; rescaleModel()
	// restores the saved scales afterwards.
	private void descaleModel() {
		scales = new double[getViewCount()];
		int ix = 0;
		Iterator<QDocumentView> iter = viewIterator();
		while (iter.hasNext()) {
			QDocumentView view = iter.next();
			if (view instanceof MatrixDocumentView) {
				scales[ix] = ((MatrixDocumentView)view).getProjection().getScale();
				((MatrixDocumentView)view).getProjection().setScale(1.0);
			}
			ix++;
		}
	}
	
	/**
	 * Walks the views in the same order as descaleModel and puts each matrix view's saved scale
	 * back by position.
	 */
	private void rescaleModel() {
		int ix = 0;
		Iterator<QDocumentView> iter = viewIterator();
		while (iter.hasNext()) {
			QDocumentView view = iter.next();
			if (view instanceof MatrixDocumentView) {
				((MatrixDocumentView)view).getProjection().setScale(scales[ix]);
			}
			ix++;
		}
	}
	
	/**
	 * Copies the fixed viewer files from the classpath; the boolean picks a text section for HTML,
	 * script and CSS, and a binary section for images.
	 */
	private void writeMiscFiles() throws IOException{
			copyResource("model.html","text/html", true);
			copyResource("sytalin.js", "application/x-javascript", true);
			copyResource("staticStyles.css", "text/css", true);
			copyResource("images/activeTabLeft.gif", "image/gif", false);
			copyResource("images/activeTabMiddle.gif", "image/gif", false);
			copyResource("images/activeTabRight.gif", "image/gif", false);
			copyResource("images/buttonsLeftInactive.gif", "image/gif", false);
			copyResource("images/buttonsRightInactive.gif", "image/gif", false);
			copyResource("images/inactiveTabLeft.gif", "image/gif", false);
			copyResource("images/inactiveTabMiddle.gif", "image/gif", false);
			copyResource("images/inactiveTabRight.gif", "image/gif", false);
			copyResource("images/logoAndWordOnGrey.gif", "image/gif", false);
			copyResource("images/lowerLeftBackground.gif", "image/gif", false);
			copyResource("images/lowerRightBackground.gif", "image/gif", false);
			copyResource("images/scrollTabsLeftButtonActive.gif", "image/gif", false);
			copyResource("images/scrollTabsLeftButtonInactive.gif", "image/gif", false);
			copyResource("images/scrollTabsRightButtonActive.gif", "image/gif", false);
			copyResource("images/scrollTabsRightButtonInactive.gif", "image/gif", false);
			copyResource("images/tabLeft.gif", "image/gif", false);
			copyResource("images/tabMiddle.gif", "image/gif", false);
			copyResource("images/tabRight.gif", "image/gif", false);
			copyResource("images/tileHandleNormal.gif", "image/gif", false);
			copyResource("images/upperLeftBackground.gif", "image/gif", false);
			copyResource("images/upperRightBackground.gif", "image/gif", false);
			copyResource("images/logoAndWordOnGrey.gif", "image/gif", false);
			copyResource("images/down.gif", "image/gif", false);
			copyResource("images/arrow.gif", "image/gif", false);
	}

	/**
	 * Reads the resource from the package's classpath folder and fails with a RuntimeException
	 * naming the path if it is missing. Outside MHT mode the bytes are copied unchanged whatever
	 * the text flag says.
	 */
	protected void copyResource(String filename, String contentType, boolean text) throws IOException {
		String sourceFileName = filename;
		String destFileName = filename;

		InputStream input = this.getClass().getResourceAsStream("/com/sytalin/core/internal/dhtml/"+sourceFileName);
		if (input == null) throw new RuntimeException("Could not find resource: "+"/com/sytalin/core/internal/dhtml/"+sourceFileName);
		if (mht != null) {
			String locationURL = sLocationURL + destFileName;

			if (text) {
				// The reader uses the platform default charset.
				Reader reader = new InputStreamReader(input);
				mht.addTextSection(contentType, locationURL, reader);
			} else {
				mht.addBinarySection(contentType, locationURL, null, input);
			}

		} else {
			File file = new File(folderFile, destFileName);
			file.getParentFile().mkdirs();
			OutputStream output = new FileOutputStream(file);
			FileUtils.copyStream(input, output);
			output.close();
		}
	}

	/**
	 * Builds the top-level frameset page with an empty noframes body and closes the writer when
	 * done.
	 */
	private void writeIndex(Writer writer) throws IOException {
		PrintWriter output = new PrintWriter(writer);

		output.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/html4/frameset.dtd\">");
		writePreamble(output);
		writeTitle(output);
		writeStyle(output);
		writeEndHead(output);
		writeFrames(output);
		output.println("<noframes>");
		output.println("<BODY>");
		output.println("</BODY>");
		output.println("</noframes>");
		output.println("</HTML>");

		output.flush();
		output.close();
	}

	private void writeStyle(PrintWriter output) {
		output.println("<STYLE type=\"text/css\">");
		if (properties.backgroundColor != null) {
			output.println("BODY { background:" + HTMLUtilities.getColorStringFromColor(properties.backgroundColor) + " }");
		}
		output.println("</STYLE>");
	}

	private void writeTitle(PrintWriter output) {
		output.println("<TITLE>");
		// A null name or any name starting with "Untitled" gives the title "Untitled Document".
		if (properties.modelName == null || properties.modelName.startsWith("Untitled")) {
			output.println("Untitled Document");
		} else {
			output.println(properties.modelName);
		}
		output.println("</TITLE>");
	}

	/**
	 * A footer counts as present only when it is non-null and not empty; hasHeader applies the
	 * same rule, and both decide the frame rows and which pages get written.
	 */
	private boolean hasFooter() {
		if (properties.footer == null || properties.footer.isEmpty())
			return false;
		return true;
	}

	private boolean hasHeader() {
		if (properties.header == null || properties.header.isEmpty())
			return false;
		return true;
	}

	/**
	 * The rows attribute lists the header height, "*" for the model, then the footer height; e.g.
	 * header 36 and footer 24 give "36pt,*,24pt", and with neither it is just "*".
	 */
	private void writeFrames(PrintWriter output) {
		output.print("<frameset rows=\"");

		if (hasHeader()) {
			output.print(properties.headerHeight);
			output.print("pt,");
		}


		output.print( "*");

		if (hasFooter()) {
			output.print(",");
			output.print(properties.footerHeight);
			output.print("pt");
		}
		output.print("\" frameborder=\"NO\" border=\"0\" framespacing=\"0\">");
		output.println();

		if (hasHeader()) {
			output.print("<frame src=\"");
			if (mht != null)
				output.print(sLocationURL); 
			output.print(folder);
			output.print(sHeaderFileName);
			output.print("\" name=\"topFrame\" scrolling=\"auto\" noresize >");
			output.println();
		}

		output.print("<frame src=\"");
		if (mht != null)
			output.print(sLocationURL); 
		output.print(folder);
		output.print(sModelFileName);
		output.print("\" name=\"mainFrame\" scrolling=\"auto\" noresize >");
		output.println();

		if (hasFooter()) {
			output.print("<frame src=\"");
			if (mht != null)
				output.print(sLocationURL);
			output.print(folder);
			output.print(sFooterFileName);
			output.print("\" name=\"bottomFrame\" scrolling=\"auto\" noresize >");
			output.println();

		}

		output.println("</frameset>");
		output.println();
		output.flush();
	}

	/**
	 * Writes a standalone page holding one table built from the header or footer's left, center
	 * and right documents.
	 */
	private void writeHeaderFooter(Writer writer, XPrintHeaderFooter headerFooter) throws IOException {
		PrintWriter output = new PrintWriter(writer);

		writePreamble(output);
		writeHeaderFooterStyle(output);
		writeEndHead(output);
		writeBeginBody(output);
		writeTable(output, headerFooter);
		writeEndBodyHTML(output);

		output.flush();
		output.close();
	}

	private void writePreamble(PrintWriter output) {
		output.println("<HTML>");
		output.println("<HEAD>");
		output.println("<META http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\" />");
		output.flush();
	}

	private void writeEndHead(PrintWriter output) {
		output.println("</HEAD>");
	}

	private void writeBeginBody(PrintWriter output) {
		output.println("<BODY>");
	}

	private void writeHeaderFooterStyle(PrintWriter output) {
		output.println("<STYLE type=\"text/css\">");
		if (properties.backgroundColor != null) {
			output.println("BODY { background:" + HTMLUtilities.getColorStringFromColor(properties.backgroundColor) + " }");
		}
		output.println("TABLE { width:100% }");
		output.println("</STYLE>");
	}

	/**
	 * Picks the layout from which parts have text. With left and right empty, only center is
	 * written, even if center is empty too. Left only or right only gives one cell, and left plus
	 * right with empty center gives two 50% cells. Any other mix gives three cells of 33/34/33%;
	 * e.g. left 5, center 3, right 0 still yields three cells.
	 */
	private void writeTable(PrintWriter output, XPrintHeaderFooter headerFooter) {
		if (headerFooter == null) return;

		output.println("<TABLE>");
		output.println("<TR>");

		int leftLength = headerFooter.getLeftDocument().getLength();
		int centerLength = headerFooter.getCenterDocument().getLength();
		int rightLength = headerFooter.getRightDocument().getLength();
		if (leftLength == 0 && rightLength == 0) {
			output.println("<TD>");
			writeDocument(output,headerFooter.getCenterDocument());
			output.println("</TD>");
		} else if (centerLength == 0 && rightLength == 0) {
			output.println("<TD>");
			writeDocument(output,headerFooter.getLeftDocument());
			output.println("</TD>");
		} else if (leftLength == 0 && centerLength == 0) {
			output.println("<TD>");
			writeDocument(output,headerFooter.getRightDocument());
			output.println("</TD>");
		} else if (centerLength == 0) {
			output.println("<TD width=\"50%\">");
			writeDocument(output,headerFooter.getLeftDocument());
			output.println("</TD><TD width=\"50%\">");
			writeDocument(output,headerFooter.getRightDocument());
			output.println("</TD>");
		} else {
			output.println("<TD width=\"33%\">");
			writeDocument(output,headerFooter.getLeftDocument());
			output.println("</TD><TD width=\"34%\">");
			// PrintWriter swallows IO errors, so checkError flushes and reports whether the left
			// cell failed to write.
			if (output.checkError())
				throw new RuntimeException("Internal error writing HTML headers");
			writeDocument(output,headerFooter.getCenterDocument());
			output.println("</TD><TD width=\"33%\">");
			writeDocument(output,headerFooter.getRightDocument());
			output.println("</TD>");
		}

		output.println("</TR></TABLE>");
		output.flush();

	}

	/**
	 * Wraps the HTML from convertToHtml in header-footer and content elements; the document must
	 * be a SubxStyledDocument, or the cast throws ClassCastException.
	 */
	private void writeDocument(PrintWriter output, StyledDocument styledDocument) {
		String toWrite = new StringBuilder()
		.append("<header-footer>")
		.append("<content count=\"1\">")
		.append(((SubxStyledDocument)styledDocument).convertToHtml())
		.append("</content></header-footer>").toString();
		output.write(toWrite);
		output.flush();
	}

	private void writeEndBodyHTML(PrintWriter output) {
		output.println("</BODY>");
		output.println("</HTML>");
		output.flush();
	}

	private void writeModelStyles() throws IOException {
		PrintWriter styles = new PrintWriter(getWriter("modelStyles.css", "text/css"));
		if (properties.backgroundColor != null) {
			styles.println("BODY { background:" + HTMLUtilities.getColorStringFromColor(properties.backgroundColor) + " }");
		}

		Iterator<QDocumentView> iterator = viewIterator();
		// Counts every view, not only matrix views, so the suffix in .noder<i> and the other
		// classes equals the view's position in the full list.
		int i=0;
		while (iterator.hasNext()) {
			QDocumentView view = iterator.next();
			if (view instanceof QMatrixView) {
				QMatrixView spreadsheetView = (QMatrixView)view;
				writeSpreadsheetViewStyles(styles, spreadsheetView, i);
			}
			++i;
		}

		// Each cell format gets class ".c" plus its id, right-aligned by default. HashMap order
		// makes rule order vary, but every class name is distinct.
		Iterator<QSingleCellFormat> iter = cellFormatIdMap.keySet().iterator();
		while (iter.hasNext()) {
			QSingleCellFormat cellFormat = iter.next();
			Integer id = cellFormatIdMap.get(cellFormat);
			styles.print(".c");
			styles.print(id);
			styles.print("{");
			styles.print(HTMLUtilities.getStylesheetProperties(cellFormat, false, Alignment.HorizontalAlignment.Right));
			styles.println("}");
		}

		Iterator<QFormat> lineIter = lineStyles.keySet().iterator();
		while (lineIter.hasNext()) {
			// Keys must be QHasNodeFormat.Single and values Integer, or these casts throw. Each
			// line style gets a vertical and a horizontal class, e.g. id 3 gives ls3-v and ls3-h.
			QHasNodeFormat.Single lineFormat = (QHasNodeFormat.Single)lineIter.next();
			Integer id = (Integer)lineStyles.get(lineFormat);
			String name = new StringBuilder().append("ls").append(id).toString();
			writeLineStyle(styles, name, lineFormat, true);
			writeLineStyle(styles, name, lineFormat, false);
		}
		styles.close();
	}

	/**
	 * With no explicit list, the document's views from getViews(false) are used; viewIterator
	 * follows the same rule, so counts and iteration agree.
	 */
	private int getViewCount() {
		if (viewList == null)
			return document.getViews(false).size();
		return viewList.size();
	}
	
	private Iterator<QDocumentView> viewIterator() {
		if (viewList == null)
			return document.getViews(false).iterator();
		return viewList.iterator();
	}

	/**
	 * Writes a CSS class named styleName plus "-v" or "-h". Solid, non-doubled lines become a
	 * plain colour, black when none is set. Other patterns are rendered into a PNG under images/
	 * and used as a background image.
	 */
	private void writeLineStyle(Writer writer, String styleName, QHasNodeFormat.Single format, boolean vertical) throws IOException {
		String fullName = new StringBuilder().append(styleName).append(vertical ? "-v" : "-h").toString();
		writer.write(".");
		writer.write(fullName);
		writer.write(" {");
		if (format.getLinePattern() == XLineStyle.LinePattern.cSolid && !format.isDoubled()) {
			// Solid single lines use a background color instead of an image.
			Color lineColor = format.getLineColor();
			if (lineColor == null)
				lineColor = Color.black;
			String colorString = HTMLUtilities.getHexStringFromColor(lineColor);
			writer.write("color:");
			writer.write(colorString);
			writer.write(";background-color:");
			writer.write(colorString);
			writer.write(";");
			writer.write("overflow:hidden;}\n");
		} else {
			String filename = new StringBuilder().append("images/").append(fullName).append(".png").toString();

			// Render a line style image.
			QSpreadsheetLineStyle lineStyle = FormatUtilities.getLineStyle(format);
			if (lineStyle == null)
				lineStyle = GridStyleConstants.cInteriorLineStyle;
			// Width and height swap with orientation; e.g. minimum length 8 and thickness 1 give
			// an 8x1 image for horizontal and 1x8 for vertical.
			int actualLength = vertical ? lineStyle.getMinimumThickness() : lineStyle.getMinimumLength();
			int actualThickness = vertical ? lineStyle.getMinimumLength() : lineStyle.getMinimumThickness();
			BufferedImage image = new BufferedImage(actualLength, actualThickness, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			// The image is filled white before painting, so the pattern's gaps show white rather
			// than transparent.
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, actualLength, actualThickness);
			lineStyle.paintLine(g2d, 0, 0, !vertical, lineStyle.getMinimumLength(), 0);
			g2d.dispose();
			// The PNG is written through getOutputStream, so it lands in the archive or the images
			// folder like other outputs.
			OutputStream out = getOutputStream(filename, "image/png");
			ImageIO.write(image, "png", out);
			out.close();

			writer.write("background-image:url(");
			writer.write(filename);
			writer.write(");overflow:hidden;}\n");
		}
	}

	/**
	 * The default-line classes carry no view index, so each matrix view writes them again and, by
	 * CSS cascade, the last matrix view's rules apply.
	 */
	private void writeSpreadsheetViewStyles(PrintWriter output,QMatrixView spreadsheetView, int viewIndex) {

		// Write default grid line styles.
		output.print(".default-line-h {");
		if (spreadsheetView.getProjection().isDrawDefaultLines()) {
			output.print("color:#cccccc;background-color:#cccccc;");
		}else {
			output.print("color:#ffffff;background-color:#ffffff;");
		}
		output.print("overflow:hidden;");
		output.println("}");

		output.print(".default-line-v {");
		if (spreadsheetView.getProjection().isDrawDefaultLines()) {
			output.print("color:#cccccc;background-color:#cccccc;");
		}else {
			output.print("color:#ffffff;background-color:#ffffff;");
		}
		output.print("overflow:hidden;");
		output.println("}");

		// Write the default node style.
		Alignment.HorizontalAlignment alignment = null;
		output.print(".noder");
		output.print(viewIndex);
		output.print("{");

		// Row nodes are left-aligned in Outline mode and centred otherwise; column nodes (.nodec)
		// are always centred.
		if (spreadsheetView.getProjection().getRowAxis().getMode() == QRowAxis.Mode.Outline) {
			alignment = Alignment.HorizontalAlignment.Left;
		} else {
			alignment = Alignment.HorizontalAlignment.Center;
		}
		// The cast assumes every matrix view's projection is a Projection; other implementations
		// would throw ClassCastException here.
		output.print(HTMLUtilities.getStylesheetProperties(((Projection)((spreadsheetView).getProjection())).getDefaultNodeFormat(),false,alignment));
		output.println("}");

		output.print(".nodec");
		output.print(viewIndex);
		output.print("{");
		output.print(HTMLUtilities.getStylesheetProperties(((Projection)((spreadsheetView).getProjection())).getDefaultNodeFormat(),false,Alignment.HorizontalAlignment.Center));
		output.println("}");

		// Write the default cell style.
		output.print(".ct");
		output.print(viewIndex);
		output.print("{");
		output.print(HTMLUtilities.getStylesheetProperties(((Projection)( spreadsheetView.getProjection())).getDefaultCellFormat(),true,Alignment.HorizontalAlignment.Right));

		output.print("white-space:nowrap;");
		output.print("nowrap:true;");
		output.println("}");

		output.print(".cr");
		output.print(viewIndex);
		output.print("{");
		output.print(HTMLUtilities.getVerticalAlignmentStylesheetProperties(((Projection)(spreadsheetView.getProjection())).getDefaultCellFormat()));
		output.println("}");
	}

	/**
	 * viewIndex advances for every view, even one with no registered writer, so indices used in
	 * model.js match view positions.
	 */
	private void writeModelRepresentation() throws IOException {
		PrintWriter output = new PrintWriter(getWriter("model.js", "x-application/javascript"));
		Iterator<QDocumentView> iterator = viewIterator();
		while(iterator.hasNext()) {
			QDocumentView view = iterator.next();
			writeView(output, view);
			++viewIndex;
		}
		output.close();
	}

	private void writeView(PrintWriter output, QDocumentView view) throws IOException {
		// The writer is looked up by the view's exact runtime class; with no registered writer the
		// view is skipped and adds nothing to model.js.
		IViewDHTMLWriter writer = DHTMLWriterRegistry.instance().getViewWriter(view.getClass());
		if (writer != null) {
			writer.writeView(this, output, view);
		}
	}

	private void writeImages() throws IOException {
		Iterator<QDocumentView> iterator = viewIterator();
		// Reset because writeModelRepresentation left it at the view count; images use the same
		// positions as model.js.
		viewIndex = 0;
		while(iterator.hasNext()) {
			QDocumentView view = iterator.next();
			IViewDHTMLWriter writer = DHTMLWriterRegistry.instance().getViewWriter(view.getClass());
			if (writer != null) {
				writer.writeImages(this, view, viewIndex);
			}
			++viewIndex;
		}		
	}

	/**
	 * The getters return the live maps, so entries added by per-view writers are what
	 * writeModelStyles later reads.
	 */
	public Map<QInternalCategory, String> getCategoryNames() {
		return categoryNames;
	}

	public Map<QSingleCellFormat, Integer> getCellFormatIdMap() {
		return cellFormatIdMap;
	}

	public Map<QInternalMatrix, String> getTableNames() {
		return tableNames;
	}

	/**
	 * Post-increment: the first call returns 0, the next 1, and so on; the two other id counters
	 * below work the same way.
	 */
	public int nextTableIndex() {
		return tableIndex++;
	}

	public int nextCellFormatId() {
		return cellFormatIdIndex++;
	}

	public Map<QFormat, Number> getLineStylesMap() {
		return lineStyles;
	}

	public int nextLineStyleId() {
		return lineStyleIndex++;
	}

}
