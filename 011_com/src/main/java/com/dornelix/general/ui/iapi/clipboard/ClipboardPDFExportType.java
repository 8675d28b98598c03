/*
 * Sets up PDF export for clipboard copies. Constructing it rewrites the shared PDFGraphics2D
 * defaults, so every PDF graphics object created later in the process uses them. Both getGraphics
 * overloads return ClipboardPDFGraphics contexts.
 */
package com.dornelix.general.ui.iapi.clipboard;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFExportFileType;
import org.freehep.graphicsio.pdf.PDFGraphics2D;

public class ClipboardPDFExportType extends PDFExportFileType {

	public ClipboardPDFExportType() {
		super();
		// The defaults are static and shared, so these settings apply to each PDFGraphics2D
		// created afterwards, not only to this export type.
		Properties props = PDFGraphics2D.getDefaultProperties();
		props.setProperty(PDFGraphics2D.FIT_TO_PAGE, Boolean.toString(false));
		props.setProperty(PDFGraphics2D.EMBED_FONTS, Boolean.toString(true));
		props.setProperty(PDFGraphics2D.COMPRESS, Boolean.toString(false));
		props.setProperty(PDFGraphics2D.EMIT_ERRORS, Boolean.toString(true));
		props.setProperty(PDFGraphics2D.EMIT_WARNINGS, Boolean.toString(true));
	    PDFGraphics2D.setDefaultProperties(props);
	    PDFGraphics2D.setClipEnabled(true);
	}
	
	
	/**
	 * No options dialog is offered, so the export always runs with the defaults set in the
	 * constructor.
	 */
	@Override
	public boolean hasOptionPanel() {
		return false;
	}
	

    public VectorGraphics getGraphics(OutputStream out, Component printable) throws IOException {
        return new ClipboardPDFGraphics(out, printable);
    }

    public VectorGraphics getGraphics(File file, Component printable) throws IOException {
        return new ClipboardPDFGraphics(file, printable);
    }

}
