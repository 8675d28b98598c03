/*
 * Holds the print settings that belong to one page (scale, desired page counts, print mode and two
 * print flags) and forwards paper, margins, centering and header/footer to a shared format that is
 * fetched again on every call. getSharedPageFormat takes that shared format from the thread's
 * SytalinPrintContext source when one is set, and from the page's own source otherwise, so the
 * same page can answer differently on different threads. The orientation-aware getters map the
 * paper's portrait geometry onto the page's orientation. XML read and write go through static
 * XMLTag instances matched by reference. Below tag version 2100, names from older files resolve to
 * deprecated tags whose values land in a shared format kept in the current XMLContext.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.print.AbstractSubxPageFormat;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The page format for a Sytalin document. There is a single
 * SytalinSharedPageFormat that is shared across all pages in the document (and
 * that this class points at) plus other values that are specific to this page.
 */
public class SytalinPageFormat extends AbstractSubxPageFormat implements
        QPageFormat, IHasDeprecatedTags {

    /**
     * Factory for creating SytalinPageFormat instances.
     */
    public static class Factory extends GenericFactory<QPageFormat> implements
            QPageFormat.Factory {

        public Factory() {
            super(SytalinPageFormat.class);
        }

        public SytalinPageFormat create() {
            return new SytalinPageFormat();
        }

        /**
         * An instance made by the no-argument create has a null source, so its shared reads depend
         * on the thread's context source.
         */
        public SytalinPageFormat create(IPageFormatSource source) {
            return new SytalinPageFormat(source);
        }
    }

    /**
     * The factory to use to create instances of this object
     */
    public static final Factory cFactory = new Factory();

    /**
     * Per-page source of the shared format. It is null when built through the no-argument
     * constructor and can be replaced later through setup. The header/footer permission checks
     * always run against this reference, never against the context source.
     */
    protected IPageFormatSource sharedSource;

    /**
     * Scale in percent. setScale keeps it within 10..1000, but the XML setter stores whatever is
     * read. getScale and getScalePercentage treat -1 specially.
     */
    private double forcedScale = 100;

    /**
     * Starts at Integer.MAX_VALUE, as does forcedPagesDown. The public setters store any value
     * unchanged, while the XML setter turns a read -1 into 1.
     */
    private int forcedPagesAcross = Integer.MAX_VALUE;

    private int forcedPagesDown = Integer.MAX_VALUE;

    private XPageFormat.PrintMode printMode = XPageFormat.PrintMode.PrintToScale;

    protected boolean printAllPages;

    protected boolean printComponent;

    public SytalinPageFormat() {
        this(null);
    }

    /**
     * The flags are set after setup, so every new instance starts with printComponent on and
     * printAllPages off, whichever factory method built it.
     */
    protected SytalinPageFormat(IPageFormatSource source) {
        super();
        setup(source);
        printComponent = true;
        printAllPages = false;
    }

    /**
     * @return The shared page format we're using.
     */
    public QSharedPageFormat getSharedPageFormat() {
        // The context source wins. While SytalinPrintContext holds a source for this thread it
        // answers for every page, and the page's own sharedSource is consulted only when it does
        // not. With neither set, sharedSource is null and the call throws NullPointerException.
        // Every delegating getter and setter below shares this precondition, as do equals and
        // getPaper.
        if (SytalinPrintContext.getPageFormatSource() != null)
            return SytalinPrintContext.getPageFormatSource()
                    .getSharedPageFormat();
        else
            return sharedSource.getSharedPageFormat();
    }

    public void setup(IPageFormatSource source) {
        // Only stores the reference. The shared format is looked up again on each
        // getSharedPageFormat call, so a rebinding takes effect on the next read.
        sharedSource = source;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this)
            return true;
        if (object == null)
            return false;
        // This uses an exact class match rather than instanceof. A subclass instance and a base
        // instance therefore never compare equal in either direction.
        if (object.getClass() == this.getClass()) {
            SytalinPageFormat p = (SytalinPageFormat) object;
            // forcedScale is compared with ==, under which -0.0 equals 0.0 and NaN equals nothing.
            // A page with a NaN scale therefore equals only itself, through the identity check
            // above. While a context source is set, both sides take their shared format from that
            // same source.
            if (forcedScale == p.forcedScale
                    && forcedPagesAcross == p.forcedPagesAcross
                    && forcedPagesDown == p.forcedPagesDown
                    && printMode == p.printMode
                    && ObjectUtilities.equals(getSharedPageFormat(), p
                            .getSharedPageFormat())
                    && printAllPages == p.printAllPages
                    && printComponent == p.printComponent) {
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The shared format is left out, so formats that are equal always hash alike, with or
        // without a source. Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
        return Objects.hash(forcedScale + 0.0, forcedPagesAcross, forcedPagesDown, printMode, printAllPages, printComponent);
    }

    public boolean isPrintAllPages() {
        return printAllPages;
    }

    public void setPrintAllPages(boolean printAllPages) {
        this.printAllPages = printAllPages;
    }

    public boolean isPrintComponent() {
        return printComponent;
    }

    public void setPrintComponent(boolean b) {
        this.printComponent = b;
    }

    public double getScalePercentage() {
        // Converts percent to a factor: 150 gives 1.5, and the -1 marker gives 1.0.
        if (forcedScale != -1)
            return getScale() / 100.0;
        return 1.0;
    }

    public double getScale() {
        // For the -1 marker this reports 1, not 100. Any other value, including one stored
        // unclamped from XML, is returned as stored.
        if (forcedScale == -1)
            return 1;
        else
            return forcedScale;
    }

    public void setScale(double percentage) {
        // Clamped to 10..1000: 5 becomes 10, 2500 becomes 1000 and 75 stays 75. A NaN argument
        // passes through both Math calls and is stored as NaN.
        this.forcedScale = Math.min(Math.max(percentage, 10), 1000);
    }

    public int getDesiredPagesAcross() {
        return this.forcedPagesAcross;
    }

    public int getDesiredPagesDown() {
        return this.forcedPagesDown;
    }

    public void setDesiredPagesAcross(int pages) {
        this.forcedPagesAcross = pages;
    }

    public void setDesiredPagesDown(int pages) {
        this.forcedPagesDown = pages;
    }

    public XPageFormat.PrintMode getPrintMode() {
        return this.printMode;
    }

    public void setPrintMode(XPageFormat.PrintMode printMode) {
        this.printMode = printMode;
    }

    /**
     * The height of the page. "Height" is relative to orientation. Unlike
     * Java's PageFormat, this function DOES take orientation into account.
     * 
     * @return the height of the page, in points
     * @see #getWidth
     */
    public double getHeight() {
        // Every orientation other than portrait swaps the paper's sides. On 612 x 792 paper,
        // landscape gives a height of 612 and getWidth gives 792.
        int orientation = getOrientation();
        double height;
        // Any non-portrait value takes the swapped branch, even one that is neither landscape
        // kind. getImageableX and getImageableY fail on such a value instead.
        if (orientation == PageFormat.PORTRAIT)
            height = getPaper().getHeight();
        else
            height = getPaper().getWidth();
        return height;
    }

    /**
     * Get the height of the imageable region of the page.
     * 
     * @return the height of the imageable region, in points
     * @see #getImageableWidth
     */
    public double getImageableHeight() {
        double height;
        // This is the same swap as in getHeight. In either landscape, the page's imageable height
        // is the paper's imageable width.
        if (getOrientation() == PageFormat.PORTRAIT)
            height = getPaper().getImageableHeight();
        else
            height = getPaper().getImageableWidth();

        return height;
    }

    /**
     * Get the width of the imageable region of the page.
     * 
     * @return the width of the imageable region, in points
     * @see #getImageableHeight
     */
    public double getImageableWidth() {
        double width;
        if (getOrientation() == PageFormat.PORTRAIT)
            width = getPaper().getImageableWidth();
        else
            width = getPaper().getImageableHeight();

        return width;
    }

    /**
     * The left margin of the imageable band. Unlike Java's PageFormat, this
     * function DOES take orientation into account.
     * 
     * @return the west side of the imageable band, in points
     * @see #getImageableY
     */
    public double getImageableX() {
        double x;
        // Rotates the paper's imageable origin into page coordinates. Take 612 x 792 paper with
        // imageable X 50, Y 100, width 500 and height 600. Portrait gives 50. Landscape measures
        // from the paper's far edge, 792 - (100 + 600) = 92. Reverse landscape gives 100.
        switch (getOrientation()) {
        case PageFormat.LANDSCAPE:
            x = getPaper().getHeight()
                    - (getPaper().getImageableY() + getPaper()
                            .getImageableHeight());
            break;
        case PageFormat.PORTRAIT:
            x = getPaper().getImageableX();
            break;
        case PageFormat.REVERSE_LANDSCAPE:
            x = getPaper().getImageableY();
            break;
        default:
            // Reached only for an orientation outside the three PageFormat constants.
            // InternalError is an Error, so handlers that catch Exception do not stop it.
            throw new InternalError("unrecognized orientation");
        }
        return x;
    }

    /**
     * The top of the imageable band. Unlike Java's PageFormat, this function
     * DOES take orientation into account.
     * 
     * @return the north side of the imageable band, in points
     * @see #getImageableX
     */
    public double getImageableY() {
        double y;
        // On the same paper as in getImageableX, portrait gives 100 and landscape gives the
        // paper's imageable X, 50. Reverse landscape gives 612 - (50 + 500) = 62.
        switch (getOrientation()) {
        case PageFormat.LANDSCAPE:
            y = getPaper().getImageableX();
            break;
        case PageFormat.PORTRAIT:
            y = getPaper().getImageableY();
            break;
        case PageFormat.REVERSE_LANDSCAPE:
            y = getPaper().getWidth()
                    - (getPaper().getImageableX() + getPaper()
                            .getImageableWidth());
            break;
        default:
            throw new InternalError("unrecognized orientation");
        }
        return y;
    }

    /**
     * Get the paper attached to this PageFormat
     * 
     * @return the paper attached to this PageFormat
     * @see #setPaper
     */
    public Paper getPaper() {
        // The paper always comes from the shared format. Every orientation getter above reads
        // through here, so each of them carries getSharedPageFormat's precondition.
        return this.getSharedPageFormat().getPaper();
    }

    /**
     * The width of the page. "Width" is relative to orientation. Unlike Java's
     * PageFormat, this function DOES take orientation into account.
     * 
     * @return the width of the page, in points
     * @see #getHeight
     */
    public double getWidth() {
        int orientation = getOrientation();
        double width;
        if (orientation == PageFormat.PORTRAIT)
            width = getPaper().getWidth();
        else
            width = getPaper().getHeight();
        return width;
    }

    /**
     * Set the paper attached to this PageFormat.
     * 
     * @param paper
     *            the paper attached to this PageFormat
     * @see #getPaper
     */
    public void setPaper(Paper paper) {
        // Writes both the inherited copy and the shared format. getPaper here reads only the
        // shared one, so the second call is what makes a new paper visible to this class's
        // getters.
        super.setPaper(paper);
        this.getSharedPageFormat().setPaper(paper);
    }

    /**
     * The get and set methods below match tags by reference, so only these static instances reach
     * their branches. The strings are the serialized names.
     */
    private static final XMLTag sPagesAcrossTag = new XMLIntegerTag(
            "pages-across");

    private static final XMLTag sPagesDownTag = new XMLIntegerTag("pages-down");

    private static final XMLTag sForcedScaleTag = new XMLDoubleTag("scale");

    private static final XMLTag sOrientationTag = new XMLStringTag(
            "orientation");

    private static final XMLTag sPrintModeTag = new XMLStringTag("print-mode");

    private static final XMLTag sPrintComponentTag = new XMLBooleanTag("print");

    private static final XMLTag sPrintAllTag = new XMLBooleanTag("print-all");

    public List<XMLTag> getXMLTags() {
        // A fresh list on every call, so subclasses can append to it; SytalinNotesPageFormat
        // does.
        List<XMLTag> tags = new ArrayList<XMLTag>();
        tags.add(sPagesAcrossTag);
        tags.add(sPagesDownTag);
        tags.add(sForcedScaleTag);
        tags.add(sOrientationTag);
        tags.add(sPrintModeTag);
        tags.add(sPrintComponentTag);
        tags.add(sPrintAllTag);
        return tags;
    }

    /**
     * Boolean and Double values are boxed fresh on each call, integers go through IntegerCache,
     * and orientation and print mode are turned into strings by inherited helpers. Any tag not
     * returned by getXMLTags, deprecated ones included, throws InvalidTagException.
     */
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sPrintAllTag) {
            return new Boolean(printAllPages);
        } else if (tag == sPrintComponentTag) {
            return new Boolean(printComponent);
        } else if (tag == sPagesAcrossTag) {
            return IntegerCache.get(forcedPagesAcross);
        } else if (tag == sPagesDownTag) {
            return IntegerCache.get(forcedPagesDown);
        } else if (tag == sForcedScaleTag) {
            return new Double(forcedScale);
        } else if (tag == sOrientationTag) {
            return orientationToString();
        } else if (tag == sPrintModeTag) {
            return printModeToString();
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sPrintAllTag) {
            printAllPages = ((Boolean) value).booleanValue();
        } else if (tag == sPrintComponentTag) {
            printComponent = ((Boolean) value).booleanValue();
        } else if (tag == sPagesAcrossTag) {
            // A read value of -1 is stored as 1. Any other value, 0 and other negatives included,
            // is kept as read. A value that is not an Integer throws ClassCastException.
            forcedPagesAcross = ((Integer) value).intValue();
            if (forcedPagesAcross == -1)
                forcedPagesAcross = 1;
        } else if (tag == sPagesDownTag) {
            forcedPagesDown = ((Integer) value).intValue();
            if (forcedPagesDown == -1)
                forcedPagesDown = 1;
        } else if (tag == sForcedScaleTag) {
            // Unlike setScale, this is not clamped, so a file can carry -1 or a value outside
            // 10..1000 into the getters.
            forcedScale = ((Double) value).doubleValue();
        } else if (tag == sOrientationTag) {
            // The string is parsed by an inherited helper and then applied through setOrientation,
            // the same path a direct caller uses.
            setOrientation(stringToOrientation((String) value));
        } else if (tag == sPrintModeTag) {
            printMode = stringToPrintMode((String) value);
        } else {
            // Any tag not handled above is tried as a deprecated one. That path throws
            // InvalidTagException if the tag is not one of those either.
            setDeprecatedXMLTagValue(tag, value);
        }
    }

    // Support for older tags for serialized format. Shared paper info is now
    // shared between different pages.
    private static final XMLTag sHeaderTag = XMLObjectTag.createGlobalObjectTag(
            "header", SubxHeaderFooter.class).deprecate();

    private static final XMLTag sFooterTag = XMLObjectTag.createGlobalObjectTag(
            "footer", SubxHeaderFooter.class).deprecate();

    private static final XMLTag sLeftMarginTag = new XMLDoubleTag("left-margin")
            .deprecate();

    private static final XMLTag sRightMarginTag = new XMLDoubleTag(
            "right-margin").deprecate();

    private static final XMLTag sTopMarginTag = new XMLDoubleTag("top-margin")
            .deprecate();

    private static final XMLTag sBottomMarginTag = new XMLDoubleTag(
            "bottom-margin").deprecate();

    private static final XMLTag sHeaderMarginTag = new XMLDoubleTag(
            "header-margin").deprecate();

    private static final XMLTag sFooterMarginTag = new XMLDoubleTag(
            "footer-margin").deprecate();

    private static final XMLTag sPageWidthTag = new XMLDoubleTag("page-width")
            .deprecate();

    private static final XMLTag sPageHeightTag = new XMLDoubleTag("page-height")
            .deprecate();

    private static final XMLTag sCenterHorizontallyTag = new XMLBooleanTag(
            "center-horizontally", false).deprecate();

    private static final XMLTag sCenterVerticallyTag = new XMLBooleanTag(
            "center-vertically", false).deprecate();

    /**
     * A value read under this tag is pushed into the current XMLContext instead of being kept on
     * the page.
     */
    private static final XMLTag sSharedPageFormatTag = XMLObjectTag
            .createGlobalObjectTag("shared-format",
                    SytalinSharedPageFormat.class).deprecate();

    /**
     * The key under which old-style documents keep their shared format in the XMLContext.
     * setDeprecatedXMLTagValue and ensureContextSharedPageFormat both use it.
     */
    public static final String cSharedFormatContextTag = "SharedFormat";

    /*
     * IHasDeprecatedTags methods.
     */
    public XMLTag findDeprecatedTag(String name) {
        // Old names are recognized only while the current context's tag version is below 2100.
        // From 2100 on, every name returns null here, as does any unlisted name at any version.
        if (XMLContext.getCurrentContext().getTagVersion() < 2100) {
            if (sHeaderTag.getName().equals(name)) {
                return sHeaderTag;
            } else if (sFooterTag.getName().equals(name)) {
                return sFooterTag;
            } else if (sLeftMarginTag.getName().equals(name)) {
                return sLeftMarginTag;
            } else if (sRightMarginTag.getName().equals(name)) {
                return sRightMarginTag;
            } else if (sTopMarginTag.getName().equals(name)) {
                return sTopMarginTag;
            } else if (sBottomMarginTag.getName().equals(name)) {
                return sBottomMarginTag;
            } else if (sHeaderMarginTag.getName().equals(name)) {
                return sHeaderMarginTag;
            } else if (sFooterMarginTag.getName().equals(name)) {
                return sFooterMarginTag;
            } else if (sPageWidthTag.getName().equals(name)) {
                return sPageWidthTag;
            } else if (sPageHeightTag.getName().equals(name)) {
                return sPageHeightTag;
            } else if (sCenterHorizontallyTag.getName().equals(name)) {
                return sCenterHorizontallyTag;
            } else if (sCenterVerticallyTag.getName().equals(name)) {
                return sCenterVerticallyTag;
            } else if (sSharedPageFormatTag.getName().equals(name)) {
                return sSharedPageFormatTag;
            }
        }
        return null;
    }

    public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
        // Applies the value at once, along the same path as setXMLTagValue's fallback, and returns
        // null.
        setDeprecatedXMLTagValue(deprecatedTag, value);
        return null;
    }

    private SytalinSharedPageFormat ensureContextSharedPageFormat() {
        // Looks up what the context holds under cSharedFormatContextTag. Only when nothing is
        // there is a new shared format created and pushed, so later deprecated tags in the same
        // context find and update that object. The cast throws ClassCastException if something
        // else sits under the key.
        SytalinSharedPageFormat qspf = (SytalinSharedPageFormat) XMLContext
                .getCurrentContext().peek(cSharedFormatContextTag);
        if (qspf == null) {
            qspf = new SytalinSharedPageFormat();
            XMLContext.getCurrentContext().push(cSharedFormatContextTag, qspf);
        }
        return qspf;
    }

    private void setDeprecatedXMLTagValue(XMLTag tag, Object value) {
        if (tag == sSharedPageFormatTag) {
            // The value read for the old shared-format tag goes into the context, where
            // ensureContextSharedPageFormat looks for it. Nothing is stored on this page.
            XMLContext.getCurrentContext().push(cSharedFormatContextTag, value);
        } else if (tag == sHeaderTag) {
            this.ensureContextSharedPageFormat().setHeader(
                    (SubxHeaderFooter) value);
        } else if (tag == sFooterTag) {
            this.ensureContextSharedPageFormat().setFooter(
                    (SubxHeaderFooter) value);
        } else if (tag == sLeftMarginTag) {
            // Margins must arrive as Double, while the page width and height below accept any
            // Number.
            this.ensureContextSharedPageFormat().setLeftMargin(
                    ((Double) value).doubleValue());
        } else if (tag == sRightMarginTag) {
            this.ensureContextSharedPageFormat().setRightMargin(
                    ((Double) value).doubleValue());
        } else if (tag == sTopMarginTag) {
            this.ensureContextSharedPageFormat().setTopMargin(
                    ((Double) value).doubleValue());
        } else if (tag == sBottomMarginTag) {
            this.ensureContextSharedPageFormat().setBottomMargin(
                    ((Double) value).doubleValue());
        } else if (tag == sHeaderMarginTag) {
            this.ensureContextSharedPageFormat().setHeaderMargin(
                    ((Double) value).doubleValue());
        } else if (tag == sFooterMarginTag) {
            this.ensureContextSharedPageFormat().setFooterMargin(
                    ((Double) value).doubleValue());
        } else if (tag == sCenterHorizontallyTag) {
            this.ensureContextSharedPageFormat().setCenterHorizontally(
                    ((Boolean) value).booleanValue());
        } else if (tag == sCenterVerticallyTag) {
            this.ensureContextSharedPageFormat().setCenterVertically(
                    ((Boolean) value).booleanValue());
        } else if (tag == sPageWidthTag) {
            this.ensureContextSharedPageFormat().setPaperWidth(
                    ((Number) value).doubleValue());
        } else if (tag == sPageHeightTag) {
            this.ensureContextSharedPageFormat().setPaperHeight(
                    ((Number) value).doubleValue());
        } else {
            // A tag that is neither current nor deprecated ends here.
            throw new InvalidTagException(this, tag);
        }
    }

    /**
     * Margins, centering and header/footer state live only in the shared format. These accessors
     * keep no per-page copy.
     */
    public double getBottomMargin() {
        return this.getSharedPageFormat().getBottomMargin();
    }

    public XPrintHeaderFooter getFooter() {
        return this.getSharedPageFormat().getFooter();
    }

    public double getFooterMargin() {
        return this.getSharedPageFormat().getFooterMargin();
    }

    public XPrintHeaderFooter getHeader() {
        return this.getSharedPageFormat().getHeader();
    }

    public double getHeaderMargin() {
        return this.getSharedPageFormat().getHeaderMargin();
    }

    public double getLeftMargin() {
        return this.getSharedPageFormat().getLeftMargin();
    }

    public double getRightMargin() {
        return this.getSharedPageFormat().getRightMargin();
    }

    public double getTopMargin() {
        return this.getSharedPageFormat().getTopMargin();
    }

    public boolean isCenterHorizontally() {
        return this.getSharedPageFormat().isCenterHorizontally();
    }

    public boolean isCenterVertically() {
        return this.getSharedPageFormat().isCenterVertically();
    }

    public void setHeader(XPrintHeaderFooter header) {
        // The permission check runs on this page's own sharedSource before the write, even when
        // the shared format written to comes from the context source.
        IPageFormatSource.cCanChangeHeaderFooter.assertPermission(
                this.sharedSource, null);
        this.getSharedPageFormat().setHeader(header);
    }

    public boolean canSetFooter() {
        // canSetFooter and canSetHeader test the same permission against the same source, so they
        // always return the same answer.
        return IPageFormatSource.cCanChangeHeaderFooter.checkPermission(
                this.sharedSource, null);
    }

    public boolean canSetHeader() {
        return IPageFormatSource.cCanChangeHeaderFooter.checkPermission(
                this.sharedSource, null);
    }

    public void setFooter(XPrintHeaderFooter footer) {
        IPageFormatSource.cCanChangeHeaderFooter.assertPermission(
                this.sharedSource, null);
        this.getSharedPageFormat().setFooter(footer);
    }

    public boolean isShowFooter() {
        return this.getSharedPageFormat().isShowFooter();
    }

    public boolean isShowHeader() {
        return this.getSharedPageFormat().isShowHeader();
    }

    /**
     * Each setter writes through to the shared format. A change made on one page is therefore seen
     * by every page that resolves to that same shared format.
     */
    public void setBottomMargin(double d) {
        this.getSharedPageFormat().setBottomMargin(d);
    }

    public void setLeftMargin(double d) {
        this.getSharedPageFormat().setLeftMargin(d);
    }

    public void setRightMargin(double d) {
        this.getSharedPageFormat().setRightMargin(d);
    }

    public void setTopMargin(double d) {
        this.getSharedPageFormat().setTopMargin(d);
    }

    public void setHeaderMargin(double d) {
        this.getSharedPageFormat().setHeaderMargin(d);
    }

    public void setFooterMargin(double d) {
        this.getSharedPageFormat().setFooterMargin(d);
    }

    public void setCenterHorizontally(boolean b) {
        this.getSharedPageFormat().setCenterHorizontally(b);
    }

    public void setCenterVertically(boolean b) {
        this.getSharedPageFormat().setCenterVertically(b);
    }

    /**
     * Shallow clone. Does not do a deep copy of shared objects
     * (QSharedPageFormat is not treated as an "owned" object).
     */
    public SytalinPageFormat clone() {
        return (SytalinPageFormat) super.clone();
    }
}
