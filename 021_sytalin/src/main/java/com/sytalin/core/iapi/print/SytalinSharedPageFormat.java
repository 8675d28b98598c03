/*
 * Holds the page setup shared by print formats: a java.awt.print.Paper for the sheet size, six
 * margins, two centering flags, and an optional header and footer. The constructor seeds the paper
 * size and margins from user preferences. The constructor and every size change reset the paper's
 * imageable area to the full sheet, so margins live only in their own fields. Values are read and
 * written for XML through a fixed set of static tags matched by identity. Whenever a header or
 * footer is set, directly or from XML, its left, center and right documents are rewritten from old
 * "&[Name]" placeholders to brace expressions if the current XML context reports a tag version
 * below 2000.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.print.PageSize;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.core.iapi.print.XPageSetupPreferences;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.text.BadLocationException;

public class SytalinSharedPageFormat implements QSharedPageFormat {
	/**
	 * Copied on the way in and out by setPaper and getPaper, so callers of those methods never
	 * share this instance.
	 */
	protected Paper paper;
	protected XPrintHeaderFooter header;
	protected XPrintHeaderFooter footer;
	/**
	 * Fallbacks only: both constructors overwrite the margins from preferences, using these same
	 * numbers when a key is missing.
	 */
	protected double leftMargin = 72;
	protected double rightMargin = 72;
	protected double topMargin = 72;
	protected double bottomMargin = 72;
	protected double headerMargin = 36;
	protected double footerMargin = 36;
	/**
	 * The centering flags are not read from preferences and always start false.
	 */
	protected boolean centerHorizontally = false;
	protected boolean centerVertically = false;

	public SytalinSharedPageFormat() {
		this(SubxPreferences.instance().getUserPreferences());
	}

	public SytalinSharedPageFormat(final Preferences prefs) {
		final PageSize paperSize = PageSize.getDefaultPageSize(prefs);

		this.paper = new Paper();
		this.paper.setSize(
				paperSize.getWidth().getValue(Length.cPoint),
				paperSize.getHeight().getValue(Length.cPoint));
		// The imageable area covers the whole sheet; margins are kept in the fields rather than by
		// shrinking it.
		this.paper.setImageableArea(0, 0, this.paper.getWidth(), this.paper.getHeight());

		this.leftMargin = prefs.getDouble(XPageSetupPreferences.PreferenceKey.PrintLeftMarginDefault.name(), 72);
		this.rightMargin = prefs.getDouble(XPageSetupPreferences.PreferenceKey.PrintRightMarginDefault.name(), 72);
		this.topMargin = prefs.getDouble(XPageSetupPreferences.PreferenceKey.PrintTopMarginDefault.name(), 72);
		this.bottomMargin = prefs.getDouble(XPageSetupPreferences.PreferenceKey.PrintBottomMarginDefault.name(), 72);
		this.headerMargin = prefs.getDouble(XPageSetupPreferences.PreferenceKey.PrintHeaderMarginDefault.name(), 36);
		this.footerMargin = prefs.getDouble(XPageSetupPreferences.PreferenceKey.PrintFooterMarginDefault.name(), 36);
	}

	/**
	 * Paper does not override equals, so the paper is compared by its six dimensions. Each
	 * getPaper call returns a copy, so this allocates two Paper objects. Primitive != treats 0.0
	 * and -0.0 as equal.
	 */
	@Override
	public boolean equals(final Object pObj) {
		// Subclass instances pass this check too, and only the fields declared here are compared.
		if (pObj instanceof SytalinSharedPageFormat) {
			final SytalinSharedPageFormat tPageFormat = (SytalinSharedPageFormat) pObj;

			final Paper myPaper = getPaper();
			final Paper oPaper = tPageFormat.getPaper();
			if ((this.leftMargin != tPageFormat.leftMargin)
					|| (this.rightMargin != tPageFormat.rightMargin)
					|| (this.topMargin != tPageFormat.topMargin)
					|| (this.bottomMargin != tPageFormat.bottomMargin)
					|| (this.headerMargin != tPageFormat.headerMargin)
					|| (this.footerMargin != tPageFormat.footerMargin)
					|| (this.centerHorizontally != tPageFormat.centerHorizontally)
					|| (this.centerVertically != tPageFormat.centerVertically)
					|| !ObjectUtilities.equals(this.header, tPageFormat.header)
					|| !ObjectUtilities.equals(this.footer, tPageFormat.footer)
					|| (myPaper.getWidth() != oPaper.getWidth())
					|| (myPaper.getHeight() != oPaper.getHeight())
					|| (myPaper.getImageableHeight() != oPaper.getImageableHeight())
					|| (myPaper.getImageableWidth() != oPaper.getImageableWidth())
					|| (myPaper.getImageableX() != oPaper.getImageableX())
					|| (myPaper.getImageableY() != oPaper.getImageableY())) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Header and footer are left out, so formats that are equal always hash alike. Adding 0.0
		// turns -0.0 into 0.0, which equals treats as the same value.
		final Paper myPaper = getPaper();
		return Objects.hash(this.leftMargin + 0.0, this.rightMargin + 0.0, this.topMargin + 0.0,
				this.bottomMargin + 0.0, this.headerMargin + 0.0, this.footerMargin + 0.0,
				this.centerHorizontally, this.centerVertically, myPaper.getWidth() + 0.0,
				myPaper.getHeight() + 0.0, myPaper.getImageableHeight() + 0.0,
				myPaper.getImageableWidth() + 0.0, myPaper.getImageableX() + 0.0,
				myPaper.getImageableY() + 0.0);
	}

	/**
	 * super.clone copies the margins and flags. The paper, header and footer are then cloned so
	 * the copy shares none of them with this format. A null header or footer stays null.
	 */
	@Override
	public SytalinSharedPageFormat clone() {
		try {
			final SytalinSharedPageFormat tClone = (SytalinSharedPageFormat) super.clone();
			tClone.paper = (Paper) this.paper.clone();
			if (this.header != null) {
				tClone.header = this.header.clone();
			}
			if (this.footer != null) {
				tClone.footer = this.footer.clone();
			}
			return tClone;
		} catch (final CloneNotSupportedException e) {
			// Wrapped unchecked so clone can be declared without a checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public XPrintHeaderFooter getHeader() {
		return this.header;
	}

	/**
	 * The given header's documents are edited in place by convertFromOldTags, so the caller's
	 * object changes too when an old-version XML context is current.
	 */
	@Override
	public void setHeader(final XPrintHeaderFooter pHeaderFooter) {
		this.header = pHeaderFooter;

		convertFromOldTags(pHeaderFooter);
	}

	@Override
	public XPrintHeaderFooter getFooter() {
		return this.footer;
	}

	@Override
	public void setFooter(final XPrintHeaderFooter pHeaderFooter) {
		this.footer = pHeaderFooter;

		convertFromOldTags(pHeaderFooter);
	}

	/**
	 * There is no separate visibility flag: a footer is shown exactly when one is set, and
	 * setFooter(null) hides it.
	 */
	@Override
	public boolean isShowFooter() {
		if (getFooter() != null) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isShowHeader() {
		if (getHeader() != null) {
			return true;
		}

		return false;
	}

	@Override
	public double getBottomMargin() {
		return this.bottomMargin;
	}

	@Override
	public double getLeftMargin() {
		return this.leftMargin;
	}

	@Override
	public double getRightMargin() {
		return this.rightMargin;
	}

	@Override
	public double getTopMargin() {
		return this.topMargin;
	}

	@Override
	public void setBottomMargin(final double pMargin) {
		this.bottomMargin = pMargin;
	}

	@Override
	public void setLeftMargin(final double pMargin) {
		this.leftMargin = pMargin;
	}

	@Override
	public void setRightMargin(final double pMargin) {
		this.rightMargin = pMargin;
	}

	@Override
	public void setTopMargin(final double pMargin) {
		this.topMargin = pMargin;
	}

	@Override
	public double getHeaderMargin() {
		return this.headerMargin;
	}

	@Override
	public void setHeaderMargin(final double pMargin) {
		this.headerMargin = pMargin;
	}

	@Override
	public double getFooterMargin() {
		return this.footerMargin;
	}

	@Override
	public void setFooterMargin(final double pMargin) {
		this.footerMargin = pMargin;
	}

	@Override
	public boolean isCenterHorizontally() {
		return this.centerHorizontally;
	}

	@Override
	public boolean isCenterVertically() {
		return this.centerVertically;
	}

	@Override
	public void setCenterHorizontally(final boolean pCenterHorizontally) {
		this.centerHorizontally = pCenterHorizontally;
	}

	@Override
	public void setCenterVertically(final boolean pCenterVertically) {
		this.centerVertically = pCenterVertically;
	}

	/**
	 * Resizing also resets the imageable area to the full sheet, discarding any smaller area given
	 * through setPaper. Example: a 612 by 792 sheet set to width 842 ends with an imageable area
	 * of 0, 0, 842, 792.
	 */
	protected void setPaperWidth(final double pWidth) {
		this.paper.setSize(pWidth, this.paper.getHeight());
		this.paper.setImageableArea(0, 0, this.paper.getWidth(), this.paper.getHeight());
	}

	protected void setPaperHeight(final double pHeight) {
		this.paper.setSize(this.paper.getWidth(), pHeight);
		this.paper.setImageableArea(0, 0, this.paper.getWidth(), this.paper.getHeight());
	}

	// === Serialization ============================================================================

	private static final XMLTag sHeaderTag = XMLObjectTag.createGlobalObjectTag(
			"header",
			SubxHeaderFooter.class);
	private static final XMLTag sFooterTag = XMLObjectTag.createGlobalObjectTag(
			"footer",
			SubxHeaderFooter.class);
	private static final XMLTag sLeftMarginTag = new XMLDoubleTag("left-margin");
	private static final XMLTag sRightMarginTag = new XMLDoubleTag("right-margin");
	private static final XMLTag sTopMarginTag = new XMLDoubleTag("top-margin");
	private static final XMLTag sBottomMarginTag = new XMLDoubleTag("bottom-margin");
	private static final XMLTag sHeaderMarginTag = new XMLDoubleTag("header-margin");
	private static final XMLTag sFooterMarginTag = new XMLDoubleTag("footer-margin");
	private static final XMLTag sPageWidthTag = new XMLDoubleTag("page-width");
	private static final XMLTag sPageHeightTag = new XMLDoubleTag("page-height");
	private static final XMLTag sCenterHorizontallyTag = new XMLBooleanTag(
			"center-horizontally",
			false);
	private static final XMLTag sCenterVerticallyTag = new XMLBooleanTag(
			"center-vertically",
			false);

	/**
	 * Returns a new list on each call, so callers may change it; the tag objects themselves are
	 * shared statics.
	 */
	public List<XMLTag> getXMLTags() {
		final List<XMLTag> tTags = new ArrayList<XMLTag>();
		tTags.add(sHeaderTag);
		tTags.add(sFooterTag);
		tTags.add(sLeftMarginTag);
		tTags.add(sRightMarginTag);
		tTags.add(sBottomMarginTag);
		tTags.add(sTopMarginTag);
		tTags.add(sHeaderMarginTag);
		tTags.add(sFooterMarginTag);
		tTags.add(sCenterHorizontallyTag);
		tTags.add(sCenterVerticallyTag);
		tTags.add(sPageWidthTag);
		tTags.add(sPageHeightTag);
		return tTags;
	}

	/**
	 * Tags are matched by reference, so only the static instances above work; any other tag, even
	 * one with the same name, throws InvalidTagException.
	 */
	public Object getXMLTagValue(final XMLTag pTag) {
		if (pTag == sHeaderTag) {
			return this.header;
		}
		if (pTag == sFooterTag) {
			return this.footer;
		}
		if (pTag == sLeftMarginTag) {
			return new Double(this.leftMargin);
		}
		if (pTag == sRightMarginTag) {
			return new Double(this.rightMargin);
		}
		if (pTag == sTopMarginTag) {
			return new Double(this.topMargin);
		}
		if (pTag == sBottomMarginTag) {
			return new Double(this.bottomMargin);
		}
		if (pTag == sHeaderMarginTag) {
			return new Double(this.headerMargin);
		}
		if (pTag == sFooterMarginTag) {
			return new Double(this.footerMargin);
		}
		if (pTag == sCenterHorizontallyTag) {
			return this.centerHorizontally ? Boolean.TRUE : Boolean.FALSE;
		}
		if (pTag == sCenterVerticallyTag) {
			return this.centerVertically ? Boolean.TRUE : Boolean.FALSE;
		}
		// Page size comes from the paper, in the units it was set with (points when the
		// constructor set it).
		if (pTag == sPageWidthTag) {
			return new Double(this.paper.getWidth());
		}
		if (pTag == sPageHeightTag) {
			return new Double(this.paper.getHeight());
		}
		throw new InvalidTagException(this, pTag);
	}

	/**
	 * Header and footer values must be SubxHeaderFooter or null, and margins must be Double, or
	 * the cast throws ClassCastException. Page width and height accept any Number. A null margin
	 * or size value throws NullPointerException on unboxing.
	 */
	public void setXMLTagValue(final XMLTag pTag, final Object pValue) {
		if (pTag == sHeaderTag) {
			// Runs the same placeholder conversion as setHeader, so old documents read through
			// this path are updated too.
			this.header = (SubxHeaderFooter) pValue;

			convertFromOldTags(this.header);
		} else if (pTag == sFooterTag) {
			this.footer = (SubxHeaderFooter) pValue;

			convertFromOldTags(this.footer);
		} else if (pTag == sLeftMarginTag) {
			this.leftMargin = ((Double) pValue).doubleValue();
		} else if (pTag == sRightMarginTag) {
			this.rightMargin = ((Double) pValue).doubleValue();
		} else if (pTag == sTopMarginTag) {
			this.topMargin = ((Double) pValue).doubleValue();
		} else if (pTag == sBottomMarginTag) {
			this.bottomMargin = ((Double) pValue).doubleValue();
		} else if (pTag == sHeaderMarginTag) {
			this.headerMargin = ((Double) pValue).doubleValue();
		} else if (pTag == sFooterMarginTag) {
			this.footerMargin = ((Double) pValue).doubleValue();
		} else if (pTag == sCenterHorizontallyTag) {
			this.centerHorizontally = ((Boolean) pValue).booleanValue();
		} else if (pTag == sCenterVerticallyTag) {
			this.centerVertically = ((Boolean) pValue).booleanValue();
		} else if (pTag == sPageWidthTag) {
			// Uses the same full-sheet reset as setPaperWidth, so an imageable area set earlier is
			// lost.
			this.paper.setSize(((Number) pValue).doubleValue(), this.paper.getHeight());
			this.paper.setImageableArea(0, 0, this.paper.getWidth(), this.paper.getHeight());
		} else if (pTag == sPageHeightTag) {
			this.paper.setSize(this.paper.getWidth(), ((Number) pValue).doubleValue());
			this.paper.setImageableArea(0, 0, this.paper.getWidth(), this.paper.getHeight());
		} else {
			throw new InvalidTagException(this, pTag);
		}
	}

	/**
	 * Stores a copy, including its imageable area; a later size change resets that area to the
	 * full sheet.
	 */
	@Override
	public void setPaper(final Paper pPaper) {
		this.paper = (Paper) pPaper.clone();
	}

	/**
	 * Returns a copy, so changing it has no effect until it is passed back to setPaper.
	 */
	@Override
	public Paper getPaper() {
		return (Paper) this.paper.clone();
	}

	/**
	 * If the document is an old version, replace any old-style tags that appear in the header/footer.
	 */
	void convertFromOldTags(final XPrintHeaderFooter pHeaderFooter) {
		// Nothing changes for a null header or footer, or when no XML context is current. Tag
		// versions of 2000 and above are also left unchanged.
		final XMLContext tContext = XMLContext.getCurrentContext();

		if ((pHeaderFooter != null) && (tContext != null)) {
			final int documentVersion = tContext.getTagVersion();

			if (documentVersion < 2000) {
				convertFromOldTags(pHeaderFooter.getLeftDocument());
				convertFromOldTags(pHeaderFooter.getCenterDocument());
				convertFromOldTags(pHeaderFooter.getRightDocument());
			}
		}
	}

	/**
	 * Maps each old "&[Name]" placeholder to its brace expression. No key occurs inside another
	 * key, and no value contains "&[". So the result does not depend on HashMap iteration order,
	 * and a replaced value is never matched again.
	 */
	private static final HashMap<String, String> sOldTagMap = new HashMap<String, String>();
	static {
		sOldTagMap.put("&[Page]", "{$Page}");
		sOldTagMap.put("&[Pages]", "{$Pages}");
		sOldTagMap.put("&[Date]", "{now() | mmmm d, yyyy}");
		sOldTagMap.put("&[Time]", "{now() | h:mm am/pm}");
		sOldTagMap.put("&[Path]", "{$FilePath}");
		sOldTagMap.put("&[File]", "{$FileName}");
		sOldTagMap.put("&[ViewName]", "{$ViewName}");
		sOldTagMap.put("&[Comments]", "{$ViewComments}");
		sOldTagMap.put("&[CategoryItem]", "{$PageCategoryItem}");
		sOldTagMap.put("&[QInternalItem]", "{$PageItem}");
		sOldTagMap.put("&[User]", "{$UserName}");
	}

	/**
	 * Each key is searched from the end of the text backward, so a replacement never shifts the
	 * positions of earlier matches, even though tText is not reread inside the loop. Example: in
	 * "&[Page] of &[Pages]" (19 chars), key "&[Pages]" starts with fromIndex 19. lastIndexOf(key,
	 * 18) finds 11, that span is replaced, and then lastIndexOf(key, 10) returns -1. A match at 0
	 * ends the loop because the next search starts at -1. An empty document finds nothing.
	 */
	private void convertFromOldTags(final SubxStyledDocument pDoc) {
		String tText = null;

		try {
			tText = pDoc.getText(0, pDoc.getLength());

			for (final Iterator<String> i = sOldTagMap.keySet().iterator(); i.hasNext();) {
				final String tKey = i.next();
				final String tValue = sOldTagMap.get(tKey);

				int fromIndex = tText.length();

				while ((fromIndex = tText.lastIndexOf(tKey, fromIndex - 1)) >= 0) {
					// The replacement takes the attributes of the placeholder's first character,
					// so its style is kept.
					pDoc.replace(
							fromIndex,
							tKey.length(),
							tValue,
							pDoc.getCharacterElement(fromIndex).getAttributes());
				}

				// Reread after each key because the replacements changed the text's length and
				// positions.
				tText = pDoc.getText(0, pDoc.getLength());
			}
		} catch (final BadLocationException e) {
			// Rethrown unchecked so the setters that reach this conversion declare no checked
			// exception.
			throw new RuntimeException(e);
		}
	}
}
