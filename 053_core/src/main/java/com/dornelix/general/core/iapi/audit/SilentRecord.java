package com.dornelix.general.core.iapi.audit;

/**
 * A record that swallows what is posted while it is current, to keep work out of the audit trail.
 */
public class SilentRecord extends CompoundAuditRecord
{
	@Override
	public void addSubRecord( final XAuditRecord record )
	{
	}

	@Override
	public boolean isSilent()
	{
		return true;
	}
}
