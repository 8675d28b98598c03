package com.dornelix.general.core.iapi.audit;

import java.util.Date;
import java.util.List;

/**
 * An entry of the audit trail: what was done, when and by whom, with the entries it is made of.
 */
public interface XAuditRecord
{
	String getDescription();

	Date getDate();

	String getUser();

	List<XAuditRecord> getSubRecords();

	void addSubRecord( XAuditRecord record );

	/**
	 * @return true if the record swallows what is posted in it
	 */
	boolean isSilent();

	Factory cFactory = new Factory();

	final class Factory
	{
		private Factory()
		{
		}

		public XAuditRecord create( final String description )
		{
			return new CompoundAuditRecord( description );
		}
	}
}
