/*
 * Keeps two page formats for a document view, a shared format and a notes format, and creates each
 * lazily on first get: the shared one from the user preferences, the notes one from its factory
 * with component printing turned off. Setters post a ValueChange holding the old and new value.
 * XML reading and writing go through two object tags, and didReadXML may then replace the shared
 * format with one popped from the XML context. Cloning runs inside an XCloneContext begin/end
 * pair, and the cloned notes format is bound to the clone.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.core.iapi.print.SytalinSharedPageFormat;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public abstract class AbstractModelDocumentView extends AbstractDocumentView implements IPageFormatSource {

	/**
	 * Stays null until getSharedPageFormat creates it or the XML reader, a setter or clone assigns
	 * it.
	 */
	protected QSharedPageFormat sharedPageFormat;
	/**
	 * Bound to this view through setup when it is read from XML or cloned.
	 */
	protected QNotesPageFormat notesPageFormat;

	protected AbstractModelDocumentView() {
	}

	// XML
	private static final XMLTag sNotesPageFormatTag = XMLObjectTag.createObjectTag("page-format-notes", QNotesPageFormat.cFactory);
	private static final XMLTag sSharedPageFormatTag = XMLObjectTag.createObjectTag("shared-page-format", QSharedPageFormat.cFactory);

	/**
	 * Adds to the list returned by the superclass, so that list must be mutable.
	 */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = super.getXMLTags();
		list.add(sSharedPageFormatTag);
		list.add(sNotesPageFormatTag);
		return list;
	}

	/**
	 * Tags are matched by identity against the static instances. The shared tag goes through the
	 * getter, so writing XML creates a default shared format if none exists, while the notes tag
	 * may yield null.
	 */
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sNotesPageFormatTag) {
			return notesPageFormat;
		}
		if (tag == sSharedPageFormatTag) {
			return getSharedPageFormat();
		}
		return super.getXMLTagValue(tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sNotesPageFormatTag) {
			// A notes format read from XML is bound to this view with setup; a null value is
			// stored without setup.
			notesPageFormat = (QNotesPageFormat) value;
			if (notesPageFormat != null)
				notesPageFormat.setup(this);
		} else if (tag == sSharedPageFormatTag)
			sharedPageFormat = (QSharedPageFormat) value;
		else
			super.setXMLTagValue(tag, value);
	}

	/**
	 * Methods for cloning the ModelDocumentView. These methods need to be called
	 * on the subclass's clone method.
	 **/

	public AbstractModelDocumentView clone() {
		// The finally block ends the clone context even if cloning throws.
		XCloneContext.cInstance.begin();
		try {
			AbstractModelDocumentView clone = (AbstractModelDocumentView) XCloneContext.cInstance.clone(this, super.clone());
			if (sharedPageFormat != null)
				clone.sharedPageFormat = (QSharedPageFormat) XCloneContext.cInstance.clone(sharedPageFormat);
			if (notesPageFormat != null) {
				clone.notesPageFormat = (QNotesPageFormat) XCloneContext.cInstance.clone(notesPageFormat);
				// The copied notes format is re-bound to the clone, so it does not point at the
				// original view.
				clone.notesPageFormat.setup(clone);
			}
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	public QSharedPageFormat getSharedPageFormat() {
		if (sharedPageFormat == null) {
			// Also reached from getXMLTagValue, so serializing creates this default.
			sharedPageFormat = (QSharedPageFormat) new SytalinSharedPageFormat(SubxPreferences.instance().getUserPreferences());
		}
		return sharedPageFormat;
	}

	public void setSharedPageFormat(QSharedPageFormat sharedPageFormat) {
		// The anonymous set() assigns the field when the change is applied. Unlike the XML path,
		// no setup call is made here.
		new ValueChange<QSharedPageFormat>(this.sharedPageFormat, sharedPageFormat) {
			public void set(QSharedPageFormat value) { AbstractModelDocumentView.this.sharedPageFormat = value; }
		}.post();
	}

	/**
	 * IPageFormatSource
	 **/

	/**
	 * Only subclasses should override to support specific page formats.
	 */

	public QPageFormat getPageFormat() {
		return null;
	}

	public QNotesPageFormat getNotesPageFormat() {
		if (notesPageFormat == null) {
			// A notes format created here starts with component printing switched off.
			notesPageFormat = QNotesPageFormat.cFactory.create(this);
			notesPageFormat.setPrintComponent(false);
		}
		return notesPageFormat;
	}

	public void setNotesPageFormat(QNotesPageFormat notesPageFormat) {
		new ValueChange<QNotesPageFormat>(this.notesPageFormat, notesPageFormat) {
			public void set(QNotesPageFormat value) { AbstractModelDocumentView.this.notesPageFormat = value; }
		}.post();
	}

	/**
	 * XML Readable
	 **/

	public void didReadXML() {
		// A non-null "SharedFormat" entry from the context replaces any shared format read from
		// the tag. It is taken before super.didReadXML runs.
		QSharedPageFormat qspf = (QSharedPageFormat) XMLContext.getCurrentContext().pop("SharedFormat");
		if (qspf != null)
			sharedPageFormat = qspf;

		super.didReadXML();
	}

	/**
	 * The default implementation of PrintComponentChoice is to support none.
	 * Subclasses should implement this as appropriate.
	 */
	public PrintComponentChoice[] getPrintComponentChoices() {
		// Returns an empty array rather than null, so callers can loop over it.
		return new PrintComponentChoice[0];
	}

	public void setPrintComponentChoices(PrintComponentChoice[] choices) {
		// Most views do nothing.
	}

	public void ensureGrants() {
		super.ensureGrants();
		// For views that are also category slicers, the cMoveTiles grant is ensured for the model
		// and this slicer after the superclass grants.
		if (this instanceof QHasCategorySlicer)
			CurrentSession.ensureGranted(SytalinCoreGrants.cMoveTiles, this.getModelDocument().getModel(), (QHasCategorySlicer) this);
	}

}
