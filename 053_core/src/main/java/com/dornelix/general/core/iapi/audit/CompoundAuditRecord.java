/*
 * Holds one audit entry: its description, creation time, user and nested entries. It also acts as
 * a frame on the thread's AuditRecordBus. beginCompoundRecord nests a new record so that posted
 * events land in it, and endRecord unnests it so that a non-empty record joins the enclosing one.
 * The four fields are written to and read from XML through tags compared by identity.
 */
package com.dornelix.general.core.iapi.audit;

import java.security.AccessController;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

/**
 * An audit record that gathers the events posted while it is current: begun with
 * {@link #beginCompoundRecord}, it ends with {@link #endRecord()} and joins the record around it.
 */
public class CompoundAuditRecord implements XAuditRecord, IXMLable
{
	private static final XMLTag sDescriptionTag = new XMLStringTag( "description" );
	private static final XMLTag sDateTag = new XMLStringTag( "date" );
	private static final XMLTag sUserTag = new XMLStringTag( "user" );
	/**
	 * Nested records are read back as CompoundAuditRecord instances under the record element.
	 */
	private static final XMLTag sRecordsTag = new XMLObjectCollectionTag( "records", CompoundAuditRecord.class, "record", false );
	private static final List<XMLTag> sTags = Collections.unmodifiableList( Arrays.asList( sDescriptionTag, sDateTag, sUserTag, sRecordsTag ) );

	public static CompoundAuditRecord beginCompoundRecord( final String description )
	{
		final CompoundAuditRecord record = new CompoundAuditRecord( description );
		AuditRecordBus.instance().nest( record );
		return record;
	}

	private String description;
	private Date date = new Date();
	/**
	 * Date and user are set at construction; for a record read from XML they are then replaced
	 * through setXMLTagValue.
	 */
	private String user = AccessController.doPrivileged( Priv.getSystemProperty( "user.name" ) );
	/**
	 * Synchronized because a record made current on several threads through the bus's propagate
	 * can receive events from each of them.
	 */
	private final List<XAuditRecord> subRecords = Collections.synchronizedList( new ArrayList<XAuditRecord>() );

	public CompoundAuditRecord()
	{
	}

	public CompoundAuditRecord( final String description )
	{
		this.description = description;
	}

	/**
	 * Ends the record begun with {@link #beginCompoundRecord}.
	 */
	public void endRecord()
	{
		AuditRecordBus.instance().unnest( this );
	}

	public String getDescription()
	{
		return description;
	}

	public Date getDate()
	{
		return date;
	}

	public String getUser()
	{
		return user;
	}

	public List<XAuditRecord> getSubRecords()
	{
		return subRecords;
	}

	public void addSubRecord( final XAuditRecord record )
	{
		subRecords.add( record );
	}

	public boolean isSilent()
	{
		return false;
	}

	public List<XMLTag> getXMLTags()
	{
		return sTags;
	}

	public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
	{
		if (tag == sDescriptionTag)
			return description;
		// The date travels as epoch milliseconds in decimal text, which setXMLTagValue parses back
		// with Long.parseLong; a non-numeric value there throws NumberFormatException.
		if (tag == sDateTag)
			return Long.toString( date.getTime() );
		if (tag == sUserTag)
			return user;
		// A copy is returned so the serialiser iterates a snapshot while other threads may still
		// add entries.
		if (tag == sRecordsTag)
			return new ArrayList<XAuditRecord>( subRecords );
		throw new InvalidTagException( this, tag );
	}

	public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
	{
		if (tag == sDescriptionTag)
			description = (String) value;
		else if (tag == sDateTag)
			date = new Date( Long.parseLong( (String) value ) );
		else if (tag == sUserTag)
			user = (String) value;
		else if (tag == sRecordsTag)
		{
			// Existing entries are dropped first; a null value leaves the record with none.
			subRecords.clear();
			if (value != null)
				for (Object record : (Collection<?>) value)
					subRecords.add( (XAuditRecord) record );
		}
		else
			throw new InvalidTagException( this, tag );
	}

	@Override
	public String toString()
	{
		return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT ).format( date ) + "  " + user + ": " + description;
	}
}
