package com.dornelix.general.core.api.actionable;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Something that holds a note.
 */
public interface IHasNotes extends IPropertyObject.Mutable
{
	XProperty<IHasNotes,String> note = XProperty.cFactory.create( IHasNotes.class, "note", String.class );

	/**
	 * The note as stored among the anonymous properties of cells and nodes.
	 */
	XAnonymousProperty<String> ANONYMOUS_NOTE = XAnonymousProperty.cFactory.getAnalog( note );

	String getNote() throws MultipleValueException;

	boolean canSetNote();

	void setNote( String note );

	boolean canDeleteNote();

	void deleteNote();
}
