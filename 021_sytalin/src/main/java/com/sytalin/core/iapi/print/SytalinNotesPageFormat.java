/*
 * Adds three notes-printing switches to the per-page print format and saves them alongside the
 * base fields through the same tag-based XML read and write. getXMLTags adds three boolean tags to
 * the base list. getXMLTagValue and setXMLTagValue handle those three tags by reference and pass
 * every other tag up to SytalinPageFormat, which resolves base and deprecated tags or throws.
 * Paper, margins and headers still come from the shared format that the base class resolves on
 * each call.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.List;

/**
 * Format for printing spreadsheet notes/comments.
 */
public class SytalinNotesPageFormat extends SytalinPageFormat implements
        QNotesPageFormat {

    /**
     * Factory for creating SytalinNotesPageFormat instances.
     */
    public static class Factory extends GenericFactory<QNotesPageFormat>
            implements QNotesPageFormat.Factory {

        /**
         * Registers SytalinNotesPageFormat as the class this factory produces.
         */
        public Factory() {
            super(SytalinNotesPageFormat.class);
        }

        public QNotesPageFormat create() {
            return new SytalinNotesPageFormat();
        }

        public QNotesPageFormat create(IPageFormatSource source) {
            return new SytalinNotesPageFormat(source);
        }
    }

    /**
     * The factory to use to create instances of this object
     */
    public static final Factory cFactory = new Factory();

    /**
     * Defaults are spreadsheet notes and page-axis notes on, and cell names off. Each flag is
     * saved to XML exactly as set.
     */
    protected boolean showSpreadsheetNotes = true;

    protected boolean showPageAxisNotes = true;

    protected boolean showCellNames = false;

    public SytalinNotesPageFormat() {
        // With no source, shared-format reads work only while a source is set on the current
        // thread through SytalinPrintContext.
        this(null);
    }

    protected SytalinNotesPageFormat(IPageFormatSource source) {
        super(source);
    }

    public boolean equals(Object object) {
        // super.equals demands the exact same class, so this is never equal to a plain
        // SytalinPageFormat, and the flags are compared only between notes formats.
        if (super.equals(object) && object instanceof SytalinNotesPageFormat) {
            // There is no hashCode override. The inherited hash ignores the three flags, which
            // still agrees with equals, because equal notes formats share every field that is
            // hashed.
            SytalinNotesPageFormat other = (SytalinNotesPageFormat) object;
            if (showSpreadsheetNotes == other.showSpreadsheetNotes
                    && showPageAxisNotes == other.showPageAxisNotes
                    && showCellNames == other.showCellNames)
                return true;
            return false;
        }
        return false;
    }

    public boolean isShowCellNames() {
        return showCellNames;
    }

    public void setShowCellNames(boolean showCellNames) {
        this.showCellNames = showCellNames;
    }

    public boolean isShowPageAxisNotes() {
        // Page-axis notes count as shown only when spreadsheet notes are shown too. With
        // spreadsheet notes off and page-axis notes on, this returns false, yet the stored flag
        // and its "show-page-axis" XML value stay true.
        return showPageAxisNotes && showSpreadsheetNotes;
    }

    public boolean isPrintComponent() {
        return super.isPrintComponent();
    }

    public void setShowPageAxisNotes(boolean showPageAxisNotes) {
        this.showPageAxisNotes = showPageAxisNotes;
    }

    public void setShowSpreadsheetNotes(boolean showSpreadsheetNotes) {
        this.showSpreadsheetNotes = showSpreadsheetNotes;
    }

    private static final XMLTag sShowSpreadsheetTag = new XMLBooleanTag(
            "show-spreadsheet");

    private static final XMLTag sShowPageAxisTag = new XMLBooleanTag(
            "show-page-axis");

    private static final XMLTag sShowCellNamesTag = new XMLBooleanTag(
            "show-names");

    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        // These are appended after the seven base tags, so they always come last in the list.
        tags.add(sShowSpreadsheetTag);
        tags.add(sShowPageAxisTag);
        tags.add(sShowCellNamesTag);
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        // Tags are matched by reference, as in the base class. Any other tag goes to the
        // superclass, which throws InvalidTagException for a tag it does not know.
        if (tag == sShowSpreadsheetTag) {
            return new Boolean(showSpreadsheetNotes);
        } else if (tag == sShowPageAxisTag) {
            return new Boolean(showPageAxisNotes);
        } else if (tag == sShowCellNamesTag) {
            return new Boolean(showCellNames);
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sShowSpreadsheetTag) {
            // A value that is not a Boolean throws ClassCastException. Other tags, deprecated ones
            // included, go up to the base setter.
            showSpreadsheetNotes = ((Boolean) value).booleanValue();
        } else if (tag == sShowPageAxisTag) {
            showPageAxisNotes = ((Boolean) value).booleanValue();
        } else if (tag == sShowCellNamesTag) {
            showCellNames = ((Boolean) value).booleanValue();
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    /**
     * Only narrows the return type of the inherited clone to this class.
     */
    public SytalinNotesPageFormat clone() {
        return (SytalinNotesPageFormat) super.clone();
    }
}
