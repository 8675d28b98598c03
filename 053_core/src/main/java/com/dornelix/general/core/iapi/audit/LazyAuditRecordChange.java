package com.dornelix.general.core.iapi.audit;

import com.dornelix.general.core.api.change.Change;

/**
 * A change that posts an audit event when done or redone and another when undone. The texts are
 * made only while something is recorded.
 */
public abstract class LazyAuditRecordChange extends Change
{
	protected abstract String getRedoEventDescription();

	protected abstract String getUndoEventDescription();

	@Override
	public void redo()
	{
		if (AuditRecordBus.instance().isRecording())
			AuditRecordBus.instance().postAuditEvent( getRedoEventDescription() );
	}

	@Override
	public void undo()
	{
		if (AuditRecordBus.instance().isRecording())
			AuditRecordBus.instance().postAuditEvent( getUndoEventDescription() );
	}

	@Override
	public boolean isSignificant()
	{
		return false;
	}
}
