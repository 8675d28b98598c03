/*
 * Supplies fixed redo and undo texts to LazyAuditRecordChange, which posts them to the current
 * audit record when the change is done, redone or undone. The static helpers build an instance and
 * post it as a change.
 */
package com.dornelix.general.core.iapi.audit;

/**
 * Posts an audit event given as text.
 */
public class SimpleAuditRecordChange extends LazyAuditRecordChange
{
	public static void postAuditRecordChange( final String description )
	{
		// A single text is posted for undo as well as for redo.
		postAuditRecordChange( description, description );
	}

	public static void postAuditRecordChange( final String redoDescription, final String undoDescription )
	{
		new SimpleAuditRecordChange( redoDescription, undoDescription ).post();
	}

	private final String redoDescription;
	private final String undoDescription;

	public SimpleAuditRecordChange( final String redoDescription, final String undoDescription )
	{
		this.redoDescription = redoDescription;
		this.undoDescription = undoDescription;
	}

	@Override
	protected String getRedoEventDescription()
	{
		return redoDescription;
	}

	@Override
	protected String getUndoEventDescription()
	{
		return undoDescription;
	}
}
