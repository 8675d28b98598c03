/*
 * A PDF exporter, typed as its own Exporter subtype.
 */
package com.sytalin.scripting.core.sapi;

public interface PDFExporter extends Exporter<PDFExporter> {}
