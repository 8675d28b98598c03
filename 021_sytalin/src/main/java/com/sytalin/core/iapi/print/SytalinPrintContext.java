package com.sytalin.core.iapi.print;

import com.dornelix.general.core.iapi.print.SubxPrintContext;

public class SytalinPrintContext extends SubxPrintContext {

    /**
     * Values are per thread, so concurrent print jobs do not see each other's notes or source.
     * Reset them to null after printing, or a reused thread keeps stale values.
     */
    protected static ThreadLocal<PrintedNotesCollection> sPrintNotes = new ThreadLocal<PrintedNotesCollection>();

    protected static ThreadLocal<IPageFormatSource> sFormatSource = new ThreadLocal<IPageFormatSource>();

    /**
     * Sets the collection of notes being printed on the current thread.
     * 
     * @param notes
     *            the notes collection (or null).
     */
    public static void setPrintNotes(PrintedNotesCollection notes) {
        sPrintNotes.set(notes);
    }

    public static PrintedNotesCollection getPrintNotes() {
        return sPrintNotes.get();
    }

    /**
     * Sets the IPageFormatSource object. If set, this object is used instead of
     * the actual source.
     * 
     * @param format
     *            source object to use (or null).
     */
    public static void setPageFormatSource(IPageFormatSource format) {
        // While set, every SytalinPageFormat on this thread resolves its shared format from this
        // source instead of its own.
        sFormatSource.set(format);
    }

    public static IPageFormatSource getPageFormatSource() {
        return sFormatSource.get();
    }

}
